// Stand-in for AFreeChart (no registry here serves it): a set of XY series.
package org.afree.data.xy;

public interface XYDataset {
    int getSeriesCount();

    int getItemCount(int series);

    double getXValue(int series, int item);

    double getYValue(int series, int item);
}
