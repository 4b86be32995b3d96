package com.bravavik.videometrix.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.afree.chart.AFreeChart;
import org.afree.graphics.geom.RectShape;

/**
 * View que mostra um AFreeChart. A plain View (not a SurfaceView), so the mail button's
 * screenshot of the window holds the chart.
 */
public class GraphView extends View {
	private AFreeChart chart;

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChart(AFreeChart chart) {
		this.chart = chart;
		invalidate();
	}

	/** Redraws the chart, e.g. after its annotations changed. */
	public void repaint() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chart != null) {
			chart.draw(canvas, new RectShape(0, 0, getWidth(), getHeight()));
		}
	}
}
