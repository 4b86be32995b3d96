/*
 * Builds DrawView trees over four named points with a fixed distance matrix, once for each linkage
 * value 0 to 3. For each tree it checks the first join, the distance at which C joins A and B, and
 * the leaf count. It then measures, lays out and draws each view on an 800 by 600 bitmap, so the
 * drawing code runs without any pixel check.
 */
package com.bravavik.videometrix.hca.visualization;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {

    // A-B 1, A-C 4, B-C 6, D far away: the first join is A with B at 1; C joins them at 4
    // (single), 6 (complete) or 5 (average)
    private static final double[][] DIST = {
            {0, 1, 4, 20},
            {1, 0, 6, 20},
            {4, 6, 0, 20},
            {20, 20, 20, 0}};
    private static final String[] NAMES = {"A", "B", "C", "D"};

    /**
     * Depth-first search for the internal node with the smallest join distance; leaves return
     * null, so the node found is the first merge.
     */
    private static ClusterNode lowestJoin(ClusterNode node) {
        ClusterNode best = node.children.isEmpty() ? null : node;
        for (ClusterNode child : node.children) {
            ClusterNode low = lowestJoin(child);
            if (low != null && low.distance() < best.distance())
                best = low;
        }
        return best;
    }

    /**
     * Returns the first internal node, in pre-order, covering exactly the given number of leaves;
     * with D far off, 3 leaves means the A-B-C join.
     */
    private static ClusterNode joinOf(ClusterNode node, int leafs) {
        if (node.leafs() == leafs && !node.children.isEmpty())
            return node;
        for (ClusterNode child : node.children) {
            ClusterNode found = joinOf(child, leafs);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void joinsNearestPairFirstAndTheRestByLinkage() {
        // Expected join distance for C by linkage value: 0 gives 5, 1 gives 6, 2 and 3 give 4.
        double[] thirdJoin = {5, 6, 4, 4};
        for (int linkage = 0; linkage < 4; linkage++) {
            DrawView view = new DrawView(RuntimeEnvironment.getApplication(), DIST, NAMES, linkage);

            ClusterNode first = lowestJoin(view.root);
            Set<String> pair = new TreeSet<>();
            for (ClusterNode leaf : first.children)
                pair.add(leaf.cluster.getName());
            assertEquals("[A, B]", pair.toString());
            assertEquals(1.0, first.distance(), 1e-9);
            assertEquals("linkage " + linkage, thirdJoin[linkage], joinOf(view.root, 3).distance(), 1e-9);
            assertEquals(4, view.root.leafs());

            view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 800, 600);
            view.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
        }
    }
}
