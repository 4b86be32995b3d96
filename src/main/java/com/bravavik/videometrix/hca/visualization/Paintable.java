package com.bravavik.videometrix.hca.visualization;

import android.graphics.Canvas;
import android.graphics.Paint;

// Something that can draw itself on a canvas
public interface Paintable {
    /**
     * Each call receives the Paint to draw with, so implementers share the caller's style.
     */
    void paint(Canvas g, int x, int y, double height, double distHoriz, boolean center, Paint paint);
}
