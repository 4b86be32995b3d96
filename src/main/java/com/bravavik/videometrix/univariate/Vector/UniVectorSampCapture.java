/*
 * Shows the OpenCV camera preview and measures the average red, green and blue of a square region
 * in the frame's centre, using a 256-bin histogram per channel. onCreate reads the frame interval,
 * region size, place and date from the launching intent and wires the buttons. onResume loads
 * OpenCV asynchronously, and its callback enables the view so that onCameraFrame starts running
 * for each frame. While capture is toggled on, each frame adds one timestamped record to `lista`
 * through the UI thread. The save button writes these records as one scope plus its samples
 * through DataControl and opens the calibration page; the send button uploads a tab-separated
 * table built from `nome` and `data`.
 */
package com.bravavik.videometrix.univariate.Vector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataSamp;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.ProcessingColor;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.tools.VideoMetrix;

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
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class UniVectorSampCapture extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {

    private static final int MY_CAMERA_REQUEST_CODE = 100;
    final String TAG = "OCV";

    private CameraBridgeViewBase mOpenCvCameraView;

    TextView photoImage;
    TextView txtR, txtG, txtB, txtCount, txtSample, txtDebug;
    Button btnCapture, btnSave, btnSend;
    float[] RedHistogram, GreenHistogram, BlueHistogram;
    Mat src;
    /**
     * True while capture is on. Only the UI thread toggles it, and onCameraFrame reads it on the
     * camera thread.
     */
    boolean flag = false;
    int count = 0;
    /**
     * fps is really the pause in milliseconds between captured frames (1000 / timeDiv, set in
     * onCreate), and the send button also uses it as the column count. roi is the side in pixels
     * of the sampled square.
     */
    int fps = 5, roi = 64;
    String pattern = "";
    String local, date;
    String[][] data;
    String[] nome;
    private static final int CAMERA_REQUEST_CODE = 100;
    Camera camera;
    Camera.Parameters param;
    /**
     * Captures per second, read from the "fps" extra; for example 5 gives fps = 200 ms.
     */
    int timeDiv = 1;
    DataControl control;
    String idRefSamp;
    /**
     * One map per captured frame, keyed Time, R, G, B, H, S, V, L and I; it is only appended to on
     * the UI thread.
     */
    List<Map<String, String>> lista;

    /**
     * On SUCCESS, enabling the view starts frame delivery to onCameraFrame; every other status
     * goes to the base class.
     */
    BaseLoaderCallback mCallBack = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case BaseLoaderCallback.SUCCESS:
                    Log.i(TAG, "OpenCV loaded successfully");
                    mOpenCvCameraView.enableView();
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };
    /**
     * Channel means of the most recent frame, rewritten by each call to onCameraFrame.
     */
    double redValue = 0;
    double blueValue = 0;
    double greenValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uni_samp_capture);

        // parseInt throws if the extra is missing or not numeric, and "0" would make 1000 /
        // timeDiv throw ArithmeticException. For example "4" gives a 250 ms pause.
        timeDiv = Integer.parseInt(getIntent().getStringExtra("fps"));
        fps = 1000 / timeDiv;
        // The Rect in onCameraFrame needs roi to be no larger than the frame's width and height.
        roi = Integer.parseInt(getIntent().getStringExtra("size"));
        local = getIntent().getStringExtra("local");
        date = getIntent().getStringExtra("date");

        photoImage = findViewById(R.id.imageView1);
        txtR = findViewById(R.id.txtR);
        txtG = findViewById(R.id.txtG);
        txtB = findViewById(R.id.txtB);
        txtCount = findViewById(R.id.txtCount);
        txtSample = findViewById(R.id.txtSample);
        txtDebug = findViewById(R.id.txtDebug);

        txtR.setText("");
        txtG.setText("");
        txtB.setText("");
        txtCount.setText("");

        SharedPreferences sharedpreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The date pattern is picked by the stored "dt" index, 2 by default, and
        // getCurrentTimeStamp uses it for record names.
        pattern = Tool.pattern[sharedpreferences.getInt("dt", 2)];

        btnSave = findViewById(R.id.btnSave);
        btnSend = findViewById(R.id.btnSend);
        // Capture toggling re-enables save once capture is switched off.
        btnSend.setEnabled(false);
        btnSave.setEnabled(false);

        lista = new ArrayList<Map<String, String>>();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When offline the click does nothing and shows no message.
                if (Tool.isNetworkOnline(getApplicationContext())) {

                    SharedPreferences sharedpref2 = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

                    String mail = sharedpref2.getString("email", "");

                    if (!Tool.isEmailValid(mail)) {

                        txtDebug.setText("Please go to Settings and inform email account!");

                    } else {

                        String buffer = "";

                        // The header row holds the first fps entries of nome, and the 768 rows
                        // below hold fps tab-separated cells each.
                        for (int c = 0; c < fps; c++) {
                            buffer = buffer + nome[c] + "\t";
                        }

                        buffer += "\n";

                        for (int l = 0; l < 768; l++) {

                            for (int c = 0; c < fps; c++) {
                                buffer += data[l][c] + "\t";
                            }

                            buffer += "\n";
                        }

                        try {

                            // A plain-text description of the sample set is passed to the task
                            // along with the table.
                            String info = "RGB Histogram\n";
                            info += "# Samples: " + fps + "\n";
                            info += "Size: " + roi + "x" + roi + "\n";
                            info += "Local: " + local + "\n";
                            info += "Date: " + date + "\n";

                            // The upload runs in the task, and its reply comes back on the UI
                            // thread when it ends. A reply containing "Ok" counts as sent; any
                            // other reply text is shown as is.
                            HttpAsyncTask task = new HttpAsyncTask() {
                                @Override
                                protected void onPostExecute(String reply) {
                                    if (reply.contains("Ok")) {
                                        txtDebug.setText("Email sent to " + mail);
                                    } else txtDebug.setText(reply);
                                }
                            };

                            // Arguments go to the task positionally as URL, table, recipient,
                            // subject and description.
                            task.execute("https://upload.example/enviaMulti.php", buffer, mail, "Univariate samples", info);

                            // This policy is set only after execute, so it relaxes checks for
                            // later work on the UI thread, not for this call.
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                        } catch (Exception e1) {
                            txtDebug.setText(e1.getMessage());
                        }
                    }
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The scope records the settings: ptos holds timeDiv, univar and vector are true,
                // and cal and pls are false.
                DataScope obj = new DataScope();
                obj.setPtos(String.valueOf(timeDiv));
                obj.setSize(String.valueOf(roi));
                obj.setLocal(local);
                obj.setDate(date);
                obj.setUnivar(String.valueOf(true));
                obj.setCal(String.valueOf(false));
                obj.setPls(String.valueOf(false));
                obj.setVector(String.valueOf(true));

                // Criando um banco de dados...
                control = new DataControl(getApplicationContext());
                // addScopeId returns the new scope's id, and each sample stores it with setRef as
                // the link back.
                idRefSamp = String.valueOf(control.addScopeId(obj));

                DataSamp objAmostra;

                for (int c = 0; c < lista.size(); c++) {

                    objAmostra = new DataSamp();

                    objAmostra.setName(lista.get(c).get("Time"));
                    objAmostra.setR(lista.get(c).get("R"));
                    objAmostra.setG(lista.get(c).get("G"));
                    objAmostra.setB(lista.get(c).get("B"));
                    objAmostra.setEnable(String.valueOf(true));
                    objAmostra.setRef(idRefSamp);

                    control.addSamp(objAmostra);

                }

                control.close();

                // devemos guardar o id da amostra
                VideoMetrix s = (VideoMetrix) getApplicationContext();
                // The id goes into the application object so the next page can find the saved
                // scope; the cast requires the application class to be VideoMetrix.
                s.setSamp(idRefSamp);

                Intent intentS = new Intent(view.getContext(), UniVectorSampCalibPage.class);
                startActivity(intentS);
            }
        });

        btnCapture = findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Click handlers already run on the UI thread, so this runnable runs right away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        flag = !flag;
                        btnCapture.setText(flag ? "Capture OFF" : "Capture ON");

                        // Save is only available while capture is off.
                        btnSave.setEnabled(!flag);

                        if (flag)
                            btnCapture.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
                        else
                            btnCapture.getBackground().clearColorFilter();

                        btnCapture.setTextColor(flag ? Color.WHITE : Color.BLACK);

                    }
                });
            }
        });

        mOpenCvCameraView = findViewById(R.id.openCvView);

        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.setCvCameraViewListener(this);

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_4_0, this, mCallBack);
    }

    /**
     * Runs on the camera thread for each frame and returns the frame with the region outlined. It
     * measures the channel means, and while capture is on it queues a record and sleeps.
     */
    @Override
    public Mat onCameraFrame(final CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

        // Get input
        src = inputFrame.rgba();

        // Rectangle drawn
        Scalar color = new Scalar(0xFF, 0x00, 0x00);

        // Find center
        int x = (src.width() - roi) / 2;
        // Centring example: a 640x480 frame with roi 64 gives x = 288 and y = 208.
        int y = (src.height() - roi) / 2;

        // Rectangle coords
        Rect rectCrop = new Rect(x, y, roi, roi);
        // The submatrix shares src's pixel data, so nothing is copied.
        Mat croppedRef = new Mat(src, rectCrop);

        // Reset value
        redValue = 0;
        greenValue = 0;
        blueValue = 0;

        RedHistogram = new float[256];
        GreenHistogram = new float[256];
        BlueHistogram = new float[256];

        ArrayList<Mat> input = new ArrayList<>();
        input.add(croppedRef);

        // calcHist reallocates output as a 256x1 float histogram, which is why output.get can fill
        // a float array with bin counts.
        Mat output = new Mat(256, 1, CvType.CV_16UC3);
        float[] output2 = new float[256];

        final MatOfInt[] channels = {new MatOfInt(0), new MatOfInt(1), new MatOfInt(2)};
        Mat mask = new Mat();
        MatOfInt histSize = new MatOfInt(256);
        // The upper bound 256 is exclusive, so each of the 256 bins holds exactly one intensity, 0
        // to 255.
        MatOfFloat ranges = new MatOfFloat(0, 256);

        for (int channel = 0; channel < 3; channel++) {
            output2 = new float[256];
            Imgproc.calcHist(input, channels[channel], mask, output, histSize, ranges);
            output.get(0, 0, output2);
            double soma = 0;

            // The mean is the sum of intensity times count divided by the pixel count. With roi 64
            // there are 4096 pixels; if all have red 200, soma = 819200 and the mean is 200.
            for (int c = 0; c < 256; c++)
                soma += c * output2[c];

            // Channel 0 is red because the frame is RGBA.
            if (channel == 0) {
                redValue = soma / (roi * roi);
                RedHistogram = output2;
            } else if (channel == 1) {
                greenValue = soma / (roi * roi);
                GreenHistogram = output2;
            } else {
                blueValue = soma / (roi * roi);
                BlueHistogram = output2;
            }
        }
        // The runnables below read this frame's means, not the fields the next frame rewrites.
        final double red = redValue, green = greenValue, blue = blueValue;

        // While capturing, sleeping fps ms on the camera thread throttles records; at 200 ms there
        // are at most five records a second, fewer once processing time is added.
        if (flag) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ProcessingColor rgbColor = ProcessingColor.FromRgb(red, green, blue);

                    double h = rgbColor.H;
                    double s = rgbColor.S;
                    double v = rgbColor.V;
                    double l = rgbColor.L;
                    double i = rgbColor.I;

                    Map<String, String> map1 = new HashMap<String, String>();

                    map1.put("Time", getCurrentTimeStamp());
                    map1.put("R", String.valueOf(red));
                    map1.put("G", String.valueOf(green));
                    map1.put("B", String.valueOf(blue));
                    map1.put("H", String.valueOf(h));
                    map1.put("S", String.valueOf(s));
                    map1.put("V", String.valueOf(v));
                    map1.put("L", String.valueOf(l));
                    map1.put("I", String.valueOf(i));

                    lista.add(map1);

                    // count rises only with records, so the label matches lista's size.
                    txtCount.setText(String.valueOf(count + 1) + " Frames");

                    count++;
                }
            });

            try {
                Thread.sleep(fps);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                txtR.setText(String.format(Locale.US, "R: %.0f", red));
                txtG.setText(String.format(Locale.US, "G: %.0f", green));
                txtB.setText(String.format(Locale.US, "B: %.0f", blue));

                // The swatch shows the means truncated to whole numbers.
                photoImage.setBackgroundColor(Color.argb(255, (int) red, (int) green, (int) blue));
            }
        });

        // The outline is drawn after the histograms because croppedRef shares these pixels, and
        // the border 3 pixels thick would otherwise enter the measurement.
        Imgproc.rectangle(src, rectCrop.tl(), rectCrop.br(), color, 3);

        // Only src goes back to the camera; the native matrices made for this frame are freed.
        croppedRef.release();
        output.release();
        mask.release();
        histSize.release();
        ranges.release();
        for (MatOfInt c : channels)
            c.release();

        return src;
    }

    public String getCurrentTimeStamp() {


        // A new formatter is built on each call using the pattern chosen in onCreate.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date());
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
        // onCameraFrame replaces this matrix with the frame's rgba() on each frame.
        src = new Mat(width, height, CvType.CV_8UC4);
    }

    @Override
    public void onCameraViewStopped() {
    }

    void loadData() {
    }

    /**
     * Returns true if any entry of nome equals value; the loop keeps going after a match, and nome
     * must be non-null.
     */
    private boolean checkName(String value) {

        boolean result = false;

        for (int c = 0; c < nome.length; c++) {

            if (nome[c].equals(value)) result = true;
        }

        return result;
    }

    /**
     * Opens UniVectorSampPage and finishes this activity, so back does not return to it.
     */
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), UniVectorSampPage.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns a copy rotated by angle degrees around the origin of the full source bitmap, with
     * filtering on.
     */
    public Bitmap RotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    void MessageBox(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    void MessageLong(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // callback methods for different events of camera
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            // Cancels the focus run on the camera field once it reports, whether or not it
            // succeeded.
            camera.cancelAutoFocus();

            if (success) {
                UniVectorSampCapture.this.getResources().getDrawable(R.drawable.roi_ok);
            }
        }
    };

    /**
     * Formats the exception's stack trace as text and posts it through HttpAsyncTask; any failure
     * while doing so is swallowed.
     */
    private void send(Exception e) {

        String stacktrace = "";

        try {

            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            stacktrace = errors.toString();

            HttpAsyncTask task = new HttpAsyncTask();

            task.execute("https://upload.example/enviaInfo.php", "dev@mail.example", "Camera erro", stacktrace);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        } catch (Exception f) {

        }

    }
}
