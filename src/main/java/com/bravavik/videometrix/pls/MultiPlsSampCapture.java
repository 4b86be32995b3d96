/*
 * Shows an OpenCV camera preview and, for each frame, computes the mean red, green and blue of a
 * centred roi×roi square from per-channel histograms, then shows those means and a colour swatch.
 * While capture is on, each frame's means are stored with a time stamp in lista, and the camera
 * thread pauses between frames. Save stores lista in the database as one scope row plus one row
 * per sample, then opens the calibration page. Send posts the same samples as a tab-separated
 * table. The flag field is flipped on the UI thread and read on the camera thread, and samples are
 * appended only on the UI thread through runOnUiThread. The order is: onCreate reads the extras,
 * onResume loads OpenCV, and its callback enables the view, after which onCameraFrame runs for
 * each frame.
 */
package com.bravavik.videometrix.pls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataPls;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class MultiPlsSampCapture extends Activity implements CvCameraViewListener2 {

	/**
	 * photoImage is a TextView whose background colour shows the latest mean colour; txtR, txtG
	 * and txtB show its rounded channel values.
	 */
	TextView photoImage, txtSample, txtR, txtG, txtB, txtCount, txtDebug;
	final String TAG = "OCV";
	int count;

	/**
	 * Means of the latest frame's square, written by onCameraFrame on the camera thread and reset
	 * to zero at the start of each frame.
	 */
	double redValue, blueValue, greenValue;

    /**
     * True while capture is on; toggled by btnCapture and read in onCameraFrame to decide whether
     * to store the frame and pause.
     */
    boolean flag = false;
    Button btnCapture;
    
	Mat src;
    private CameraBridgeViewBase mOpenCvCameraView;
    // Local
	String local, date, idRef;
	// DataBase
	DataControl control;
    
	String[][] data;
	
	/**
	 * fps holds the pause in milliseconds between captured frames, derived from timeDiv in
	 * onCreate; roi is the side in pixels of the sampled square.
	 */
	int fps = 5, roi = 64;
	
	// Time Stamp
  	String pattern = "";
  	int timeDiv = 1;
  	
	Button btnSend, btnSave;
  	/**
  	 * One map per captured frame, with the keys "Time", "R", "G" and "B", all values held as
  	 * strings.
  	 */
  	List<Map<String, String>> lista;
  	
  	boolean iab = false;
	
	@Override
  	protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState); 
          setContentView(R.layout.activity_multi_pls_samp_capture);
          
          // Frames per second e size band
          timeDiv = Integer.parseInt(getIntent().getStringExtra("fps"));
		  fps = 1000 / timeDiv;
  		  roi = Integer.parseInt(getIntent().getStringExtra("size"));
  		  local = getIntent().getStringExtra("local");
  		  date = getIntent().getStringExtra("date");
  		  photoImage = (TextView) findViewById(R.id.imageView1); 
	      
	      txtSample = (TextView) findViewById(R.id.txtSample);
  		  txtCount = (TextView) findViewById(R.id.txtCount);
  		  txtDebug = (TextView) findViewById(R.id.txtDebug);
  		  
  		  txtR = (TextView) findViewById(R.id.txtR);
	      txtG = (TextView) findViewById(R.id.txtG);
	      txtB = (TextView) findViewById(R.id.txtB);

  		  txtSample.setText("");
  		  txtCount.setText("");
  		  
  		  SharedPreferences sharedpreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
          // The time stamp pattern is picked from Tool.pattern by the stored "dt" index, which is
          // 2 when none has been saved.
          pattern = Tool.pattern[sharedpreferences.getInt("dt", 2)];
          
          btnSave = (Button) findViewById(R.id.btnSave);
          btnSend = (Button) findViewById(R.id.btnSend);
          // Send and Save start disabled; Save becomes enabled only when capture is switched off
          // again.
          btnSend.setEnabled(false);

          btnSave.setEnabled(false); 
          
          lista = new ArrayList<Map<String,String>>();
          
          btnSend.setOnClickListener(new OnClickListener() {
      		
      		   @Override
      		   public void onClick(View v) { 
      			   // Check network
      			   if (Tool.isNetworkOnline(getApplicationContext())) {
      				 SharedPreferences sharedpreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
      				 String email = sharedpreferences.getString("email", "");
      				
                     if (Tool.isEmailValid(email)) {
                         // Builds a table whose header row has one "cal_n - time" cell per sample,
                         // followed by three rows for R, G and B with one value per sample. For
                         // example, two samples give "cal_1 - t1\tcal_2 - t2\t\n", then
                         // "r1\tr2\t\n" and the G and B rows; an empty list gives four lines with
                         // no cells.
                         String axisX = ""; 
                         for (int p = 0; p < lista.size(); p++) {// Atributos
                         	axisX += "cal_" + String.valueOf(p + 1) + " - " + lista.get(p).get("Time") + "\t";
                         }
                         axisX += "\n";
                         for (int p = 0; p < 3; p++) {// Atributos
                         	for (int z = 0; z < lista.size(); z++) {// Frames
                         	    // "RGB".substring(p, p + 1) picks the map key "R", "G" or "B" for
                         	    // row p.
                         	    axisX += lista.get(z).get("RGB".substring(p, p + 1)) + "\t";
                              }
                         	axisX += "\n";
                         }
	                	
                     	 try {
                          	// Remet data
                 			// The reply comes back on the UI thread when the post ends. Any reply
                 			// containing "Ok" counts as success, and any other reply text is shown
                 			// as it is.
                 			HttpAsyncTask task = new HttpAsyncTask() {
                 				@Override
                 				protected void onPostExecute(String reply) {
                 					if (reply.contains("Ok")) {
                 						txtDebug.setText("Email sent to " + email);
                 					}
                 					else {
                 						txtDebug.setText(reply);
                 					}
                 				}
                 			};
                 			// This summary goes with the table: the sample count, the roi square,
                 			// the place and the date.
                 			String desc = "RGB Histogram\n" +
                 					"# Samples: " + lista.size() + "\n" + 
                 					"Size: " + roi + "x" + roi + "\n" + 
                 					"Local: " + local + "\n" + 
                 					"Date: " + date + "\n";
                 			
                 			task.execute("https://app-server.example/enviaCal.php", axisX, email, "Multivariate PLS samples", desc);
                 			// From here on, the thread policy permits every operation on this
                 			// thread, network access included.
                 			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                         		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                 StrictMode.setThreadPolicy(policy);
                              }
                          }
                          catch (Exception e) {
                         	 txtDebug.setText(e.getMessage()); 
                          }
      			      }
                      else { 	 
                     	 txtDebug.setText("Please go to Settings and inform email account!");  
                      }
      		      }
      		      else {
      			     MessageBox("Please check your network connection!");
      			  }
      		   }
           });
           
           btnSave.setOnClickListener(new OnClickListener() {
		      
	  		   @Override
	  		   public void onClick(final View v) {  
	  			   try
	  			   {
	  				   // A fresh DataControl is opened for each save and closed once all rows are
	  				   // written; an exception skips close and the page change, and only its
	  				   // message is shown.
	  				   control = new DataControl(getApplicationContext());
	  					
					   // The scope row marks this set as PLS and sets the other type flags to
					   // false, storing the sample count and roi as strings.
					   DataScope obj = new DataScope();
					   obj.setPtos("" + lista.size());
					   obj.setSize("" + roi);
			           obj.setLocal(local); 
			           obj.setDate(date);
			           obj.setUnivar("" + false);
			           obj.setCal("" + false);
			           obj.setPls("" + true);
			           obj.setVector("" + false);
			  		   // The id returned for the new scope becomes the reference that ties each
			  		   // sample row to it, and is passed on to the calibration page.
			  		   idRef = String.valueOf(control.addScopeId(obj));
			  		   
			  		   for (int i = 0; i < lista.size(); i++) {
			  			   DataPls obj1 = new DataPls();
				           // Each sample is stored by its time stamp as the name, with its R, G
				           // and B strings, and starts enabled.
				           obj1.setName(lista.get(i).get("Time"));
				           obj1.setR(lista.get(i).get("R"));
				           obj1.setG(lista.get(i).get("G"));
				           obj1.setB(lista.get(i).get("B"));
				           obj1.setEnable("" + true);
				           obj1.setRef(idRef);
				           control.addPlsSamp(obj1);
			           }
				       
				       control.close();  
				       Intent intent = new Intent(v.getContext(), MultiPlsSampCalPage.class);
			           intent.putExtra("idRefSamp", idRef);
			           intent.putExtra("ctrl", 0);
		               startActivity(intent);  
			  	   }
			  	   catch (Exception e) {
			  		    txtDebug.setText(e.getMessage());	
			      }
	      	   } 
           });
           
           btnCapture = (Button) findViewById(R.id.btnCapture);
	       btnCapture.setOnClickListener(new OnClickListener() {

		     @Override
		     public void onClick(final View v) { 
		    	 // Runs the toggle on the UI thread so that the button text, colours and Save
		    	 // state change together with flag.
		    	 runOnUiThread(new Runnable() { 
					 @Override
			         public void run() { 
		                 flag = !flag;
		                 btnCapture.setText((flag) ? "Capture OFF" : "Capture ON"); 
		 	     
		 		         // Save can be used only while capture is off, so samples are not appended
		 		         // while they are being saved.
		 		         btnSave.setEnabled(!flag); 
		 		         
		 		         if (flag) {
		 		        	 // Background color
					    	 btnCapture.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
					    	 // Text color
					    	 btnCapture.setTextColor(Color.WHITE);
		 		         }
		 		         else {
		 		        	 // Background color
		 			    	 btnCapture.getBackground().clearColorFilter();
		 			    	 // Text color
		 			    	 btnCapture.setTextColor(Color.BLACK);  
		 		         } 
			         } 
	             }); 
	          }
	       });
           
	      mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.openCvView);
	      mOpenCvCameraView.setVisibility(CameraBridgeViewBase.VISIBLE); 
	      mOpenCvCameraView.setCvCameraViewListener(this);
  		  
  		  loadData();
	}

	@Override
    protected void onResume() {
        super.onResume();
        // OpenCV loads asynchronously; frames arrive only after mCallBack reports success and
        // enables the view.
        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_4_0, this, mCallBack);
    }
	 
	private BaseLoaderCallback mCallBack = new BaseLoaderCallback(MultiPlsSampCapture.this) {
        @Override
        public void onManagerConnected(int status) { 
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    Log.i(TAG, "OpenCV loaded successfully"); 
                    mOpenCvCameraView.enableView(); 
                    break;
                default:
                    // Any status other than success is handed to the base callback's default
                    // handling, and the view stays disabled.
                    super.onManagerConnected(status);
                    break;
            }
        }
    };
 
	@Override
    public Mat onCameraFrame(CvCameraViewFrame frame) {
    	// Runs on the camera thread for every preview frame; the returned Mat is what the preview
    	// shows.
    	src = frame.rgba();
    	
    	Scalar rectColor = new Scalar(255, 0, 0);
    	
        // Region of interest
        final Rect rectCrop = new Rect((src.width()-roi)/2, (src.height()-roi)/2, roi, roi);   
        Mat res = new Mat(src, rectCrop);
        
        redValue = 0;
	    greenValue = 0;
		blueValue = 0; 
		
        ArrayList<Mat> bgr_planes = new ArrayList<>();
	    bgr_planes.add(res);
	    
	    // calcHist writes 256 bin counts for one channel into b_hist, and get copies them into
	    // histValues as floats.
	    Mat b_hist = new Mat(256, 1, CvType.CV_16UC3);
        float[] histValues = new float[256];
        
        // In an RGBA frame, channel indices 0, 1 and 2 are red, green and blue, which is the order
        // used when assigning the means below.
        MatOfInt[] chans = new MatOfInt[]{ new MatOfInt(0), new MatOfInt(1), new MatOfInt(2) };
        int c;        
	    
	    // Mean channel value from the histogram of each channel
	    for (c = 0; c < 3; c++) {
	    	// Bins cover values 0 to 255, one value per bin, so bin i counts the pixels whose
	    	// channel value is i.
	    	Imgproc.calcHist(bgr_planes, chans[c], new Mat(), b_hist, new MatOfInt(256), new MatOfFloat(0, 256));
	    	b_hist.get(0, 0, histValues);
	    	double sumHist = 0;
	    	for (int i = 0; i < 256; i++) {
	    		// The sum of value times count, divided by the roi×roi pixel count, is the mean;
	    		// for example, a 64x64 square all at 100 gives 100 × 4096 / 4096 = 100.
	    		sumHist += (i * histValues[i]);
	    	}
	    	if (c == 0) {
	    		redValue = (sumHist / (roi * roi));
	    	}
	    	else if (c == 1) {
	    		greenValue = (sumHist / (roi * roi));
	    	}
	    	else {
	    		blueValue = (sumHist / (roi * roi)); 
	    	}
	    }
    	
        // The means are copied here, as the camera thread rewrites the fields for the next frame.
        final double red = redValue, green = greenValue, blue = blueValue;
        if (flag)
        {	
        	// Calibration...
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
  
             	   // Each captured sample is stamped when this runnable runs on the UI thread,
             	   // which can be slightly later than the frame itself.
             	   Map<String,String> datanum = new HashMap<String, String>();
       	           datanum.put("Time", getCurrentTimeStamp());
       	           datanum.put("R", String.valueOf(red));
       	           datanum.put("G", String.valueOf(green));
       	           datanum.put("B", String.valueOf(blue));
       	           lista.add(datanum);
       	   	
       	           
               	   // The label shows count + 1 because count is only incremented below, after the
               	   // label is set.
               	   txtCount.setText(String.valueOf(count + 1) + " Frames");

       
       	        count++;	 
    	        }
    	   }); 
       	        try {
	      			// This pauses the camera thread for fps milliseconds, for example 200 when
	      			// timeDiv is 5, before the next frame.
	      			Thread.sleep(fps);
	      		    } 
	      		catch (InterruptedException e) { 
      				// An interrupted pause is only logged, and the frame is still returned.
      				e.printStackTrace();
	      		    }
      }
    	
      // The labels and swatch are updated for every frame, whether capture is on or not; values
      // are rounded with a US locale.
      runOnUiThread(new Runnable() {
          @Override
          public void run() {
             txtR.setText(String.format(Locale.US, "R: %.0f",red));
     	     txtG.setText(String.format(Locale.US, "G: %.0f",green));
     	     txtB.setText(String.format(Locale.US, "B: %.0f",blue));
     	     photoImage.setBackgroundColor(Color.argb(255, (int)red, (int)green, (int)blue));
          }
     	});

    	// The red outline is drawn after the means are taken; res shares pixels with src, so
    	// drawing first would change the square's own edge pixels.
    	Imgproc.rectangle(src, rectCrop.tl(), rectCrop.br(), rectColor, 3);
    	
    	return src;    
    } 
		 
	public String getCurrentTimeStamp() {
         // Formats with the pattern chosen in onCreate and the device's default locale.
         return new SimpleDateFormat(pattern).format(new Date());
	}

	@Override
    protected void onPause() {
        super.onPause();
        if (mOpenCvCameraView != null) {
            // Stops frame delivery when the activity leaves the foreground; onResume enables it
            // again through the loader callback.
            mOpenCvCameraView.disableView();
        }  
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.disableView();
        }
    }
    
    @Override
    public void onCameraViewStarted(int width, int height) {    
    	// This buffer is replaced by each frame's own Mat in onCameraFrame.
    	src = new Mat(width, height, CvType.CV_8UC4);
    }
 
    @Override 
    public void onCameraViewStopped() { 
    }
    
    public static void hideSoftKeyboard(Activity activity) {
        try {
        	// Any failure is ignored, for example when no view has focus and getCurrentFocus
        	// returns null.
        	InputMethodManager inputMethodManager = (InputMethodManager) 	activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e) {
        	 
        }
    }
    
    @Override
    public void onBackPressed() {
	    // This opens the list page instead of calling super, and then finishes this activity.
	    Intent intent = new Intent(getApplicationContext(), MultiPlsSampPage.class); 
	    startActivity(intent);
	    // Finishing removes this capture screen, so any samples in lista that have not been saved
	    // are lost.
	    finish();
    }
    
    void MessageBox(String message) {
   	 	// show toast message
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    private void send(Exception message) {
   	 	 // Send error
	 	 try {
	         // The full stack trace is turned into text so it can be posted as the message body.
	         StringWriter errors = new StringWriter();
	         (message).printStackTrace(new PrintWriter(errors));
	          
	         HttpAsyncTask task = new HttpAsyncTask();
	         task.execute("https://app-server.example/enviaInfo.php", "developer@mail.example", "Camera erro", errors.toString());
	         if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
	             StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	             StrictMode.setThreadPolicy(policy);
	         }
	 	  }
	 	  catch (Exception ex1) {
	 		 
	 	  }
   }
    
   void MessageLong(String message) {
       Toast.makeText(this, message, Toast.LENGTH_LONG).show();
   }
    
   void loadData() {
   	  
   }
   
   private static final int CAMERA_REQUEST_CODE = 100;
   private static final int MY_CAMERA_REQUEST_CODE = 100;
}
