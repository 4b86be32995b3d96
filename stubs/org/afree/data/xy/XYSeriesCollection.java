// Stand-in for AFreeChart (no registry here serves it): the dataset of a chart; a series already added is not added again.
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesCollection implements XYDataset {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public XYSeriesCollection() {
    }

    public void addSeries(XYSeries s) {
        if (!series.contains(s)) {
            series.add(s);
        }
    }

    public int getSeriesCount() {
        return series.size();
    }

    public int getItemCount(int s) {
        return series.get(s).getItemCount();
    }

    public double getXValue(int s, int item) {
        return series.get(s).getX(item);
    }

    public double getYValue(int s, int item) {
        return series.get(s).getY(item);
    }
}
