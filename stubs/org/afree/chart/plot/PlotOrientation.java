// Stand-in for AFreeChart (no registry here serves it): orientation of a plot (only vertical is drawn).
package org.afree.chart.plot;

public enum PlotOrientation {
    VERTICAL
}
