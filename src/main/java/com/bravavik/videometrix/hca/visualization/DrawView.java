package com.bravavik.videometrix.hca.visualization;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.apporiented.algorithm.clustering.AverageLinkageStrategy;
import com.apporiented.algorithm.clustering.CompleteLinkageStrategy;
import com.apporiented.algorithm.clustering.DefaultClusteringAlgorithm;
import com.apporiented.algorithm.clustering.LinkageStrategy;
import com.apporiented.algorithm.clustering.SingleLinkageStrategy;

/**
 * Dendrogram of a distance matrix: linkage 0 average, 1 complete, anything else single. The
 * leaves are at the bottom with their names, each join at the height of its distance.
 */
public class DrawView extends View {

    ClusterNode root;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawView(Context context, double[][] dist, String[] names, int linkage) {
        super(context);

        LinkageStrategy strategy;
        if (linkage == 0)
            strategy = new AverageLinkageStrategy();
        else if (linkage == 1)
            strategy = new CompleteLinkageStrategy();
        else
            strategy = new SingleLinkageStrategy();

        root = new ClusterNode(new DefaultClusteringAlgorithm().performClustering(dist, names, strategy));

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        paint.setTextSize(32);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int margin = 60;
        int base = getHeight() - margin - (int) paint.getTextSize();
        double distHoriz = (getWidth() - 2.0 * margin) / root.leafs();
        // the root join goes to the top margin (all distances 0: a flat tree)
        double height = (base - margin) / (root.distance() > 0 ? root.distance() : 1);

        root.paint(canvas, margin, base, height, distHoriz, true, paint);
    }
}
