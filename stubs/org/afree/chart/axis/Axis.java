// Stand-in for AFreeChart (no registry here serves it): an axis: its label and the fonts of the label and the tick labels.
package org.afree.chart.axis;

import org.afree.graphics.geom.Font;

public class Axis {
    private final String label;
    private Font labelFont = new Font("Dialog", 1, 24);
    private Font tickLabelFont = new Font("Dialog", 0, 20);

    public Axis(String label) {
        this.label = label;
    }

    public void setLabelFont(Font font) { labelFont = font; }
    public void setTickLabelFont(Font font) { tickLabelFont = font; }

    public String getLabel() { return label; }
    public Font getLabelFont() { return labelFont; }
    public Font getTickLabelFont() { return tickLabelFont; }
}
