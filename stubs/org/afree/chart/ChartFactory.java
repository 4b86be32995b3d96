// Stand-in for AFreeChart (no registry here serves it): builds the two kinds of chart the plot pages ask for.
// Legend, tooltips and urls are not supported: the pages pass no legend.
package org.afree.chart;

import org.afree.chart.axis.Axis;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.XYDataset;

public class ChartFactory {
    /** Each series drawn as its shapes. */
    public static AFreeChart createScatterPlot(String title, String xAxisLabel, String yAxisLabel,
            XYDataset dataset, PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
        return new AFreeChart(title, new XYPlot(dataset, new Axis(xAxisLabel), new Axis(yAxisLabel),
                new XYItemRenderer(false, true)));
    }

    /** Each series drawn as a line through its points. */
    public static AFreeChart createXYLineChart(String title, String xAxisLabel, String yAxisLabel,
            XYDataset dataset, PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
        return new AFreeChart(title, new XYPlot(dataset, new Axis(xAxisLabel), new Axis(yAxisLabel),
                new XYItemRenderer(true, false)));
    }
}
