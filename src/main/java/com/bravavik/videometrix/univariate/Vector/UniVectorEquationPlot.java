/*
 * Draws a univariate calibration chart from the SharedPlotData parcel passed under "data" and lets
 * the user mail a screenshot of it. onCreate reads the slope, intercept and r, builds the
 * concentrations from the enabled calibration rows in DataControl, and computes a 200-point fitted
 * line. It then calls setFont before createChart, because createChart reads the font and size
 * fields. When flag is 1 the chart plots signal against concentration with the fitted line;
 * otherwise it plots predicted sample values against frame index. createChart stores the plot in a
 * field that the info button's updateLabels later uses to add or clear sample-name annotations.
 */
package com.bravavik.videometrix.univariate.Vector;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.Arrays;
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
import org.afree.ui.TextAnchor;

public class UniVectorEquationPlot extends Activity {

	SharedPlotData plotData;
	String ptos, idRef, title;
	XYPlot plot;
	int flag;
	float size;
	Font titleFont, axisFont, labelFont, tickFont;
	
	double[] conc;
	double[] concf;
	double Y3;
	
	/**
	 * curva holds one signal value per calibration point, plotEq holds slope, intercept and r in
	 * that order, and resX holds the predicted value of each sample.
	 */
	double[] curva, plotEq, resX;
	
	double slope, intercept, regression;
	/**
	 * Y is the measured signal and Y2 the line's value at each enabled concentration, both sized
	 * by the point count from the database.
	 */
	double[] Y, Y2;
	double[] trend;
	
	double sampl;
	GraphView graphView;
	String [] canal = {"RGB"};
	/**
	 * Toggled by the info button and read by updateLabels.
	 */
	boolean showLabels = false;
	String [] name;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 //hide statusbar of Android for JellyBean
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        	                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
        	View decorView = getWindow().getDecorView();
    		// Hide the status bar.
    		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
    		decorView.setSystemUiVisibility(uiOptions);
        }
        
		setContentView(R.layout.activity_uni_equation_plot);
		
		plotData = (SharedPlotData) getIntent().getExtras().getParcelable("data"); 
		ptos = plotData.getPts();
		idRef = plotData.getIdRef();
		curva = plotData.getCurvaVect();
		
		plotEq = plotData.getListEqVect();
		resX = plotData.getRes();
		flag = plotData.getFlag();
		name = plotData.getName();
		
		// plotEq must hold at least three values or this throws ArrayIndexOutOfBoundsException.
		slope = plotEq[0];
		intercept = plotEq[1];
		regression = plotEq[2];
		
		DataControl dc = new DataControl(this.getApplicationContext());
		
		// pts sizes Y, Y2 and conc, so curva must have at least pts entries.
		int pts = dc.getPointsCal(idRef);
		
		 Y = new double[pts];
		 Y2 = new double[pts];
		 conc = new double[pts];
		
		for (int i=0;i < pts;i++) {
			Y[i] = curva[i]; //markers to calibration equation
		}
		

		List<DataCal> ref = dc.getAllCals(idRef);
		dc.close();

		// j counts only enabled rows; if there are fewer enabled rows than pts, the trailing conc
		// entries stay 0.0, and if there are more, conc overflows.
		int j=0;
		for (DataCal rf : ref) {
					
				// Enable is stored as text and compared with "true"; getConc must parse as a
				// double or parseDouble throws.
				if (rf.getEnable().equals("true")) {
					
					conc[j] = Double.parseDouble(rf.getConc());
					Log.d("conc", j + " : " + conc[j]);
					Y2[j] = conc[j] * slope + intercept;
					j++;
				}

			}
		
		//creating trendline for plotting
		//decimal step...
		double step =  ((Arrays.stream(conc).max().getAsDouble() - Tool.getMin(conc))/200);
		
		concf = new double[200]; //define 200 steps in x to draw graph
		trend = new double[200]; //trend line
		
		for (int i=0;i< trend.length;i++) {
			concf[i] = Tool.getMin(conc) + i*step; //creating regression curve model
			trend[i] = concf[i]*slope + intercept;
		}
		
		String signal="";
		// A zero intercept falls into the else branch and shows " - 0.000"; the magnitude is
		// printed separately with Math.abs.
		if (intercept > 0){
			signal = " + ";
		} else {
			signal = " - ";
		}
		
		// For example slope 2.5, intercept -0.3 and r 0.998 give "y = 2.500*x - 0.300 @ r =
		// 0.998"; String.format uses the default locale, so the decimal separator can be a comma.
		title="Calibration Vector "+ canal[0] +": y = "+String.format("%.3f", slope)+"*x"+signal
				+String.format("%.3f", Math.abs(intercept))+" @ r = "+String.format("%.3f", regression);
		
		setFont();
		AFreeChart chart = createChart();
		
		graphView = (GraphView) findViewById(R.id.graphView1);
		graphView.setChart(chart);
		
		ImageButton btnMail = (ImageButton) findViewById(R.id.btnMail);
		btnMail.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// A toast is shown when the network is offline or the stored email is invalid;
				// only when both checks pass does the screen get captured.
				if (Tool.isNetworkOnline(getApplicationContext())) {
					
					SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
				    
				    String address = pref.getString("email", "");
				    //testa o email de acordo com o cadastrado em Settings
				    
				    if (Tool.isEmailValid(address)) {
				    	captureScreen(address);
				    } else {
				    	MessageBox("Please go to Settings and inform email account!");
				    }
					
				} else {
					MessageBox("Please check your network connection!");
				}
				
			}
        }); //onClick
		
		ImageButton btnInfo = (ImageButton) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				showLabels = !showLabels;
				
				updateLabels();
				
			}
			
        }); //onClick
		
		// Flag 1 charts calibration points, which have no sample labels to toggle.
		if (flag == 1) {
			btnInfo.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Each sample name is placed at (index, predicted value), which matches the x and y of the
	 * Samples series; name must have at least resX.length entries.
	 */
	private void updateLabels() {
		
		if (showLabels) {
			
			for (int i=0; i < resX.length; i++) {
				XYTextAnnotation textAnnotation = new XYTextAnnotation(name[i], i, resX[i]);
				textAnnotation.setFont(labelFont);
				textAnnotation.setTextAnchor(TextAnchor.HALF_ASCENT_CENTER);
				plot.addAnnotation(textAnnotation);
				graphView.repaint();
			}
			
		} else {
			// Hiding clears the plot's annotation list, then repaints.
			plot.getAnnotations().clear();
			graphView.repaint();
		}
		
	}
	
	/**
	 * The stored sizes are used when present; the defaults are 42, 40, 38 and 36, and marker size
	 * 34. The result is kept in fields for createChart.
	 */
	private void setFont() {
		SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
	    int title, axis, tick, label;
	    
	    title = pref.getInt("tit", 42);
	    axis = pref.getInt("axis", 40);
	    tick = pref.getInt("tick", 38);
	    label = pref.getInt("label",36);
	    size = pref.getInt("size",34);
	    
	    titleFont = new Font("Dialog", Typeface.BOLD, title);
	    axisFont =  new Font("Dialog", Typeface.BOLD, axis);
	    tickFont =  new Font("Dialog", Typeface.NORMAL, tick);
	    labelFont = new Font("Dialog", Typeface.NORMAL, label);
		
	}
	
	/**
	 * Hides the button bar, copies the root view's drawing cache into a new Bitmap, encodes it as
	 * a quality-100 JPEG in Base64, and posts it with the address, subject and chart title to the
	 * upload task.
	 */
	private void captureScreen(String address) {
		// create bitmap screen capture
	       Bitmap bitmap;
	       LinearLayout linebar = (LinearLayout) findViewById(R.id.linebar);
	       
	       //tirando screenshot do DIV
	       linebar.setVisibility(View.INVISIBLE); //hiding button bar
	       
	       try {
	            View v = getWindow().getDecorView().getRootView();
	            v.setDrawingCacheEnabled(true);
	            bitmap = Bitmap.createBitmap(v.getDrawingCache());
	            v.setDrawingCacheEnabled(false);
	       
	           ByteArrayOutputStream bs = new ByteArrayOutputStream();
		       bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs); //10 é bom para compressão, 95 melhor resolução
		       byte[] email_image = bs.toByteArray(); //envia para o email a string base 64)
			   String encoded = Base64.encodeToString(email_image, Base64.DEFAULT);
	       
			   // The server answer comes back on the main thread when the upload task ends.
			   HttpAsyncTask htask = new HttpAsyncTask() {
				   @Override
				   protected void onPostExecute(String resp) { //resposta do servidor
					   if (resp.contains("Ok")) {
						   MessageBox("Email sent to " + address);
					   } else {
						   MessageBox(resp);
					   }
				   }
			   };
		       
	           htask.execute("https://chart-mailer.example/enviaChart.php",
						 encoded,address,"Univariate chart",title);
	       
	           StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	           StrictMode.setThreadPolicy(policy);
		     
	       } catch (Exception e) {
				// Any failure in the capture or upload setup is reported through a toast, and the
				// bar is shown again below.
				MessageBox(e.getMessage());
		   }
		
		linebar.setVisibility(View.VISIBLE); //make button group visible again
	       
	}


	
	/**
	 * Series 0 holds the calibration points and series 1 holds the 200-point fitted line;
	 * createChart styles them by these indexes.
	 */
	private XYDataset getDataset() {
		XYSeriesCollection result = new XYSeriesCollection();

	    // This series disallows duplicate x values, so each point gets a growing offset: point 0
	    // gets +1e-9 and point 1 gets +2e-9, keeping equal concentrations distinct.
	    XYSeries series = new XYSeries("Calibration", false, false);
	    double amostra = 0.000000001;
	   
	    for(int i = 0; i < Y.length; i++) {
	        series.add(conc[i]+amostra,Y[i]);
	        amostra+=0.000000001;
	    }
	    
	    result.addSeries(series);
    
	    series = new XYSeries("Fitted Regression Line", false, false);
	    
	    for(int i = 0; i < trend.length; i++) {
	        series.add(concf[i],trend[i]);
	    }
	    
	    result.addSeries(series);

	    return result;
	}
	
private XYDataset getDataset2() {
		
	XYSeriesCollection result = new XYSeriesCollection();

    // Duplicate x values are allowed here, and x is the sample index, so samples sit at 0, 1, 2 …
    XYSeries series = new XYSeries("Samples", false, true);

    for(int i=0; i<resX.length; i++) {
    	series.add(i,resX[i]);
    }

    // An empty resX adds no series, so the collection stays empty.
    if (resX.length > 0) {
    	result.addSeries(series);
    }
		
	return result;
}
	


	
	/**
	 * Prints the label and then each value on its own line to standard output.
	 */
	private void print(String string, double[] resX2) {
		System.out.println(string);
		for (int i=0;i<resX2.length;i++) {
			System.out.println(resX2[i]);
		}
		
	}

	/**
	 * Both chart types are created with legend off, tooltips on and URLs off; flag 1 selects the
	 * calibration scatter, and any other flag selects the sample line chart.
	 */
	private AFreeChart createChart() {
		
		AFreeChart chart = null;
		
		if (flag == 1) {
		
			chart = ChartFactory.createScatterPlot(
			  title,
			  "Concentration", "Signal Intensity",
			  getDataset(),
			  PlotOrientation.VERTICAL,
			  false, true, false);
		} else {
			
			chart = ChartFactory.createXYLineChart(title, "Frames", "Predicted",
					  getDataset2(), PlotOrientation.VERTICAL, false, true, false);
			
		}
	    
	    // Kept in a field so that updateLabels can add or clear annotations later.
	    plot = (XYPlot) chart.getPlot();
	    
	    //lembrando que é XYPlot e não CATEGORY!!!
	    plot.setDomainCrosshairVisible(true);
	    plot.setDomainCrosshairLockedOnData(true);
	    plot.setRangeCrosshairVisible(true);
	    plot.setRangeCrosshairLockedOnData(true);
	    plot.setDomainZeroBaselineVisible(true);
	    plot.setRangeZeroBaselineVisible(true);
	    
	    org.afree.chart.axis.Axis xAxis = plot.getDomainAxis();
	    org.afree.chart.axis.Axis yAxis = plot.getRangeAxis();
	    
	    xAxis.setLabelFont(axisFont);
		yAxis.setLabelFont(axisFont);
	    
		xAxis.setTickLabelFont(tickFont);
		yAxis.setTickLabelFont(tickFont);
		
		TextTitle title = chart.getTitle();
		title.setFont(titleFont);
		
	    XYItemRenderer renderer = plot.getRenderer();
	    
		// With size 34, the calibration marker is a 34-wide square centred at -17. The line marker
		// is 8.5 wide, offset by -1.0625, with corner arcs of 0.53125.
		if (flag == 1) {
			float sz = size/4;
			float delta=sz/8;
			float x = -size/2;
			RectShape r = new RectShape(x, x, size, size);
			RoundRectShape rs = new RoundRectShape(-delta, -delta, sz, sz, delta/2, delta/2);
			
			renderer.setSeriesShape(0, r);
			renderer.setSeriesPaintType(0, new SolidColor(Color.RED));
			renderer.setSeriesShape(1, rs);
			renderer.setSeriesPaintType(1, new SolidColor(Color.GREEN));
		} else if (flag == 2) {
		      renderer.setSeriesPaintType(0, new SolidColor(Color.BLUE));
		      renderer.setSeriesStroke(0, 6);	
		}
	    
	    chart.setBackgroundPaintType(new SolidColor(Color.WHITE));
	    
	    
	    return chart;
	}
	
	/**
	 * Shows the text as a short toast in the application context.
	 */
	private void MessageBox(String string) {
		 Context context = getApplicationContext();
		CharSequence text = string;
		int duration = Toast.LENGTH_SHORT;

    	Toast toast = Toast.makeText(context, text, duration);
    	toast.show();
		
	}

	

}
