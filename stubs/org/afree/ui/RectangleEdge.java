// Stand-in for AFreeChart (no registry here serves it): the edge a title sits at.
package org.afree.ui;

public enum RectangleEdge {
    TOP
}
