// Stand-in for AFreeChart (no registry here serves it): where a text annotation sits on its point.
package org.afree.ui;

public enum TextAnchor {
    /** Centred on the point, horizontally and vertically. */
    HALF_ASCENT_CENTER
}
