/*
 * Samples the colour of a square region in the centre of the live camera image and records a fixed
 * number of calibration samples, each pairing mean R, G and B values with a concentration the user
 * types in. onCameraFrame runs on the camera thread and updates redValue, greenValue and blueValue
 * while holding the activity lock. The Capture button reads them under the same lock into data and
 * conc at slot count. Once every slot is filled, Save stores the samples and opens the final page,
 * and Send posts them as a tab-separated table. OpenCV must finish loading in onResume before
 * frames arrive, and tapping the colour swatch undoes the latest capture once.
 */
package com.bravavik.videometrix.pls;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCal;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class MultiPlsCalibCapture extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {

    private static final int CAMERA_REQUEST_CODE = 100;
    Button btnCapture, btnSend, btnSave;
    TextView txtR, txtG, txtB, txtLastConc, txtCount, txtDebug;
    EditText txtConc;
    ImageView photoImage = null, imageRoi = null;

    /**
     * count is the index of the next slot to fill and runs from 0 to MAX; MAX and roi are replaced
     * in onCreate by the "pts" and "size" extras, with roi being the side of the sampled square in
     * pixels.
     */
    int count = 0, MAX = 5, roi = 64;
    /**
     * Rows are bands (0 red, 1 green, 2 blue) and columns are sample slots; each value is a
     * truncated integer stored as text.
     */
    String[][] data;
    /**
     * Concentration text for each slot, in the same column order as data.
     */
    String[] conc;
    String local, date, reader, idRef;
    DataControl control;
    List<Map<String, String>> lista;
    /**
     * reverse is true only between a capture and its undo, so the swatch can undo only one step;
     * auto is not read here and is only passed on to the final page.
     */
    boolean reverse = false, auto;

    private CameraBridgeViewBase mOpenCvCameraView;
    final String TAG = "OCV";
    /**
     * Holds the most recent camera frame, and the frame returned for display is drawn into it.
     */
    Mat src;
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_pls_calib_capture);

        // read parameters from intent
        MAX = Integer.parseInt(getIntent().getStringExtra("pts"));
        roi = Integer.parseInt(getIntent().getStringExtra("size"));
        local = getIntent().getStringExtra("local");
        date =  getIntent().getStringExtra("date");
        reader =  getIntent().getStringExtra("reader");
        auto =  getIntent().getBooleanExtra("auto", false);

        // getting views
        photoImage = (ImageView) findViewById(R.id.imageView1);
        // clean views
        txtR = (TextView) findViewById(R.id.txtR);
        txtG = (TextView) findViewById(R.id.txtG);
        txtB = (TextView) findViewById(R.id.txtB);
        txtLastConc = (TextView) findViewById(R.id.txtLastConc);
        txtConc = (EditText) findViewById(R.id.txtConc);
        txtCount = (TextView) findViewById(R.id.txtCount);
        txtDebug = (TextView) findViewById(R.id.txtDebug);
        txtR.setText("");
        txtG.setText("");
        txtB.setText("");
        txtLastConc.setText("");
        txtCount.setText((count + 1) + "/" + MAX);
        // The arrays are sized only after MAX has been read, and each has exactly MAX slots;
        // Capture is disabled once count reaches MAX, so it never writes past them.
        data = new String[3][MAX];
        conc = new String[MAX];

        // An empty string marks a slot as not yet captured, and an undo resets its slot back to an
        // empty string.
        for (int i = 0; i < conc.length; i++) {
            conc[i] = "";
        }
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSend = (Button) findViewById(R.id.btnSend);
        // Send and Save stay disabled until all MAX samples are captured, so neither can run on a
        // partly filled table.
        btnSend.setEnabled(false);
        btnSave.setEnabled(false);
        lista = new ArrayList<>();


        // Tapping the field clears it, ready for the next sample's concentration.
        txtConc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText txtConc = (EditText) v;
                txtConc.setText("");
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network check comes first, then the recipient address is read from the
                // "UserInfo" preferences and must pass Tool.isEmailValid.
                if (Tool.isNetworkOnline(getApplicationContext())) {
                    SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    String email = prefs.getString("email", "");
                    if (Tool.isEmailValid(email)) {
                        HttpAsyncTask task;
                        String result = "", body = "";
                        String concentrations = "";
                        // For example, with MAX 2 and concentrations "0.1" and "0.2" the header
                        // line is "cal_1 - 0.1\tcal_2 - 0.2\t", followed by one tab-separated line
                        // each for R, G and B.
                        for (int i = 0; i < MAX; i++) concentrations += "cal_"+String.valueOf(i+1)+" - "+conc[i] + "\t";
                        result += concentrations + "\n";
                        for (int band = 0; band < 3; band++) {
                            for (int i = 0; i < MAX; i++) {
                                result += data[band][i] + "\t";
                            }
                            result += "\n";
                        }
                        try {

                            // The body is a header naming the sample count, the square size, local
                            // and date; the table itself is passed separately.
                            body = "RGB Histogram" + "\n" + "# Samples: " + MAX + "\n";
                            body += "Size: " + roi + "x" + roi + "\n";
                            body += "Local: " + local + "\n";
                            body += "Date: " + date + "\n";
                            // The server reply comes back on the UI thread when the request
                            // ends. Any text without "Ok" is shown as the error.
                            task = new HttpAsyncTask() {
                                @Override
                                protected void onPostExecute(String reply) {
                                    if (reply.contains("Ok")) {
                                        txtDebug.setText("Email sent to " + email);
                                    } else txtDebug.setText(reply);
                                }
                            };
                            task.execute("https://calib-server.example/enviaCal.php", result, email,
                                    "Multivariate calibration samples", body);
                            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                        } catch (Exception e) {
                            txtDebug.setText(e.getMessage());
                        }
                    } else txtDebug.setText("Please go to Settings and inform email account!");
                } else MessageBox("Please check your network connection!");
            }
        });

        // Save first creates a scope row marked as a multivariate PLS calibration. Its flags are
        // stored as the strings "true" and "false".
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    control = new DataControl(getApplicationContext());

                    DataScope scope = new DataScope();
                    scope.setPtos(String.valueOf(MAX));
                    scope.setSize(String.valueOf(roi));
                    scope.setLocal(local);
                    scope.setDate(date);
                    scope.setUnivar(String.valueOf(false));
                    scope.setCal(String.valueOf(true));
                    scope.setPls(String.valueOf(true));
                    scope.setVector(String.valueOf(false));

                    // The id returned for the new scope becomes the ref of every calibration row,
                    // which links the samples to their scope.
                    idRef = String.valueOf(control.addScopeId(scope));

                    // Adds one calibration row per slot, with a 1-based index and enabled set to
                    // "true".
                    for(int i=0; i<MAX; i++) {
                        DataCal calibration = new DataCal();
                        calibration.setR(data[0][i]);
                        calibration.setG(data[1][i]);
                        calibration.setB(data[2][i]);
                        calibration.setEnable(String.valueOf(true));
                        calibration.setConc(conc[i]);
                        calibration.setIndex(String.valueOf(i+1));
                        calibration.setRef(idRef);

                        control.addCal(calibration);

                        control.close();
                    }



                    // The final page gets the same parameters as this page plus idRef, so it can
                    // find the rows just stored.
                    Intent intent = new Intent(v.getContext(), MultiPlsCalibFinalPage.class);
                    intent.putExtra("pts", String.valueOf(MAX));
                    intent.putExtra("size", String.valueOf(roi));
                    intent.putExtra("auto", auto);
                    intent.putExtra("local", local);
                    intent.putExtra("date", date);
                    intent.putExtra("reader", reader);
                    intent.putExtra("idRef", idRef);
                    intent.putExtra("ctrl", 0);

                    startActivity(intent);
                } catch (Exception e) {
                    txtDebug.setText(e.getMessage());
                }
            }
        });

        btnCapture = (Button) findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty concentration blocks the capture and shows a toast instead.
                if (!txtConc.getText().toString().equals("")) {
                    // onCameraFrame is synchronized on this activity, so all three values copied
                    // here come from the same frame and not from two different frames.
                    synchronized (MultiPlsCalibCapture.this) {
                        // The cast truncates, so a mean of 127.8 is stored as "127".
                        data[0][count] = String.valueOf((int) redValue);
                        data[1][count] = String.valueOf((int) greenValue);
                        data[2][count] = String.valueOf((int) blueValue);
                        conc[count] = txtConc.getText().toString();
                        txtR.setText(String.format(Locale.US, "R: %.0f", redValue));
                        txtG.setText(String.format(Locale.US, "G: %.0f", greenValue));
                        txtB.setText(String.format(Locale.US, "B: %.0f", blueValue));
                        txtLastConc.setText("Conc.: " + conc[count]);
                        photoImage.setImageDrawable(getResources().getDrawable(R.drawable.empty));
                        // The swatch background shows the captured colour at full opacity.
                        photoImage.setBackgroundColor(Color.argb(255, (int) redValue, (int) greenValue, (int) blueValue));
                    }
                    count++;
                    // When the last slot is filled, capturing stops and Save and Send become
                    // enabled; otherwise the counter moves on to the next slot.
                    if (count == MAX) {
                        btnSave.setEnabled(true);
                        btnSend.setEnabled(true);
                        btnCapture.setEnabled(false);
                        txtCount.setText("-/-");
                        txtConc.setText("");
                    } else {
                        txtCount.setText((count + 1) + "/" + MAX);
                        txtConc.setText("");
                    }
                    // Lets the next tap on the swatch undo this capture.
                    reverse = true;
                } else MessageBox("Please inform sample concentration!");
            }
        });


        // The listener is registered here, but frames only start after mCallBack calls enableView
        // once OpenCV has loaded.
        mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.openCvView);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.setCvCameraViewListener(this);

        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An undo steps count back by one and clears only that slot's concentration. The
                // old colour values stay in data until the next capture overwrites them, and
                // reverse is cleared so a second tap does nothing.
                if (reverse) {
                    count--;
                    btnSave.setEnabled(false);
                    btnSend.setEnabled(false);
                    btnCapture.setEnabled(true);
                    conc[count] = "";
                    txtCount.setText((count + 1) + "/" + MAX);
                    txtConc.setText("");
                    reverse = false;
                    photoImage.setImageDrawable(getResources().getDrawable(R.drawable.ready));
                }
            }
        });

        // Tapping the camera area hides the soft keyboard left open by the concentration field.
        FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.frame1);
        mFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOpenCvCameraView.findFocus();
                hideSoftKeyboard(MultiPlsCalibCapture.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the OpenCV 3.4.0 runtime each time the activity resumes; onPause disables the
        // view, and the callback enables it again when loading succeeds.
        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_4_0, this, mCallBack);
    }

    /**
     * Any status other than SUCCESS is left to the base class, and the camera view stays disabled.
     */
    BaseLoaderCallback mCallBack = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    Log.i(TAG, "OpenCV loaded successfully");
                    mOpenCvCameraView.enableView();
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };


    double redValue = 0;
    double blueValue = 0;
    double greenValue = 0;

    @Override
    public synchronized Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // The rgba frame has four channels, so channels 0, 1 and 2 read below are red, green and
        // blue.
        src = inputFrame.rgba();
        Scalar color = new Scalar(255, 0, 0);


        // Places the square in the middle of the frame: with a 640x480 frame and roi 64 its
        // top-left corner is (288, 208).
        Rect rectCrop = new Rect((src.width() - roi) / 2, (src.height() - roi) / 2, roi, roi);

        // This Mat is a region view over src and not a copy, so it covers exactly the roi by roi
        // pixels.
        Mat img = new Mat(src, rectCrop);

        double calValue = 0;

        redValue = 0;
        greenValue = 0;
        blueValue = 0;

        List<Mat> images = new ArrayList<Mat>();
        images.add(img);

        // calcHist replaces this matrix on every call. Each pass reads one 256-bin channel
        // histogram into histValues.
        Mat hist = new Mat(256, 1, CvType.CV_16UC3);
        float histValues[] = new float[256];

        MatOfInt[] channels = new MatOfInt[]{new MatOfInt(0), new MatOfInt(1), new MatOfInt(2)};


        // mean intensity per channel from its 256-bin histogram
        for (int i = 0; i < 3; i++) {
            // 256 bins over the range [0, 256) give one bin per intensity, so bin j counts the
            // pixels whose value in this channel is j.
            Imgproc.calcHist(images, channels[i], new Mat(), hist, new MatOfInt(256), new MatOfFloat(0, 256));

            hist.get(0, 0, histValues);
            calValue = 0;

            // Adding up intensity times count gives the channel total, and dividing by the pixel
            // count gives the mean. For example, four pixels with values 10, 10, 20 and 40 add up
            // to 80, and 80 / 4 = 20.
            for (int j = 0; j < 256; j++) {

                calValue += (j * histValues[j]);

            }
            if (i == 0) {
                // roi * roi is the number of pixels in the crop, so this matches the number of
                // pixels the histogram counted.
                redValue = calValue / (roi * roi);

            } else if (i == 1) {
                greenValue = calValue / (roi * roi);
            } else {
                blueValue = calValue / (roi * roi);
            }
        }
        // The border is drawn only after sampling, because the crop shares pixels with src and
        // would otherwise pick up the drawn colour (255, 0, 0), which is red in RGBA.
        Imgproc.rectangle(src, rectCrop.tl(), rectCrop.br(), color, 3);
        return src;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // A placeholder only; the first onCameraFrame replaces src with the real frame.
        src = new Mat(width, height, CvType.CV_8UC4);
    }

    @Override
    public void onCameraViewStopped() {
    }


    /**
     * Shows a short toast with the given message.
     */
    void MessageBox(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true if any slot's concentration equals cc, using exact string equality.
     */
    private boolean checkConc(String cc) {
        boolean exist = false;
        for (int i = 0; i < conc.length; i++) {
            if (conc[i].equals(cc)) exist = true;
        }
        return exist;
    }

    /**
     * Turns the stack trace into text and posts it through HttpAsyncTask; any failure while doing
     * so is silently ignored.
     */
    private void send(Exception e) {
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);

            HttpAsyncTask task = new HttpAsyncTask();
            task.execute("https://calib-server.example/enviaInfo.php", "support@mail.example", "Camera erro",
                    writer.toString());
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        } catch (Exception ie) {

        }
    }

    /**
     * If nothing has focus, getCurrentFocus returns null, the following call throws, and the catch
     * turns that into a silent no-op.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first, then the calibration start page is opened as a new
        // activity.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MultiPlsCalibPage.class);
        startActivity(intent);
    }
}
