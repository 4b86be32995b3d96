// Stand-in for AFreeChart (no registry here serves it): a chart: background, title and subtitles at the top, the
// plot below them.
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.afree.chart.plot.XYPlot;
import org.afree.chart.title.TextTitle;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

public class AFreeChart {
    private final XYPlot plot;
    /**
     * A title always exists here, even for null text, unlike the library's chart, which makes no
     * title for null text and then returns null from getTitle.
     */
    private final TextTitle title = new TextTitle(null);
    private final List<TextTitle> subtitles = new ArrayList<TextTitle>();
    private SolidColor background = new SolidColor(Color.WHITE);

    public AFreeChart(String title, XYPlot plot) {
        this.title.setText(title);
        this.plot = plot;
    }

    public XYPlot getPlot() { return plot; }
    public TextTitle getTitle() { return title; }
    public void setTitle(String text) { title.setText(text); }
    public void addSubtitle(TextTitle subtitle) { subtitles.add(subtitle); }
    public void setBackgroundPaintType(SolidColor paint) { background = paint; }

    public void draw(Canvas canvas, RectShape area) {
        RectF r = area.toRectF();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(background.getColor());
        canvas.drawRect(r, paint);

        // Title, then the subtitles, each centred on its own line
        paint.setTextAlign(Paint.Align.CENTER);
        float top = r.top + 10;
        List<TextTitle> titles = new ArrayList<TextTitle>();
        titles.add(title);
        titles.addAll(subtitles);
        for (TextTitle t : titles) {
            if (t.getText() == null || t.getText().isEmpty()) {
                continue;
            }
            t.getFont().applyTo(paint);
            paint.setColor(t.getPaintType().getColor());
            top += paint.getTextSize();
            canvas.drawText(t.getText(), r.centerX(), top, paint);
            top += paint.getTextSize() * 0.3f;
        }
        plot.draw(canvas, new RectF(r.left + 10, top + 10, r.right, r.bottom - 10));
    }
}
