// Stand-in for AFreeChart (no registry here serves it): a font: style 1 bold, 0 plain; size in pixels.
package org.afree.graphics.geom;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
    private final int style;
    private final int size;

    /** The name is not used: every font is the platform's sans serif. */
    public Font(String name, int style, int size) {
        this.style = style;
        this.size = size;
    }

    /** Sets the paint's typeface and text size to this font. */
    public void applyTo(Paint paint) {
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
        paint.setTextSize(size);
    }
}
