// Stand-in for AFreeChart (no registry here serves it): a rectangle with rounded corners.
package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundRectShape extends RectShape {
    private final float rx, ry;

    public RoundRectShape(float x, float y, float width, float height, float rx, float ry) {
        super(x, y, width, height);
        this.rx = rx;
        this.ry = ry;
    }

    @Override
    public void drawAt(Canvas canvas, float px, float py, Paint paint) {
        canvas.drawRoundRect(new RectF(px + x, py + y, px + x + width, py + y + height), rx, ry, paint);
    }
}
