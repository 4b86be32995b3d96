// Stand-in for AFreeChart (no registry here serves it): a chart title or subtitle, drawn centred at the top.
package org.afree.chart.title;

import android.graphics.Color;

import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.ui.RectangleEdge;
import org.afree.ui.VerticalAlignment;

public class TextTitle {
    private String text;
    private Font font = new Font("Dialog", 1, 24);
    private SolidColor paint = new SolidColor(Color.BLACK);

    public TextTitle(String text) {
        this.text = text;
    }

    public void setText(String text) { this.text = text; }
    public void setFont(Font font) { this.font = font; }
    public void setPaintType(SolidColor paint) { this.paint = paint; }

    /** Only TOP is used: every title is drawn at the top. */
    public void setPosition(RectangleEdge position) {
    }

    /** Titles are drawn one under the other; the alignment changes nothing here. */
    public void setVerticalAlignment(VerticalAlignment alignment) {
    }

    public String getText() { return text; }
    public Font getFont() { return font; }
    public SolidColor getPaintType() { return paint; }
}
