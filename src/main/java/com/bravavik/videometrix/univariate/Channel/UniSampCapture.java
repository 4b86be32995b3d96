/*
 * Runs a camera screen that measures the mean red, green and blue of a square region at the center
 * of each OpenCV preview frame and, while capture is on, records those means with a timestamp and
 * derived hue, saturation, value, lightness and intensity into an in-memory list. onCreate reads
 * the sample interval, region size, place and date from the launching intent and wires the
 * Capture, Save and Send buttons. OpenCV is initialised in onResume, and its callback enables the
 * camera view. onCameraFrame then runs on the camera thread for each frame and passes results to
 * the UI thread through runOnUiThread. The capture flag is written on the UI thread and read on
 * the camera thread, while the list and counter are touched only on the UI thread.
 */
package com.bravavik.videometrix.univariate.Channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Surface;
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
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * The activity is itself the camera view's listener, so the view calls onCameraViewStarted,
 * onCameraFrame and onCameraViewStopped on it.
 */
public class UniSampCapture extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {
    //<editor-fold defaultstate="collapsed" desc="Private statement">
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int CAMERA_REQUEST_CODE = 100;
    final String TAG = "OCV";

    Button btnSave, btnSend, btnCapture;
    TextView photoImage, txtR, txtG, txtB, txtSample, txtCount, txtDebug;
    Camera.Parameters param;

    /**
     * True while capture is on; it decides in onCameraFrame whether a frame is recorded.
     */
    boolean flag = false;
    int angle = 0;
    Mat src;
    Camera camera;
    /**
     * Number of recorded frames, shown in the counter label; it only grows.
     */
    int count = 0;
    /**
     * Holds the pause in milliseconds between recorded frames, set in onCreate to 1000 / timeDiv;
     * 5 applies only until then.
     */
    int fps = 5;
    /**
     * Side in pixels of the square sampling region, from the "size" extra.
     */
    int roi = 64;
    String pattern = "", date, local;
    /**
     * Raw value of the "fps" extra; Save stores it as the scope's ptos.
     */
    int timeDiv = 1;

    /**
     * One map per recorded frame with keys Time, R, G, B, H, S, V, L and I, appended on the UI
     * thread and read by Save.
     */
    List<Map<String, String>> lista;
    String[] nome;
    String[][] data;
    DataControl control;
    String idRefSamp;

    // OpenCV library loading.
    BaseLoaderCallback mCallBack = new BaseLoaderCallback(this) {
        // Only SUCCESS enables the camera view; any other status is left to the base class
        // handling.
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

    private CameraBridgeViewBase mOpenCvCameraView;
    /**
     * Means of the most recently processed frame, rewritten on every frame.
     */
    double redValue = 0, blueValue = 0, greenValue = 0;

    Bitmap bmap, aux;
    float[] RedHistogram, GreenHistogram, BlueHistogram;
    //</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_samp_capture);

        // Both extras must hold decimal integers, or parseInt throws and creation fails, and a
        // "fps" of 0 makes the division throw ArithmeticException. With "fps" = 5, fps becomes
        // 1000 / 5 = 200 ms, so capture records at most five frames per second.
        timeDiv = Integer.parseInt(getIntent().getStringExtra("fps"));
        fps = 1000 / timeDiv;
        roi = Integer.parseInt(getIntent().getStringExtra("size"));
        local = getIntent().getStringExtra("local");
        date = getIntent().getStringExtra("date");

        photoImage = (TextView) findViewById(R.id.imageView1);
        txtR = (TextView) findViewById(R.id.txtR);
        txtG = (TextView) findViewById(R.id.txtG);
        txtB = (TextView) findViewById(R.id.txtB);
        txtCount = (TextView) findViewById(R.id.txtCount);
        txtSample = (TextView) findViewById(R.id.txtSample);
        txtDebug = (TextView) findViewById(R.id.txtDebug);

        txtR.setText("");
        txtG.setText("");
        txtB.setText("");
        txtSample.setText("");
        txtCount.setText("");

        SharedPreferences sharedPref = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Preference "dt", default 2, indexes Tool.pattern; the result is the timestamp format
        // used by getCurrentTimeStamp.
        pattern = Tool.pattern[(sharedPref.getInt("dt", 2))];

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setEnabled(false);
        // Save is enabled only by the Capture toggle, when capture goes off.
        btnSave.setEnabled(false);

        lista = new ArrayList<>();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //=== SEND FRAMES TO SERVER AND SEND TO EMAIL
                if (!Tool.isNetworkOnline(getApplicationContext()))
                    return;

                SharedPreferences sharedPref = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                String emailAccount = sharedPref.getString("email", "");
                // An empty or invalid stored address stops the send with a prompt.
                if (!Tool.isEmailValid(emailAccount)) {
                    txtDebug.setText("Please go to Settings and inform email account!");
                    return;
                }
                // Builds a tab-separated table: a header row of fps names, then 768 rows of fps
                // values, each cell followed by a tab and each row by a newline.
                String Csv = "";
                for (int j = 0; j < fps; j++) {
                    Csv += nome[j] + "\t";
                }
                Csv += "\n";
                for (int i = 0; i < 768; i++) {
                    for (int j = 0; j < fps; j++) {
                        Csv += data[i][j] + "\t";
                    }
                    Csv += "\n";
                }

                try {
                    // A second text block describing the run, passed as the last argument of the
                    // request.
                    String aux = "RGB Histogram\n";
                    aux += "# Samples: " + fps + "\n";
                    aux += "Size: " + roi + "x" + roi + "\n";
                    aux += "Local: " + local + "\n";
                    aux += "Date: " + date + "\n";
                    // The task's reply is shown on the UI thread when it ends.
                    HttpAsyncTask http = new HttpAsyncTask() {
                        // Any reply that contains "Ok" anywhere counts as success; anything else
                        // is shown as it is.
                        @Override
                        protected void onPostExecute(String reply) {
                            if (reply.contains("Ok"))
                                txtDebug.setText("Email sent to " + emailAccount);
                            else
                                txtDebug.setText(reply);
                        }
                    };
                    // execute returns at once; the reply arrives later in onPostExecute above.
                    http.execute("https://mail-relay.example/enviaMulti.php", Csv, emailAccount, "Univariate samples", aux);
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                } catch (Exception e) {
                    txtDebug.setText(e.getMessage());
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each press calls addScopeId again and adds every list entry again under the id
                // it returns.
                DataScope scp = new DataScope();
                scp.setPtos(String.valueOf(timeDiv));
                scp.setSize(String.valueOf(roi));
                scp.setLocal(local);
                scp.setDate(date);
                // Marks the scope as univariate with the other mode flags false; ptos gets
                // timeDiv, not the millisecond pause.
                scp.setUnivar(String.valueOf(true));
                scp.setCal(String.valueOf(false));
                scp.setPls(String.valueOf(false));
                scp.setVector(String.valueOf(false));

                control = new DataControl(getApplicationContext());
                idRefSamp = String.valueOf(control.addScopeId(scp));
                for (int i = 0; i < lista.size(); i++) {
                    DataSamp dado = new DataSamp();
                    dado.setName(lista.get(i).get("Time"));
                    dado.setR(lista.get(i).get("R"));
                    dado.setG(lista.get(i).get("G"));
                    dado.setB(lista.get(i).get("B"));
                    dado.setEnable(String.valueOf(true));
                    dado.setRef(idRefSamp);
                    control.addSamp(dado);
                }
                control.close();
                ((VideoMetrix) getApplicationContext()).setSamp(String.valueOf(idRefSamp));
                Intent intent = new Intent(v.getContext(), UniSampCalibPage.class);
                startActivity(intent);
            }
        });

        btnCapture = (Button) findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick already runs on the UI thread, so runOnUiThread runs this body at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flag = !flag;
                        btnCapture.setText(flag ? "Capture OFF" : "Capture ON");
                        // Save is usable only while capture is off, so the list is not saved while
                        // frames are still being appended.
                        btnSave.setEnabled(!flag);
                        if (flag) {
                            btnCapture.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                        } else {
                            btnCapture.getBackground().clearColorFilter();

                        }
                        btnCapture.setTextColor(flag ? Color.WHITE : Color.BLACK);
                    }
                });
            }
        });

        // The view gets this activity as listener but stays idle until the loader callback calls
        // enableView.
        mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.openCvView);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.setCvCameraViewListener(this);
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume because onPause disables the view; the callback enables it again.
        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_4_0, this, mCallBack);
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // Placeholder only; onCameraFrame replaces src with each frame's matrix.
        src = new Mat(width, height, CvType.CV_8UC4);
    }

    @Override
    public void onCameraViewStopped() {

    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // rgba() gives a four-channel frame, so channels 0, 1 and 2 below are red, green and blue.
        src = inputFrame.rgba();

        // Define RED color
        Scalar color = new Scalar(255, 0, 0);

        // Define ROI to get the samples
        Rect rectCrop = new Rect((src.width() - roi) / 2, (src.height() - roi) / 2, roi, roi);

        // The region is centered: in a 640x480 frame with roi 64 it starts at x = (640 - 64) / 2 =
        // 288 and y = (480 - 64) / 2 = 208. r is a view into src that shares its pixels, so
        // nothing is copied.
        Mat r = new Mat(src, rectCrop);
        //Processing to get average of RGB values and histograms (from OpenCV Imgproc)

        redValue = 0.0;
        greenValue = 0.0;
        blueValue = 0.0;
        // Fresh arrays each frame; the loop below replaces them with the computed histograms.
        RedHistogram = new float[256];
        GreenHistogram = new float[256];
        BlueHistogram = new float[256];

        List<Mat> bgr_planes = new ArrayList<Mat>();
        // calcHist takes a list of images; here it holds only the region.
        bgr_planes.add(r);

        // Matrix to calc histogram
        Mat hist = new Mat(256, 1, CvType.CV_16UC3);
        float[] aux = new float[256];

        // Calc histogram to 3 channels (RGB)
        MatOfInt rRGB = new MatOfInt(0);
        MatOfInt gRGB = new MatOfInt(1);
        MatOfInt bRGB = new MatOfInt(2);
        MatOfInt[] rgb = {rRGB, gRGB, bRGB};
        Mat mask = new Mat();
        MatOfInt histSize = new MatOfInt(256);
        // 256 bins over [0, 256) give one bin per intensity value.
        MatOfFloat ranges = new MatOfFloat(0, 256);
        for (int i = 0; i < 3; i++) {
            aux = new float[256];
            // Counts channel i of the region into hist, which is reused, so each call overwrites
            // the previous channel's bins.
            Imgproc.calcHist(bgr_planes, rgb[i], mask, hist, histSize, ranges);
            // Copies the 256 bin counts into aux, a new array each pass, so each histogram field
            // keeps its own data.
            hist.get(0, 0, aux);
            double sum = 0.0;
            for (int j = 0; j < 256; j++) {
                // The mean is the sum of value times count over the pixel count: if every pixel of
                // a 64x64 region had red 100, aux[100] = 4096, sum = 409600, and 409600 / 4096 =
                // 100.
                sum += j * aux[j];
            }
            if (i == 0) {
                // roi * roi equals the total of all counts, since the empty mask lets every region
                // pixel in.
                redValue = sum / (roi * roi);
                RedHistogram = aux;
            } else if (i == 1) {
                greenValue = sum / (roi * roi);
                GreenHistogram = aux;
            } else {
                blueValue = sum / (roi * roi);
                BlueHistogram = aux;
            }
        }

        // The runnables below read this frame's means, copied here, since the fields are
        // rewritten by the next frame before they run.
        final double red = redValue, green = greenValue, blue = blueValue;
        // The UI thread may change flag between frames; each frame reads it once here.
        if (flag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Calculate HSL and HSV
                    ProcessingColor p = ProcessingColor.FromRgb(red, green, blue);
                    double hue = p.H, saturation = p.S, value = p.V, lightness = p.L, intensity = p.I;

                    Map<String, String> hm = new HashMap<>();
                    // The timestamp is taken when the runnable runs on the UI thread, not when the
                    // frame arrived.
                    hm.put("Time", getCurrentTimeStamp());
                    hm.put("R", String.valueOf(red));
                    hm.put("G", String.valueOf(green));
                    hm.put("B", String.valueOf(blue));
                    hm.put("H", String.valueOf(hue));
                    hm.put("S", String.valueOf(saturation));
                    hm.put("V", String.valueOf(value));
                    hm.put("L", String.valueOf(lightness));
                    hm.put("I", String.valueOf(intensity));

                    lista.add(hm);

                    // The label shows count + 1 because count is incremented just after it.
                    txtCount.setText(String.valueOf(count + 1) + " Frames");
                    count++;

                }
            });
            // The pause between recorded frames is taken on the camera thread.
            try {
                // Blocks the camera thread for fps ms, so no further frame is processed in that
                // time; this spacing applies only while capture is on.
                Thread.sleep(fps);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // These label updates and the border drawn next both come after the statistics. The border
        // lands on the region's edges, which r shares with src, so drawing it earlier would put
        // its red pixels into the means.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values are rounded to whole numbers; Locale.US keeps the formatting independent
                // of the device locale.
                txtR.setText(String.format(Locale.US, "R: %.0f", red));
                txtG.setText(String.format(Locale.US, "G: %.0f", green));
                txtB.setText(String.format(Locale.US, "B: %.0f", blue));
                // The casts truncate, e.g. 100.9 becomes 100, and the patch shows the region's
                // mean color.
                photoImage.setBackgroundColor(Color.argb(255, (int) red, (int) green, (int) blue));
            }
        });

        // Draw a rectangle to show the Addressing Region
        Imgproc.rectangle(src, rectCrop.tl(), rectCrop.br(), color, 3);

        // The Mats made for this frame are released; src is returned and stays.
        r.release();
        hist.release();
        rRGB.release();
        gRGB.release();
        bRGB.release();
        mask.release();
        histSize.release();
        ranges.release();

        // Return Matrix from frame video
        return src;
    }

    /**
     * Returns true if any entry of nome equals s, comparing with equals, so entries must be
     * non-null. It scans every entry without stopping early.
     */
    private boolean checkName(String s) {
        boolean flag = false;
        for (int i = 0; i < nome.length; i++) {
            if (nome[i].equals(s))
                flag = true;
        }
        return flag;
    }

    void loadData() {
    }


    /**
     * Builds a new formatter on each call with the default locale and the pattern chosen in
     * onCreate; before onCreate, pattern is "".
     */
    public String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        String currentTimeStamp = dateFormat.format(new Date()); // Find todays date
        return currentTimeStamp;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disabling stops frame delivery; onResume and the loader callback turn it back on.
        if (mOpenCvCameraView != null) {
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
    public void onBackPressed() {
        // Back opens UniSampPage as a new activity and finishes this one.
        Intent intent = new Intent(getApplicationContext(), UniSampPage.class);
        startActivity(intent);
        finish();
    }

    /**
     * Rotates by angle degrees and returns a new bitmap sized to the rotated bounds, so 90 degrees
     * turns 640x480 into 480x640; true enables filtering.
     */
    public Bitmap RotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // recreate the new Bitmap
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    void MessageBox(String s) {
        Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Draws src at its own size centered in a dstWidth x dstHeight bitmap. For 800x600 into
     * 640x480, left = -80 and top = -60, so 80 pixels are cut from each side and 60 from top and
     * bottom. A smaller src leaves the margins undrawn.
     */
    public Bitmap CenterCrop(Bitmap src, int dstHeight, int dstWidth) {
        int width = src.getWidth();
        int height = src.getHeight();

        int left = (dstWidth - width) / 2;
        int top = (dstHeight - height) / 2;
        int right = width + left;
        int bottom = height + top;

        RectF targetRect = new RectF(left, top, right, bottom);
        Bitmap dstBmp = Bitmap.createBitmap(dstWidth, dstHeight, src.getConfig());
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(src, null, targetRect, null);
        return dstBmp;
    }

    /**
     * Opens the default camera, sets exposure, focus, white balance, flash, sizes and orientation,
     * and applies them together in setParameters. Any failure is caught and only shown as a toast.
     */
    private void start_camera() {
        try {
            camera = Camera.open();
            param = camera.getParameters();

            int maxExposure = param.getMaxExposureCompensation();
            int minExposure = param.getMinExposureCompensation();
            // Midpoint of the supported range with integer division: min -12 and max 12 give 0,
            // while min -3 and max 2 give -1 / 2 = 0.
            param.setExposureCompensation((maxExposure + minExposure) / 2);

            List<String> FocusModes = param.getSupportedFocusModes();
            if (FocusModes != null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                param.setFocusMode(param.FOCUS_MODE_FIXED);
            }

            List<String> Balance = param.getSupportedWhiteBalance();
            if (Balance != null && Balance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                param.setWhiteBalance(param.WHITE_BALANCE_AUTO);
            }

            SharedPreferences sharedPref = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            // Flash mode is set only when the device reports a flash. Preference 0 is auto, 1 is
            // torch, and anything else, including the default 2, is off.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                int flash = sharedPref.getInt("flash", 2);
                if (flash == 0)
                    param.setFlashMode(param.FLASH_MODE_AUTO);
                else if (flash == 1)
                    param.setFlashMode(param.FLASH_MODE_TORCH);
                else
                    param.setFlashMode(param.FLASH_MODE_OFF);
            }

            // Sizes come from preferences, default 640x480. An unsupported size makes
            // setParameters throw, which ends in the toast below.
            int camera_w = sharedPref.getInt("camera_w", 640);
            int camera_h = sharedPref.getInt("camera_h", 480);
            param.setPictureSize(camera_w, camera_h);
            param.setPreviewSize(camera_w, camera_h);

            int rotation = getWindowManager().getDefaultDisplay()
                    .getRotation();

            // Maps the display rotation to a preview orientation: portrait (0) gives 90, landscape
            // (90) gives 0, 180 gives 270 and 270 gives 180.
            switch (rotation) {
                case Surface.ROTATION_0:
                    angle = 90;
                    break;
                case Surface.ROTATION_90:
                    angle = 0;
                    break;
                case Surface.ROTATION_180:
                    angle = 270;
                    break;
                case Surface.ROTATION_270:
                    angle = 180;
                    break;
                default:
                    angle = 90;
                    break;
            }

            camera.setDisplayOrientation(angle);

            camera.setParameters(param);

        } catch (Exception e) {
            MessageBox("init_camera: " + e.getMessage() + ". Go to settings!");
        }
    }

    //Parar a câmera
    private void stop_camera() {
        // Needs camera to have been opened by start_camera; stopPreview comes before release.
        camera.stopPreview();
        camera.release();
    }

    /**
     * Sends the stack trace of e as the message body; any failure while sending is swallowed
     * without notice.
     */
    private void send(Exception e) {
        try {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));

            String body = errors.toString();
            String subject = "Camera erro";

            HttpAsyncTask http = new HttpAsyncTask();
            http.execute("https://mail-relay.example/enviaInfo.php", "developer@mail-relay.example", subject, body);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        } catch (Exception er) {
        }
    }

    // Cancels autofocus once a focus pass completes
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera c) {
            // Acts on the camera field, not on the c argument, so camera must already be set.
            camera.cancelAutoFocus();
        }
    };

    /**
     * Same as MessageBox but with the long toast duration.
     */
    void MessageLong(String s) {
        Toast toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
        toast.show();
    }
}
