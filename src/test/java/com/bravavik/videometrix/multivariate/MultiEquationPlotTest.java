/*
 * Checks that the plot page, opened with "op" set to "1", plots the PCA scores held on the
 * VideoMetrix application. The test fills the application with names, colours, channels, U, Vt and
 * variances for three frames over two channels. It then opens MultiEquationPlot and checks for one
 * series per frame placed at that frame's Vt row, the "Scores" title and one annotation per frame.
 * Finally it draws the graph view onto a bitmap.
 */
package com.bravavik.videometrix.multivariate;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.tools.VideoMetrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiEquationPlotTest {

    @Test
    public void scoresOfThePcaInVideoMetrixArePlottedOnePointPerFrame() {
        // what MultiFinalPage leaves: three frames over the channels R and G
        VideoMetrix vm = (VideoMetrix) RuntimeEnvironment.getApplication();
        vm.setNome(new String[]{"10:00", "10:01", "10:02"});
        vm.setCorInfo(new String[]{"#ff0000", "#00ff00", "#0000ff"});
        vm.setDomain(new String[]{"R", "G"});
        vm.setU(new double[][]{{0.8, -0.6}, {0.6, 0.8}});
        // Row i of Vt is frame i's point: column 0 is its x and column 1 its y, as the loop below
        // checks.
        vm.setVt(new double[][]{{-3, 1}, {0.5, -2}, {2.5, 1}});
        vm.setVar(new double[]{18, 6});

        Intent intent = new Intent(vm, MultiEquationPlot.class);
        Bundle param = new Bundle();
        // "op" "1" is the option that, as the title check shows, selects the score plot.
        param.putString("op", "1");
        intent.putExtras(param);
        MultiEquationPlot page = Robolectric.buildActivity(MultiEquationPlot.class, intent).setup().get();

        // One series per frame name, each holding a single point compared at zero tolerance; for
        // example frame 0 sits at (-3, 1).
        assertEquals(3, page.dataset.getSeriesCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(vm.getVt()[i][0], page.dataset.getXValue(i, 0), 0);
            assertEquals(vm.getVt()[i][1], page.dataset.getYValue(i, 0), 0);
        }
        assertEquals("Scores", page.title);
        assertEquals(3, page.plot.getAnnotations().size());

        View graph = page.findViewById(R.id.graphView1);
        // A view with no layout pass has zero size; laying it out at 800 by 600 first makes the
        // draw cover the whole plot, which must finish without throwing.
        graph.layout(0, 0, 800, 600);
        graph.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
    }
}
