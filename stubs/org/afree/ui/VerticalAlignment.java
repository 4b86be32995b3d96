// Stand-in for AFreeChart (no registry here serves it): vertical alignment of a title.
package org.afree.ui;

public enum VerticalAlignment {
    BOTTOM
}
