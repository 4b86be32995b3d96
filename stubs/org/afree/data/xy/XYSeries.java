// Stand-in for AFreeChart (no registry here serves it): one series of (x, y) points, kept in the order added. When duplicate x values are not
// allowed, a point whose x is already in the series is left out.
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String key;
    private final boolean allowDuplicateXValues;
    private final List<double[]> items = new ArrayList<double[]>();

    /** autoSort is not supported: the callers keep their points in order. */
    public XYSeries(String key, boolean autoSort, boolean allowDuplicateXValues) {
        this.key = key;
        this.allowDuplicateXValues = allowDuplicateXValues;
    }

    public void add(double x, double y) {
        if (!allowDuplicateXValues) {
            for (double[] item : items) {
                if (item[0] == x) {
                    return;
                }
            }
        }
        items.add(new double[] { x, y });
    }

    public int getItemCount() {
        return items.size();
    }

    public double getX(int item) {
        return items.get(item)[0];
    }

    public double getY(int item) {
        return items.get(item)[1];
    }
}
