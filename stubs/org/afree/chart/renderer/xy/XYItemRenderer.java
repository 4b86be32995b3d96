// Stand-in for AFreeChart (no registry here serves it): draws each series as its shapes (scatter) or as a line (line chart), in its colour.
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.HashMap;
import java.util.Map;

import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

public class XYItemRenderer {
    /**
     * Series without a set colour cycle through only these four, unlike the library's longer
     * default palette.
     */
    private static final int[] DEFAULT_COLORS = { Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA };

    private final boolean lines, shapes;
    private final Map<Integer, RectShape> seriesShapes = new HashMap<Integer, RectShape>();
    private final Map<Integer, SolidColor> seriesPaints = new HashMap<Integer, SolidColor>();
    private final Map<Integer, Float> seriesStrokes = new HashMap<Integer, Float>();

    public XYItemRenderer(boolean lines, boolean shapes) {
        this.lines = lines;
        this.shapes = shapes;
    }

    public void setSeriesShape(int series, RectShape shape) { seriesShapes.put(series, shape); }
    public void setSeriesPaintType(int series, SolidColor paint) { seriesPaints.put(series, paint); }
    public void setSeriesStroke(int series, float width) { seriesStrokes.put(series, width); }

    /** Draws one series whose points are already in pixels. */
    public void drawSeries(Canvas canvas, int series, float[] px, float[] py) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        SolidColor color = seriesPaints.get(series);
        paint.setColor(color != null ? color.getColor() : DEFAULT_COLORS[series % DEFAULT_COLORS.length]);
        if (lines && px.length > 0) {
            Float stroke = seriesStrokes.get(series);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke != null ? stroke : 2f);
            Path path = new Path();
            path.moveTo(px[0], py[0]);
            for (int i = 1; i < px.length; i++) {
                path.lineTo(px[i], py[i]);
            }
            canvas.drawPath(path, paint);
        }
        if (shapes) {
            RectShape shape = seriesShapes.get(series);
            if (shape == null) {
                // Every series gets the same 6-pixel square here, unlike the library, whose
                // default shapes change from series to series.
                shape = new RectShape(-3, -3, 6, 6);
            }
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < px.length; i++) {
                shape.drawAt(canvas, px[i], py[i], paint);
            }
        }
    }
}
