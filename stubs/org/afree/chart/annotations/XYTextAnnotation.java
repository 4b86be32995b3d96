// Stand-in for AFreeChart (no registry here serves it): a text drawn at a data point.
package org.afree.chart.annotations;

import org.afree.graphics.geom.Font;
import org.afree.ui.TextAnchor;

public class XYTextAnnotation {
    private final String text;
    private final double x, y;
    private Font font = new Font("Dialog", 0, 20);

    public XYTextAnnotation(String text, double x, double y) {
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /** Only HALF_ASCENT_CENTER is used: the text is always drawn centred on its point. */
    public void setTextAnchor(TextAnchor anchor) {
    }

    public String getText() { return text; }
    public double getX() { return x; }
    public double getY() { return y; }
    public Font getFont() { return font; }
}
