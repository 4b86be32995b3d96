// Stand-in for AFreeChart (no registry here serves it): the XY plot: axes with their ranges and tick labels, the
// series, the zero baselines and the text annotations.
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.afree.chart.annotations.XYTextAnnotation;
import org.afree.chart.axis.Axis;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.XYDataset;

public class XYPlot {
    /**
     * The step targets about five ticks per axis whatever the plot size, unlike the library's
     * number axis, which picks the smallest standard tick unit whose labels fit without
     * overlapping.
     */
    private static final int TICKS = 5;

    private final XYDataset dataset;
    private final Axis domainAxis, rangeAxis;
    private final XYItemRenderer renderer;
    private final List<XYTextAnnotation> annotations = new ArrayList<XYTextAnnotation>();
    private boolean domainZeroBaselineVisible, rangeZeroBaselineVisible;

    public XYPlot(XYDataset dataset, Axis domainAxis, Axis rangeAxis, XYItemRenderer renderer) {
        this.dataset = dataset;
        this.domainAxis = domainAxis;
        this.rangeAxis = rangeAxis;
        this.renderer = renderer;
    }

    // A still picture has no selected point, so there is no crosshair to show.
    public void setDomainCrosshairVisible(boolean visible) { }
    /**
     * These setters ignore their flags in this stub, unlike the library's XYPlot, which keeps them
     * and draws crosshairs that can snap to the nearest data point.
     */
    public void setDomainCrosshairLockedOnData(boolean locked) { }
    public void setRangeCrosshairVisible(boolean visible) { }
    public void setRangeCrosshairLockedOnData(boolean locked) { }

    public void setDomainZeroBaselineVisible(boolean visible) { domainZeroBaselineVisible = visible; }
    public void setRangeZeroBaselineVisible(boolean visible) { rangeZeroBaselineVisible = visible; }

    public Axis getDomainAxis() { return domainAxis; }
    public Axis getRangeAxis() { return rangeAxis; }
    public XYItemRenderer getRenderer() { return renderer; }

    public void addAnnotation(XYTextAnnotation annotation) { annotations.add(annotation); }

    /** The live list: clearing it removes the annotations from the plot. */
    public List<XYTextAnnotation> getAnnotations() { return annotations; }

    public void draw(Canvas canvas, RectF area) {
        // Data ranges, with a margin of 5% on each side (0..1 when there is no data).
        double[] xr = range(true), yr = range(false);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(Color.BLACK);
        line.setStrokeWidth(2);

        // Room for the axis labels and the tick labels.
        double[] xt = ticks(xr), yt = ticks(yr);
        rangeAxis.getTickLabelFont().applyTo(text);
        float tickH = text.getTextSize(), widest = 0;
        for (double t : yt) {
            widest = Math.max(widest, text.measureText(format(t, yt)));
        }
        rangeAxis.getLabelFont().applyTo(text);
        float left = area.left + text.getTextSize() * 1.5f + widest + 10;
        domainAxis.getLabelFont().applyTo(text);
        float bottom = area.bottom - text.getTextSize() * 1.5f - tickH - 10;
        RectF plot = new RectF(left, area.top + tickH, area.right - 20, bottom);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }

        // Axis labels
        text.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(domainAxis.getLabel(), plot.centerX(), area.bottom - text.getTextSize() * 0.4f, text);
        rangeAxis.getLabelFont().applyTo(text);
        canvas.save();
        canvas.rotate(-90, area.left + text.getTextSize(), plot.centerY());
        canvas.drawText(rangeAxis.getLabel(), area.left + text.getTextSize(), plot.centerY(), text);
        canvas.restore();

        // Frame, ticks and tick labels
        line.setStyle(Paint.Style.STROKE);
        canvas.drawRect(plot, line);
        domainAxis.getTickLabelFont().applyTo(text);
        for (double t : xt) {
            float px = toX(t, xr, plot);
            canvas.drawLine(px, plot.bottom, px, plot.bottom + 8, line);
            canvas.drawText(format(t, xt), px, plot.bottom + 8 + tickH, text);
        }
        rangeAxis.getTickLabelFont().applyTo(text);
        text.setTextAlign(Paint.Align.RIGHT);
        for (double t : yt) {
            float py = toY(t, yr, plot);
            canvas.drawLine(plot.left - 8, py, plot.left, py, line);
            canvas.drawText(format(t, yt), plot.left - 10, py + tickH / 3, text);
        }

        // Zero baselines, where zero lies inside the range
        line.setColor(Color.GRAY);
        if (domainZeroBaselineVisible && xr[0] < 0 && xr[1] > 0) {
            float px = toX(0, xr, plot);
            canvas.drawLine(px, plot.top, px, plot.bottom, line);
        }
        if (rangeZeroBaselineVisible && yr[0] < 0 && yr[1] > 0) {
            float py = toY(0, yr, plot);
            canvas.drawLine(plot.left, py, plot.right, py, line);
        }

        // Series, clipped to the plot area
        canvas.save();
        canvas.clipRect(plot);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            int n = dataset.getItemCount(s);
            float[] px = new float[n], py = new float[n];
            for (int i = 0; i < n; i++) {
                px[i] = toX(dataset.getXValue(s, i), xr, plot);
                py[i] = toY(dataset.getYValue(s, i), yr, plot);
            }
            renderer.drawSeries(canvas, s, px, py);
        }
        canvas.restore();

        // Annotations, centred on their points
        text.setTextAlign(Paint.Align.CENTER);
        for (XYTextAnnotation a : annotations) {
            a.getFont().applyTo(text);
            canvas.drawText(a.getText(), toX(a.getX(), xr, plot),
                    toY(a.getY(), yr, plot) + text.getTextSize() / 3, text);
        }
    }

    private double[] range(boolean x) {
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            for (int i = 0; i < dataset.getItemCount(s); i++) {
                double v = x ? dataset.getXValue(s, i) : dataset.getYValue(s, i);
                if (!Double.isNaN(v) && !Double.isInfinite(v)) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
        }
        if (min > max) {
            return new double[] { 0, 1 };
        }
        if (min == max) {
            double d = min == 0 ? 1 : Math.abs(min) / 10;
            return new double[] { min - d, max + d };
        }
        double margin = (max - min) * 0.05;
        return new double[] { min - margin, max + margin };
    }

    /** Tick values at a round step (1, 2 or 5 times a power of ten) inside the range. */
    private static double[] ticks(double[] r) {
        double raw = (r[1] - r[0]) / TICKS;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / mag < 2 ? mag : raw / mag < 5 ? 2 * mag : 5 * mag;
        long first = (long) Math.ceil(r[0] / step), last = (long) Math.floor(r[1] / step);
        double[] out = new double[(int) Math.max(0, last - first + 1)];
        for (int i = 0; i < out.length; i++) {
            out[i] = (first + i) * step;
        }
        return out;
    }

    /** Formats a tick with as many decimals as its step needs. */
    private static String format(double t, double[] ticks) {
        double step = ticks.length > 1 ? ticks[1] - ticks[0] : 1;
        int decimals = Math.max(0, (int) Math.ceil(-Math.log10(step) - 1e-9));
        return String.format(Locale.US, "%." + decimals + "f", t);
    }

    private static float toX(double v, double[] r, RectF plot) {
        return (float) (plot.left + (v - r[0]) / (r[1] - r[0]) * plot.width());
    }

    private static float toY(double v, double[] r, RectF plot) {
        return (float) (plot.bottom - (v - r[0]) / (r[1] - r[0]) * plot.height());
    }
}
