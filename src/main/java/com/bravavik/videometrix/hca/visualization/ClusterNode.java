package com.bravavik.videometrix.hca.visualization;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.apporiented.algorithm.clustering.Cluster;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the dendrogram: a cluster of the tree with its children. A leaf shows its name; a
 * join sits at the height of its distance, above the children it joins.
 */
public class ClusterNode implements Paintable {

    Cluster cluster;
    List<ClusterNode> children = new ArrayList<>();

    public ClusterNode(Cluster cluster) {
        this.cluster = cluster;
        if (cluster.getChildren() != null)
            for (Cluster child : cluster.getChildren())
                children.add(new ClusterNode(child));
    }

    int leafs() {
        return cluster.countLeafs();
    }

    // distance of the join; a leaf sits at 0
    double distance() {
        return cluster.isLeaf() ? 0 : cluster.getDistanceValue();
    }

    // centre x of the subtree whose first leaf starts at x
    float centre(int x, double distHoriz) {
        if (children.isEmpty())
            return (float) (x + distHoriz / 2);
        ClusterNode last = children.get(children.size() - 1);
        int lastX = x + (int) Math.round((leafs() - last.leafs()) * distHoriz);
        return (children.get(0).centre(x, distHoriz) + last.centre(lastX, distHoriz)) / 2;
    }

    /**
     * x: left edge of the subtree's leaves; y: base line (distance 0); height: pixels per unit of
     * distance; distHoriz: pixels per leaf; center: names centred under their leaves.
     */
    @Override
    public void paint(Canvas g, int x, int y, double height, double distHoriz, boolean center, Paint paint) {
        if (children.isEmpty()) {
            paint.setTextAlign(center ? Paint.Align.CENTER : Paint.Align.LEFT);
            g.drawText(cluster.getName(), center ? centre(x, distHoriz) : x, y + paint.getTextSize() + 8, paint);
            return;
        }
        float top = (float) (y - distance() * height);
        float first = 0, last = 0;
        int cx = x;
        for (int k = 0; k < children.size(); k++) {
            ClusterNode child = children.get(k);
            float c = child.centre(cx, distHoriz);
            // vertical line from the child up to this join
            g.drawLine(c, (float) (y - child.distance() * height), c, top, paint);
            if (k == 0)
                first = c;
            last = c;
            child.paint(g, cx, y, height, distHoriz, center, paint);
            cx += (int) Math.round(child.leafs() * distHoriz);
        }
        g.drawLine(first, top, last, top, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        g.drawText(String.format("%.2f", distance()), last + 6, top - 6, paint);
    }
}
