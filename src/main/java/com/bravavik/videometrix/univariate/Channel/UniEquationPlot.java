/*
 * Draws one colour channel's chart and can email a screenshot of it. onCreate takes the channel
 * index from the "id" string extra and the curves, fit coefficients and per-frame predictions from
 * the parcelled SharedPlotData. It reads enabled calibration concentrations from the database and
 * builds a 500-point fitted line. createChart, which reads the fonts and arrays set earlier in
 * onCreate, then draws either signal against concentration (flag 1) or predicted value per frame
 * (any other flag). The mail button captures the window as a JPEG, Base64-encodes it and posts it
 * through HttpAsyncTask.
 */
package com.bravavik.videometrix.univariate.Channel;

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
import com.bravavik.videometrix.db.DataCal;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.SharedPlotData;
import com.bravavik.videometrix.tools.GraphView;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.annotations.XYTextAnnotation;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.chart.title.TextTitle;
import org.afree.data.xy.XYDataset;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;
import org.afree.graphics.geom.RoundRectShape;
import org.afree.ui.RectangleEdge;
import org.afree.ui.TextAnchor;
import org.afree.ui.VerticalAlignment;

public class UniEquationPlot extends Activity {
	GraphView graphView;
	XYPlot plot;
	String title, subtitle = "", ptos, idRef;
	Font titleFont, tickFont, labelFont, axisFont;
	float size;
	int id, flag;
	/**
	 * The entry at index id names the channel in the title, so an id of 8 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String[] canal = { "R", "G", "B", "H", "S", "V", "L", "I" };
	boolean showLabels = false;
	/**
	 * Y holds channel id's measured signal per point, conc the enabled concentrations, Y2 the
	 * fitted signal at each of them, and concf and trend the 500 x and y values of the fitted
	 * line.
	 */
	double[] Y, Y2, conc, concf, trend;
	double[][] curva, resX;
	/**
	 * Row 0 holds slopes, row 1 intercepts and row 2 the r value, one column per channel.
	 */
	double[][] plotEq;
	String[] name;
	double slope, intercept, regression;
	SharedPlotData plotData;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fullscreen for Android SDK < 16
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// Hide status bar for Android SDK >= 16
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		setContentView(R.layout.activity_uni_equation_plot);

		
		// Unbundle Parcelable information on SharedPlotData
        Bundle b = getIntent().getExtras();
        plotData = b.getParcelable("data");
		
		// The index arrives as a string extra, so a non-numeric value throws NumberFormatException
		// here.
		id = Integer.parseInt(getIntent().getStringExtra("id"));
		ptos = plotData.getPts();
		idRef = plotData.getIdRef();
		curva = plotData.getCurva();
		plotEq = plotData.getListEq();
		resX = plotData.getResX();
		flag = plotData.getFlag();
		name = plotData.getName();

		slope = plotEq[0][id];
		intercept = plotEq[1][id];
		regression = plotEq[2][id];
		// ptos is the point count as text and sets the size of Y, Y2 and conc.
		int nPoints = Integer.parseInt(ptos);
		Y = new double[nPoints];
		Y2 = new double[nPoints];
		conc = new double[nPoints];
		for (int i = 0; i < nPoints; i++) {
			// Row id of curva is the measured signal for this channel.
			Y[i] = curva[id][i];
		}

		DataControl db = new DataControl(getApplicationContext());
		List<DataCal> calibrations = db.getAllCals(idRef);
		db.close();

		// ct counts only enabled calibrations, so conc[k] is the k-th enabled one in the order
		// getAllCals returns, and slots past the last enabled one stay 0.
		int ct = 0;
		for (DataCal c : calibrations) {
			// The enable flag is a string, and the case-sensitive equals only counts the exact
			// text "true".
			if (c.getEnable().equals("true")) {
				conc[ct] = Double.parseDouble(c.getConc());
				Y2[ct] = (slope * conc[ct]) + intercept;
				ct++;
			}
		}

		// The span between Tool.Last and Tool.First of conc is cut into 500 steps; for a span of
		// 10 the step is 0.02, so concf runs from Tool.getMin(conc) up to 9.98 above it.
		double delta = Math.abs(Tool.Last(conc) - Tool.First(conc));
		delta = delta / 500;
		concf = new double[500];
		trend = new double[500];
		for (int i = 0; i < trend.length; i++) {
			concf[i] = Tool.getMin(conc) + (i * delta);
			trend[i] = (slope * concf[i]) + intercept;
		}

		// Only the sign goes in s; the title prints the absolute intercept, so slope 2.5 and
		// intercept -0.3 give "y = 2.500*x - 0.300", and an intercept of exactly 0 prints as " -
		// 0.000".
		String s, plusMinus = " + ";
		if (intercept > 0) {
			s = plusMinus;
		} else {
			plusMinus = " - ";
			s = plusMinus;
		}

		// String.format uses the default locale, so the decimal separator may be a comma.
		title = "Calibration Channel " + canal[id] + ": y = "
				+ String.format("%.3f", slope) + "*x" + s
				+ String.format("%.3f", Math.abs(intercept))
				+ " @ r = "
				+ String.format("%.3f", regression);

		setFont();
		// Set Chart
		AFreeChart chart = createChart();
		graphView = (GraphView) findViewById(R.id.graphView1);
		graphView.setChart(chart);
		
		ImageButton btnMail = (ImageButton) findViewById(R.id.btnMail);
		btnMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Tool.isNetworkOnline(getApplicationContext())) {
					SharedPreferences a = getSharedPreferences("UserInfo", MODE_PRIVATE);
					String email = a.getString("email", "");
					// Verify e-mail pattern
					if (Tool.isEmailValid(email)) {
						captureScreen(email);
					} else {
						MessageBox("Please go to Settings and inform email account!");
					}
				} else {
					MessageBox("Please check your network connection!");
				}
			}
		});

		final ImageButton info = (ImageButton) findViewById(R.id.btnInfo);
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// XOR with true flips the flag on each tap.
				showLabels ^= true;
				updateLabels();
			}
		});
		// Labels are placed at (frame index, resX value), the coordinates of the per-frame chart,
		// so the button is only offered when flag is not 1.
		if (flag == 1) {
			info.setVisibility(View.GONE);
		}
	}

	private void updateLabels() {
		if (showLabels) {
			// The count comes from row 1 of resX while values come from row id, so row id and name
			// need at least that many entries.
			for (int i = 0; i < resX[1].length; i++) {

				XYTextAnnotation annotation = new XYTextAnnotation(name[i], i,
						resX[id][i]);
				annotation.setFont(labelFont);
				annotation.setTextAnchor(TextAnchor.HALF_ASCENT_CENTER);
				plot.addAnnotation(annotation);
				// The view is repainted once per added label.
				graphView.repaint();
			}
		} else {
			plot.getAnnotations().clear();
			graphView.repaint();
		}

	}

	/**
	 * Sizes come from the "UserInfo" preferences with defaults 42, 40, 38 and 36, and size,
	 * default 34, sets the marker size in createChart.
	 */
	private void setFont() {
		SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		int tit = prefs.getInt("tit", 42);
		int axi = prefs.getInt("axis", 40);
		int tic = prefs.getInt("tick", 38);
		int lab = prefs.getInt("label", 36);
		size = prefs.getInt("size", 34);

		// Style 1 = bold, 0 = plain
		titleFont = new Font("Dialog", Typeface.BOLD, tit);
		axisFont = new Font("Dialog", Typeface.BOLD, axi);
		tickFont = new Font("Dialog", Typeface.NORMAL, tic);
		labelFont = new Font("Dialog", Typeface.NORMAL, lab);
	}

	private XYDataset getDataset() {
		XYSeriesCollection collection = new XYSeriesCollection();
		// Actual pixel different from fitted.
		XYSeries series1 = new XYSeries("Calibration", false, false);
		// Each x gets a growing offset of 1e-9, 2e-9 and so on, so replicate concentrations become
		// distinct x values; the series forbids duplicate x, and a duplicate would throw.
		double del = 0.000000001;
		// Iterates over Y.length, the parsed point count, pairing Y[i] with conc[i].
		for (int i = 0; i < Y.length; i++) {
			series1.add(conc[i] + del, Y[i]);
			del += 0.000000001;
		}
		collection.addSeries(series1);
		// Fitted linear
		XYSeries series2 = new XYSeries("", false, false);
		for (int i = 0; i < trend.length; i++) {
			series2.add(concf[i], trend[i]);
		}
		collection.addSeries(series2);

		return collection;
	}

	private XYDataset getDataset2() {
		XYSeriesCollection collection = new XYSeriesCollection();
		// Predicted value per frame
		XYSeries series1 = new XYSeries("Samples", false, true);
		for (int i = 0; i < resX[1].length; i++) {
			series1.add(i, resX[id][i]);
		}
		collection.addSeries(series1);

		return collection;
	}

	/**
	 * Writes the label, then one value per line, to standard output.
	 */
	private void print(String name, double[] vector) {
		System.out.println(name);
		for (int i = 0; i < vector.length; i++) {
			System.out.println(vector[i]);
		}
	}

	private AFreeChart createChart() {

		AFreeChart chart = null;
		
		// flag 1 gives a scatter plot and any other value a line chart; both have no legend,
		// tooltips on and no URLs.
		if (flag == 1) {
			chart = ChartFactory.createScatterPlot(title, "Concentration",
					"Signal Intensity", getDataset(),
					PlotOrientation.VERTICAL, false, true, false);
		} else {
			chart = ChartFactory.createXYLineChart(title, "Frames", "Predicted",
					getDataset2(), PlotOrientation.VERTICAL, false, true, false);
		}

		// The plot is kept in a field because updateLabels adds annotations to it later.
		plot = (XYPlot) chart.getPlot();
		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(true);
		plot.setRangeCrosshairVisible(true);
		plot.setRangeCrosshairLockedOnData(true);
		
		plot.setDomainZeroBaselineVisible(true);
		plot.setRangeZeroBaselineVisible(true);
		
		plot.getDomainAxis().setLabelFont(axisFont);
		plot.getRangeAxis().setLabelFont(axisFont);
		plot.getDomainAxis().setTickLabelFont(tickFont);
		plot.getRangeAxis().setTickLabelFont(tickFont);
		chart.getTitle().setFont(titleFont);
		
		// In scatter mode the subtitle text is drawn in blue above the plot area.
		if (flag == 1) {
			TextTitle subTitle = new TextTitle(subtitle);
			subTitle.setFont(axisFont);
			subTitle.setPosition(RectangleEdge.TOP);
			subTitle.setPaintType(new SolidColor(Color.BLUE));
			subTitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			chart.addSubtitle(subTitle);
		}

		XYItemRenderer renderer = plot.getRenderer();
		if (flag == 1) {
			// With the default size of 34, delta is 8.5 and d2 is 1.0625, so calibration points
			// are 34-pixel squares centred on the point and the trend line uses 8.5-pixel rounded
			// squares offset by -1.0625 with corner arcs of 0.53125.
			float delta = size / 4;
			float d2 = delta / 8;

			RectShape square = new RectShape(-(size / 2), -(size / 2), size, size);
			RoundRectShape roundBar = new RoundRectShape(-d2, -d2, delta, delta, d2/2, d2/2);
			renderer.setSeriesShape(0, square);
			renderer.setSeriesPaintType(0, new SolidColor(Color.BLUE));
			renderer.setSeriesShape(1, roundBar);
			renderer.setSeriesPaintType(1, new SolidColor(Color.GREEN));
		} else if (flag == 2) {
			renderer.setSeriesPaintType(0, new SolidColor(Color.BLUE));
			renderer.setSeriesStroke(0, (float) 6);
		}
		
		chart.setBackgroundPaintType(new SolidColor(Color.WHITE));

		return chart;
	}

	private void captureScreen(String email) {
		LinearLayout linhaButton = (LinearLayout) findViewById(R.id.linebar);
		// The button bar is hidden so it does not appear in the screenshot; it is shown again at
		// the end even after an exception.
		linhaButton.setVisibility(View.INVISIBLE);
		// take screenshot of the window's root view
		// store in bitmap and send it
		try {
			View root = getWindow().getDecorView().getRootView();
			// The drawing cache must be on for getDrawingCache to return the rendered window.
			root.setDrawingCacheEnabled(true);

			// create bitmap screen capture
			Bitmap bitmap;
			bitmap = Bitmap.createBitmap(root.getDrawingCache());

			root.setDrawingCacheEnabled(false);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// JPEG at quality 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			String encodedImage;
			byte[] byteOfImage;
			byteOfImage = stream.toByteArray();
			// Base64.DEFAULT inserts line breaks into the encoded text.
			encodedImage = Base64.encodeToString(byteOfImage, Base64.DEFAULT);
			
			// The reply comes back on the UI thread when the request ends. A reply containing "Ok"
			// counts as sent; any other reply text is shown to the user.
			HttpAsyncTask task = new HttpAsyncTask() {
				@Override
				protected void onPostExecute(String reply) {
					if (reply.contains("Ok")) {
						MessageBox("Email sent to " + email);
					} else {
						MessageBox(reply);
					}
				}
			};
			// In scatter mode the subtitle is appended to the mail subject.
			String subject = title;
			if(flag == 1) {
				subject = subject+" "+subtitle;
			}
			// Arguments go in this order: endpoint, encoded image, recipient, a fixed chart label
			// and subject.
			task.execute("https://mailer.example/enviaChart.php",
					encodedImage, email, "Univariate chart", subject);
			// Enable to open a socket on the main thread
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

		} catch (Exception e) {
			// Any failure during capture or sending setup is shown as a toast with the exception
			// message.
			MessageBox(e.getMessage());
		}
		// This runs right after execute starts, so the bar returns before the reply arrives.
		linhaButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows Message as a short toast on the application context.
	 */
	private void MessageBox(String Message) {
		Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT)
				.show();
	}

}
