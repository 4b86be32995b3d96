/*
 * Draws a two-component PCA chart from arrays held in the VideoMetrix application object; only the
 * op choice arrives as an Intent extra. onCreate copies the colours, channel names, u, vt and var
 * from the application, loads font and marker sizes with setFont, and gives the chart built by
 * createChart to a GraphView. createChart labels the axes with each component's share of the
 * variance, adds score series from the rows of vt and a loadings series from the rows of u, and
 * places a text label at every point. setFont must run before createChart, because createChart
 * reads the fonts and the marker size.
 */
package com.bravavik.videometrix.multivariate;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.tools.GraphView;
import com.bravavik.videometrix.tools.VideoMetrix;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.annotations.XYTextAnnotation;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;
import org.afree.graphics.geom.RoundRectShape;
import org.afree.ui.TextAnchor;

/**
 * PC1 against PC2 of the PCA that MultiFinalPage left in VideoMetrix: op "1" the scores of the
 * frames in their colours, "0" the loadings of the channels, "2" both (biplot).
 */
public class MultiEquationPlot extends Activity {

    String op, title;
    String[] corInfo, domain;
    /**
     * Rows of vt are frames and rows of u are channels. Columns 0 and 1 are the first two
     * components, always read through pc.
     */
    double[][] u, vt;
    /**
     * One entry per component; their sum is the 100% base for the axis percentages.
     */
    double[] var;
    float size;
    Font titleFont, axisLabelFont, tickLabelFont, annotationFont;
    XYSeriesCollection dataset = new XYSeriesCollection();
    XYPlot plot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_equation_plot);

        // op "0" draws loadings only and "1" scores only. Any other value draws both, but loadings
        // are stretched to the scores only for "2".
        op = getIntent().getExtras().getString("op");

        VideoMetrix vm = (VideoMetrix) getApplicationContext();
        corInfo = vm.getCorInfo();
        domain = vm.getDomain();
        u = vm.getU();
        vt = vm.getVt();
        var = vm.getVar();

        setFont();

        ((GraphView) findViewById(R.id.graphView1)).setChart(createChart());
    }

    private AFreeChart createChart() {

        double total = 0;
        for (double v : var)
            total += v;
        // With var {6, 3, 1} the total is 10, so the axes read PC1 (60.00%) and PC2 (30.00%). With
        // a single component the y axis is plain PC2.
        String pc1 = String.format("PC1 (%.2f%%)", var[0] * 100 / total);
        String pc2 = var.length > 1 ? String.format("PC2 (%.2f%%)", var[1] * 100 / total) : "PC2";

        title = op.equals("1") ? "Scores" : op.equals("0") ? "Loadings" : "Biplot";

        AFreeChart chart = ChartFactory.createScatterPlot(title, pc1, pc2, dataset,
                PlotOrientation.VERTICAL, false, true, false);
        plot = (XYPlot) chart.getPlot();
        plot.setDomainZeroBaselineVisible(true);
        plot.setRangeZeroBaselineVisible(true);
        plot.getDomainAxis().setLabelFont(axisLabelFont);
        plot.getRangeAxis().setLabelFont(axisLabelFont);
        plot.getDomainAxis().setTickLabelFont(tickLabelFont);
        plot.getRangeAxis().setTickLabelFont(tickLabelFont);

        XYItemRenderer renderer = plot.getRenderer();
        // Counts the series added so far, so each shape and colour goes to the index of the series
        // just added.
        int series = 0;

        // scores: one series per frame, so each point takes the frame's colour
        if (!op.equals("0")) {
            for (int i = 0; i < vt.length; i++) {
                // Passing false and true leaves points unsorted and allows repeated x values
                // within the series.
                XYSeries s = new XYSeries("Frame #" + (i + 1), false, true);
                s.add(pc(vt[i], 0), pc(vt[i], 1));
                dataset.addSeries(s);
                renderer.setSeriesShape(series, new RectShape(-size / 2, -size / 2, size, size));
                // corInfo needs one colour string per row of vt, in a form Color.parseColor
                // accepts.
                renderer.setSeriesPaintType(series, new SolidColor(Color.parseColor(corInfo[i])));
                series++;
                // The label is the 1-based frame number, matching the series name.
                label(String.valueOf(i + 1), pc(vt[i], 0), pc(vt[i], 1));
            }
        }

        // loadings: one point per channel, named by its letter; on the biplot they are
        // stretched to the reach of the scores
        if (!op.equals("1")) {
            // Stays 1 for loadings alone, so they are drawn at their own values.
            double scale = 1;
            if (op.equals("2")) {
                double maxScore = 0, maxLoad = 0;
                for (double[] row : vt)
                    maxScore = Math.max(maxScore, Math.max(Math.abs(pc(row, 0)), Math.abs(pc(row, 1))));
                for (double[] row : u)
                    maxLoad = Math.max(maxLoad, Math.max(Math.abs(pc(row, 0)), Math.abs(pc(row, 1))));
                // If the largest score coordinate is 8 and the largest loading coordinate 0.5,
                // scale is 16, so a loading at (0.5, -0.25) plots at (8, -4). When every loading
                // is 0 the scale stays 1 and no division by zero occurs.
                if (maxLoad > 0)
                    scale = maxScore / maxLoad;
            }
            XYSeries s = new XYSeries("Loadings", false, true);
            // domain needs one name per row of u, since each loading is labelled with domain[k].
            for (int k = 0; k < u.length; k++) {
                s.add(pc(u[k], 0) * scale, pc(u[k], 1) * scale);
                label(domain[k], pc(u[k], 0) * scale, pc(u[k], 1) * scale);
            }
            dataset.addSeries(s);
            // Loading markers take half the side of the score squares. The -r/2 offsets centre
            // each marker on its point, and it has rounded corners.
            float r = size / 2;
            renderer.setSeriesShape(series, new RoundRectShape(-r / 2, -r / 2, r, r, r / 2, r / 2));
            renderer.setSeriesPaintType(series, new SolidColor(Color.BLUE));
        }

        chart.setBackgroundPaintType(new SolidColor(Color.WHITE));
        chart.setTitle(title);
        chart.getTitle().setFont(titleFont);
        return chart;
    }

    // component k of a row, 0 when the PCA has fewer components (a single frame)
    private static double pc(double[] row, int k) {
        // For row {2.5}, pc(row, 0) is 2.5 and pc(row, 1) is 0, so the point lies on the PC1 axis.
        return k < row.length ? row[k] : 0;
    }

    private void label(String text, double x, double y) {
        XYTextAnnotation annotation = new XYTextAnnotation(text, x, y);
        annotation.setFont(annotationFont);
        // HALF_ASCENT_CENTER centres each label on its data point.
        annotation.setTextAnchor(TextAnchor.HALF_ASCENT_CENTER);
        plot.addAnnotation(annotation);
    }

    private void setFont() {
        SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Each value falls back to its default when the key is missing from the "UserInfo"
        // preferences. size is the side of the square score markers.
        size = settings.getInt("size", 34);
        titleFont = new Font("Dialog", Typeface.BOLD, settings.getInt("tit", 42));
        axisLabelFont = new Font("Dialog", Typeface.BOLD, settings.getInt("axis", 40));
        tickLabelFont = new Font("Dialog", Typeface.NORMAL, settings.getInt("tick", 38));
        annotationFont = new Font("Dialog", Typeface.NORMAL, settings.getInt("label", 36));
    }
}
