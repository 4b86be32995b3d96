// Stand-in for AFreeChart (no registry here serves it): a solid paint colour.
package org.afree.graphics;

public class SolidColor {
    private final int color;

    public SolidColor(int argb) {
        this.color = argb;
    }

    public int getColor() {
        return color;
    }
}
