/*
 * Draws one of two charts chosen by the "flag" extra. With 1 it shows a scatter of the
 * application's getConc values against its getPls values, plus a 500-point line from the
 * coefficients in the parcelled plot data. With 2 it draws getPlsY per frame as a line, and a
 * button toggles per-point labels taken from getNome. onCreate must run setFont before
 * createChart, because the chart reads the fonts and the marker size. The mail button checks the
 * network and a stored email, then captureScreen posts a Base64 JPEG of the window with the chart
 * title through HttpAsyncTask.
 */
package com.bravavik.videometrix.pls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.SharedPlotData;
import com.bravavik.videometrix.tools.GraphView;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.tools.VideoMetrix;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.annotations.XYTextAnnotation;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.XYDataset;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;
import org.afree.graphics.geom.RoundRectShape;
import org.afree.ui.TextAnchor;

public class MultiPlsPlot extends Activity {

	/**
	 * Only column 0 of each row is read, both here and in result.
	 */
	double[][] conc;
	double[][] result;
	String title, pattern;
	float size;
	Font titleFont, axisLabelFont, tickLabelFont, annotationFont;
	GraphView graphView;
	/**
	 * Read from column 0 of rows 0, 1 and 2 of plotData.getCurva(); regression is squared when it
	 * is printed as R² in the title.
	 */
	double slope, intercept, regression;
	double[][] plotEq;
	/**
	 * 1 selects the calibration scatter and hides the label button; 2 loads resultY and nome for
	 * the per-frame line chart.
	 */
	int flag = 1;
	XYPlot plot;
	String[] nome;
	double[][] resultY;
	/**
	 * Flipped by btnInfo; true means the labels are currently drawn on the plot.
	 */
	boolean showLabels = false;
	SharedPlotData plotData;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Below Jelly Bean fullscreen is set through window flags, otherwise through the decor
		// view's system UI visibility.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			final View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		setContentView(R.layout.activity_multi_pls_plot);

		SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// Index into Tool.pattern, defaulting to 2 when the preference was never stored.
		int decimal = settings.getInt("dt", 2);
		pattern = Tool.pattern[decimal];
		plotData = getIntent().getExtras().getParcelable("data");
		flag = getIntent().getIntExtra("flag", 1);
		plotEq = plotData.getCurva();
		
		// These must be set before createChart, because getDataset uses them for the title and the
		// fitted line.
		slope = plotEq[0][0];
		intercept = plotEq[1][0];
		regression = plotEq[2][0];
		final VideoMetrix vm = (VideoMetrix) getApplicationContext();
		result = vm.getPls();
		conc = vm.getConc();

		if (flag == 2) {
			resultY = vm.getPlsY();
			nome = vm.getNome();
		}

		// Fonts and the marker size have to exist before createChart reads them.
		setFont();

		final AFreeChart chart = createChart();

		graphView = (GraphView) findViewById(R.id.graphView1);
		graphView.setChart(chart);

		ImageButton btnMail = (ImageButton) findViewById(R.id.btnMail);

		btnMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tool.isNetworkOnline(getApplicationContext())) {
					SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
					String email = settings.getString("email", "");
					
					if (Tool.isEmailValid(email)) {
						captureScreen(email);
					}
					else
						MessageBox("Please go to Settings and inform email account!");
				}
				else {
					MessageBox("Please check your network connection!");
				}
			}
		});

		ImageButton btnInfo = (ImageButton) findViewById(R.id.btnInfo);

		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLabels = !showLabels;
				updateLabels();
			}
		});

		if (flag == 1)
			btnInfo.setVisibility(View.GONE);
	}

	private void updateLabels() {
		if (showLabels) {
			// One annotation per sample at x = i, the same x that getDataset2 gives that sample,
			// so each name sits on its point.
			for (int i = 0; i< resultY.length; i++) {
				XYTextAnnotation annotation = new XYTextAnnotation(nome[i], i, resultY[i][0]);
				annotation.setFont(annotationFont);
				annotation.setTextAnchor(TextAnchor.HALF_ASCENT_CENTER);
				plot.addAnnotation(annotation);
				graphView.repaint();
			}
		}
		else {
			// Clearing the plot's annotation list removes every label in one step; the next toggle
			// adds all of them again.
			plot.getAnnotations().clear();
			graphView.repaint();
		}
	}

	private AFreeChart createChart() {

		AFreeChart chart = null;

		if (flag == 1) {
			// title is read here before getDataset sets it, which is why chart.setTitle(title)
			// runs again further down.
			chart = ChartFactory.createScatterPlot(title, "Measured",
					"Predicted", getDataset(), PlotOrientation.VERTICAL, false,
					true, false);
		} else {
			chart = ChartFactory.createXYLineChart(title, "Frames", "Predicted",
					getDataset2(), PlotOrientation.VERTICAL, false, true, false);
		}
		plot = (XYPlot) chart.getPlot();
		// Crosshairs snap to the nearest data point instead of following the touch freely.
		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(true);
		plot.setRangeCrosshairVisible(true);
		plot.setRangeCrosshairLockedOnData(true);
		plot.setDomainZeroBaselineVisible(true);
		plot.setRangeZeroBaselineVisible(true);
		plot.getDomainAxis().setLabelFont(axisLabelFont);
		plot.getRangeAxis().setLabelFont(axisLabelFont);
		plot.getDomainAxis().setTickLabelFont(tickLabelFont);
		plot.getRangeAxis().setTickLabelFont(tickLabelFont);

		XYItemRenderer renderer = plot.getRenderer();

		if (flag == 1) {

			// With the default size of 34, calibration points are 34 x 34 squares centred on the
			// point; size2 = 8.5, size3 = 1.0625 and level = 0.53125 give the small rounded
			// squares that mark the fitted-line points.
			float width = size;
			float height = size;

			float size2 = height / 4, size3 = size2 / 8, level = size3 / 2;

			RectShape shape1 = new RectShape(-width / 2, -width / 2, width, height);
			RoundRectShape shape3 = new RoundRectShape(-size3, -size3, size2, size2,
					level, level);
			renderer.setSeriesShape(0, shape1);
			renderer.setSeriesPaintType(0, new SolidColor(Color.RED));
			renderer.setSeriesShape(1, shape3);
			renderer.setSeriesPaintType(1, new SolidColor(Color.GREEN));
		} else {
			renderer.setSeriesPaintType(0, new SolidColor(Color.RED));
			renderer.setSeriesStroke(0, 6);
		}

		chart.setBackgroundPaintType(new SolidColor(Color.WHITE));
		chart.setTitle(title);
		chart.getTitle().setFont(titleFont);

		return chart;
	}

	private XYDataset getDataset() {
		XYSeriesCollection dataset = new XYSeriesCollection();
		XYSeries series1 = new XYSeries("Calibration", false, true);

		// Each x gets a tiny extra offset (1e-9, 2e-9, ...), so samples with equal concentrations
		// do not share exactly the same x.
		double X1 = 0.000000001;

		for (int i = 0; i < result.length; i++) {
			series1.add(conc[i][0] + X1, result[i][0]);
			X1 += 0.000000001;
		}
		dataset.addSeries(series1);
		
		String dist = "";
		
		title = "Fitted Regression Line: ";
		
		// An intercept of exactly 0 still prints " - ". For example slope 1.23456, intercept -0.5
		// and regression 0.99 give "y = 1.235*x - 0.500 @ R² = 0.9801".
		if (intercept > 0)
			dist = " + ";
		else
			dist = " - ";
		
		String value1 = String.format("%.3f", slope);
		String value2 = String.format("%.3f", Math.abs(intercept));
		String value3 = String.format("%.4f", regression*regression);
		
		title +="y = "+value1+"*x"+dist+value2+" @ R² = "+value3;
		
		// Sorted copy of column 0; conc itself stays in its original order.
		double[] conc2 = getArray(conc);
		Arrays.sort(conc2);
		
		// step splits the absolute span into 500 parts and xi starts at Tool.getMin(conc2). With a
		// span of 10 the step is 0.02, so the last point sits 9.98 above the start.
		double size = Math.abs(Tool.Last(conc2)- Tool.First(conc2));
		double step = size / 500;
		double xi[] = new double[500];
		double yi[] = new double[500];

		for (int i = 0; i< yi.length; i++) {
			xi[i] = Tool.getMin(conc2)+ step *i;
			yi[i] = (slope*xi[i])+intercept;
		}
		
		XYSeries series2 = new XYSeries("Fitted Regression Line", false, true);
		for (int i = 0; i < yi.length; i++) {
			series2.add(xi[i], yi[i]);
		}
		dataset.addSeries(series2);

		return dataset;
	}

	private XYDataset getDataset2() {
		XYSeriesCollection dataset = new XYSeriesCollection();
		XYSeries series2 = new XYSeries("Samples", false, true);
		// x is the sample index and y is column 0, so frames are numbered from 0.
		for (int i = 0; i < resultY.length; i++) {
			series2.add(i, resultY[i][0]);
		}
		dataset.addSeries(series2);
		title = "Prediction x Sampling";
		return dataset;
	}

	private void captureScreen(String email) {

		// The button bar is hidden so it is left out of the captured image, and it is shown again
		// after the try block even when capture fails.
		LinearLayout ll = (LinearLayout) findViewById(R.id.linebar);
		ll.setVisibility(View.INVISIBLE);
		
		try {
			View view = getWindow().getDecorView().getRootView();
			// The drawing cache is copied into a new Bitmap before it is disabled, so the image
			// survives after the cache is released.
			view.setDrawingCacheEnabled(true);
			Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
			view.setDrawingCacheEnabled(false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG setting; Base64.DEFAULT inserts line breaks into the
			// encoded text.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] byteArrayImage = baos.toByteArray();
			String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

			// The reply comes back on the UI thread when the post ends. A reply containing "Ok"
			// counts as success; any other reply is shown as is.
			HttpAsyncTask connect = new HttpAsyncTask() {
				@Override
				protected void onPostExecute(String reply) {
					if (reply.contains("Ok"))
						MessageBox("Email sent to " + email);
					else
						MessageBox(reply);
				}
			};
			String url = "https://charts.example/enviaChart.php";

			// Five strings are passed in this order: url, image, email, subject and chart title.
			connect.execute(url, encodedImage, email, "Multivariate chart", title);

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

		} catch (Exception e) {
			// Any exception from capture or encoding is shown as a toast with its message.
			MessageBox(e.getMessage());
		}
		ll.setVisibility(View.VISIBLE);
	}

	private void MessageBox(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Flattens column 0 of each row; a row of length 0 would throw.
	 */
	private double[] getArray(double[][] array) {
		double[] list = new double[array.length];
		for (int i = 0; i < array.length; i++)
			list[i] = array[i][0];
		return list;
	}

	private void setFont() {
		SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// Point sizes for title, axis labels, tick labels and annotations, with defaults 42, 40,
		// 38 and 36; size (default 34) sets the scatter marker size.
		int tit = settings.getInt("tit", 42);
		int axis = settings.getInt("axis", 40);
		int tick = settings.getInt("tick", 38);
		int label = settings.getInt("label", 36);
		size = settings.getInt("size", 34);

		titleFont = new Font("Dialog", Typeface.BOLD, tit);

		axisLabelFont = new Font("Dialog", Typeface.BOLD, axis);

		tickLabelFont = new Font("Dialog", Typeface.NORMAL, tick);

		annotationFont = new Font("Dialog", Typeface.NORMAL, label);

	}
}
