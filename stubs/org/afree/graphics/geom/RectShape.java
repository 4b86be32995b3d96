// Stand-in for AFreeChart (no registry here serves it): a rectangle; as a series shape its x, y are offsets from the data point.
package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RectShape {
    protected final float x, y, width, height;

    public RectShape(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public RectF toRectF() {
        return new RectF(x, y, x + width, y + height);
    }

    /** Draws this shape moved to the point (px, py). */
    public void drawAt(Canvas canvas, float px, float py, Paint paint) {
        canvas.drawRect(px + x, py + y, px + x + width, py + y + height, paint);
    }
}
