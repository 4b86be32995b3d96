/*
 * An Android activity that runs camera frames through OpenCV and measures the mean red, green and
 * blue intensity of a square region centred in each frame. While capture is toggled on, each frame
 * appends a timestamped sample of those three means to an in-memory list. The capture button flips
 * a flag that the camera thread reads. The save button writes the list to the database under a new
 * scope record and opens the final page. Frame work runs on the camera callback thread and hands
 * results to the UI thread through runOnUiThread, so the sample list and frame counter are only
 * changed on the UI thread. OpenCV is loaded in onResume, and the camera view is enabled only
 * after the loader reports success.
 */
package com.bravavik.videometrix.multivariate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataMult;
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
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class MultiSampCapture extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int CAMERA_REQUEST_CODE = 100;
    private CameraBridgeViewBase mOpenCvCameraView;
    Button btnCapture, btnSend, btnSave;
    TextView photoImage, txtR, txtG, txtB, txtDebug, txtCount, txtSample;
    final String TAG = "OCV";
    /**
     * Written by the capture button on the UI thread and read by onCameraFrame on the camera
     * thread. While true, every processed frame adds one sample and the save button stays
     * disabled.
     */
    boolean flag = false;
    /**
     * fps and roi are overwritten in onCreate from the intent extras. roi is the side length, in
     * pixels, of the square measured in each frame.
     */
    int angle = 0, count = 0, fps = 5, roi = 64;
    Mat src;
    Camera.Parameters param;
    String local, date, reader, idRef;
    List<Map<String, String>> lista;
    Boolean autoscale = true;
    Camera camera;
    /**
     * Date format pattern used by getCurrentTimeStamp, picked from Tool.pattern by a stored index.
     */
    String pattern = "";
    int timeDiv = 1;
    DataControl control;
    String[][] data;
    String[] nome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_samp_capture);

        // parseInt throws if the "fps" extra is missing or not numeric, and a value of 0 makes the
        // next line throw on division by zero.
        timeDiv = Integer.parseInt(getIntent().getStringExtra("fps"));
        // Integer division: an extra of "200" gives fps = 5, and "300" gives 3. The result is both
        // the column count read by the send button and the sleep in milliseconds between captured
        // frames.
        fps = 1000 / timeDiv;
        // roi must fit inside the camera frame in both directions, because onCameraFrame cuts a
        // roi by roi rectangle from the frame centre.
        roi = Integer.parseInt(getIntent().getStringExtra("size"));
        local = getIntent().getStringExtra("local");
        date = getIntent().getStringExtra("date");
        reader = getIntent().getStringExtra("reader");
        autoscale = getIntent().getBooleanExtra("auto", true);

        photoImage = (TextView) findViewById(R.id.imageView1);
        txtR = (TextView) findViewById(R.id.txtR);
        txtG = (TextView) findViewById(R.id.txtG);
        txtB = (TextView) findViewById(R.id.txtB);
        txtCount = (TextView) findViewById(R.id.txtCount);
        txtDebug = (TextView) findViewById(R.id.txtDebug);
        txtSample = (TextView) findViewById(R.id.txtSample);

        txtR.setText("");
        txtG.setText("");
        txtB.setText("");
        txtSample.setText("");
        txtCount.setText("");

        SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Defaults to index 2 of Tool.pattern when no format has been stored.
        int dt = prefs.getInt("dt", 2);
        pattern = Tool.pattern[dt];

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSend = (Button) findViewById(R.id.btnSend);

        // Save is enabled only when capture is switched off again (see the capture toggle), so
        // samples cannot be stored while they are still being added.
        btnSend.setEnabled(false);
        btnSave.setEnabled(false);

        lista = new ArrayList<>();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline the click does nothing and shows no message.
                if (Tool.isNetworkOnline(getApplicationContext())) {
                    SharedPreferences userPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    final String email = userPrefs.getString("email", "");

                    // Builds a tab-separated table: one header row of fps names, then 768 rows of
                    // fps values each, every line ending with a newline.
                    if (Tool.isEmailValid(email)) {
                        int i = 0, p;
                        String str = "";
                        // Cabeçalho do arquivo
                        for (i = 0; i < fps; i++) {
                            str += nome[i] + "\t";
                        }
                        str += "\n";

                        // Pontos do espectro
                        for (i = 0; i < 768; i++) {
                            for (p = 0; p < fps; p++) {
                                str += data[i][p] + "\t";
                            }
                            str += "\n";
                        }

                        try {
                            String infos = "RGB Histogram\n";
                            infos += "# Samples: " + fps + "\n";
                            infos += "Size: " + roi + "x" + roi + "\n";
                            infos += "Local: " + local + "\n";
                            infos += "Date: " + date + "\n";

                            // Envia por HTTP PHP
                            HttpAsyncTask enviaTask = new HttpAsyncTask() {
                                @Override
                                protected void onPostExecute(String reply) {
                                    if (reply.contains("Ok")) {
                                        txtDebug.setText("Email sent to " + email);
                                    } else {
                                        txtDebug.setText(reply);
                                    }
                                }
                            };
                            // Passes the destination, the table, the recipient, a subject line and
                            // the metadata text as task parameters, in that order.
                            enviaTask.execute("https://reports.example/enviaMulti.php",
                                    str, email, "Multivariate samples", infos);

                            // From here on the calling UI thread is allowed every operation,
                            // including disk and network access.
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);

                        } catch (Exception e) {
                            txtDebug.setText(e.getMessage());
                        }
                    } else {
                        txtDebug.setText("Please go to Settings and inform email account!");
                    }
                }
            }
        });

        // flag is still false here, so this keeps save disabled.
        btnSave.setEnabled(flag);

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // A new DataControl is opened on each click and closed once every row has been
                    // written.
                    control = new DataControl(getApplicationContext());

                    // -- insere dados gerais como data, local etc
                    DataScope scope = new DataScope();
                    // The scope's point count is the number of collected samples, and its boolean
                    // settings are stored as the strings "false".
                    scope.setPtos(String.valueOf(lista.size()));
                    scope.setSize(String.valueOf(roi));
                    scope.setLocal(local);
                    scope.setDate(date);
                    scope.setUnivar(String.valueOf(false));
                    scope.setCal(String.valueOf(false));
                    scope.setPls(String.valueOf(false));
                    scope.setVector(String.valueOf(false));

                    // The id returned for the new scope links each sample row to it and is passed
                    // on to the final page.
                    idRef = String.valueOf(control.addScopeId(scope));

                    // Insere as amostras capturadas
                    for (int i = 0; i < lista.size(); i++) {
                        DataMult mult = new DataMult();
                        mult.setName(lista.get(i).get("Time"));
                        mult.setR(lista.get(i).get("R"));
                        mult.setG(lista.get(i).get("G"));
                        mult.setB(lista.get(i).get("B"));
                        mult.setEnable(String.valueOf(true));
                        mult.setRef(idRef);
                        control.addMult(mult);
                    }

                    control.close();

                    Intent intent = new Intent(v.getContext(), MultiFinalPage.class);
                    intent.putExtra("ptos", String.valueOf(lista.size()));
                    intent.putExtra("size", String.valueOf(roi));
                    intent.putExtra("local", local);
                    intent.putExtra("date", date);
                    intent.putExtra("reader", reader);
                    intent.putExtra("idRef", idRef);
                    intent.putExtra("auto", autoscale);
                    // The "ctrl" value "0" is handed to MultiFinalPage together with the sample
                    // count, region size and metadata.
                    intent.putExtra("ctrl", "0");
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
                // onClick already runs on the UI thread, so runOnUiThread executes this body
                // immediately.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The list is never cleared, so a second capture session keeps appending
                        // to the samples from the first.
                        flag = !flag;
                        btnCapture.setText(flag ? "Capture OFF" : "Capture ON");
                        btnSave.setEnabled(!flag);
                        if (flag)
                            btnCapture.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                        else
                            btnCapture.getBackground().clearColorFilter();
                        btnCapture.setTextColor(flag ? Color.WHITE : Color.BLACK);
                    }
                });
            }
        });

        mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.openCvView);
        mOpenCvCameraView.setVisibility(CameraBridgeViewBase.VISIBLE);
        // Registers this activity so that onCameraViewStarted and onCameraFrame receive the view's
        // callbacks.
        mOpenCvCameraView.setCvCameraViewListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asynchronous load; the camera view is enabled later by mCallBack, and only on success.
        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_4_0, this, mCallBack);
    }

    BaseLoaderCallback mCallBack = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i(TAG, "OpenCV loaded successfully");
                    mOpenCvCameraView.enableView();
                }
                break;
                default: {
                    // Any status other than success goes to BaseLoaderCallback's default handling.
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    @Override
    public void onCameraViewStarted(int width, int height) {
        // Initial buffer only; onCameraFrame replaces src with each incoming frame.
        src = new Mat(width, height, CvType.CV_8UC4);
    }

    @Override
    public void onCameraViewStopped() {
    }

    /**
     * Rewritten on the camera thread for every frame.
     */
    double redValue = 0, blueValue = 0, greenValue = 0;
    float[] RedHistogram, BlueHistogram, GreenHistogram;

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // rgba() yields channels in R, G, B, A order, so histogram channels 0, 1 and 2 below are
        // red, green and blue.
        src = inputFrame.rgba();

        Scalar color = new Scalar(255, 0, 0);

        // Centres the square. For example, a 640x480 frame with roi 64 gives x = 288 and y = 208.
        // If roi is larger than the frame, the origin goes negative and building the submatrix
        // fails.
        int x = (src.width() - roi) / 2;
        int y = (src.height() - roi) / 2;
        Rect roiRect = new Rect(x, y, roi, roi);

        // roiMat is a view that shares src's pixels rather than a copy.
        Mat roiMat = new Mat(src, roiRect);

        redValue = 0;
        blueValue = 0;
        greenValue = 0;

        RedHistogram = new float[256];
        BlueHistogram = new float[256];
        GreenHistogram = new float[256];

        ArrayList<Mat> images = new ArrayList<>();
        images.add(roiMat);

        // One output buffer is reused across the three channels; each calcHist call overwrites it.
        Mat hist = new Mat(256, 1, CvType.CV_16UC3);

        // Número de pontos do histograma, 256 = 8 bits
        // 10=1024, 12=4096, 14=16384
        float[] arr = new float[256];

        // The upper bound 256 is exclusive, so 256 bins of width 1 are produced and bin idx counts
        // the pixels whose value is exactly idx.
        float[] range = {0, 256};
        MatOfFloat hist_range = new MatOfFloat(range);

        int[] hist_size = {256};
        MatOfInt histSize = new MatOfInt(hist_size);

        int chans = 3;

        MatOfInt[] chan = new MatOfInt[chans];
        for (int i = 0; i < chans; i++) {
            arr = new float[256];
            chan[i] = new MatOfInt(i);

            // The empty mask means every pixel of the region is counted.
            Imgproc.calcHist(images, chan[i], new Mat(), hist, histSize, hist_range);
            chan[i].release();

            // Copies the 256 bin counts into a fresh array, so each channel keeps its own
            // histogram.
            hist.get(0, 0, arr);

            // The sum of bin index times count is the total of all pixel values. Dividing by
            // roi*roi gives the mean from 0 to 255. For example, four pixels 10, 10, 20 and 40
            // give acm = 80 and a mean of 20.
            double acm = 0;
            for (int idx = 0; idx < 256; idx++) {
                acm += (double) (idx * arr[idx]);
            }

            if (i == 0) {
                redValue = acm / (roi * roi);
                RedHistogram = arr;
            } else if (i == 1) {
                greenValue = acm / (roi * roi);
                GreenHistogram = arr;
            } else {
                blueValue = acm / (roi * roi);
                BlueHistogram = arr;
            }
        }

        // The posted runnables read this frame's means, not the fields the next frame rewrites.
        final double red = redValue, green = greenValue, blue = blueValue;

        // Checked once per frame, so switching capture on takes effect from the next processed
        // frame.
        if (flag) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The keys Time, R, G and B are the ones the save button reads back.
                    Map<String, String> map = new HashMap<>();
                    map.put("Time", getCurrentTimeStamp());
                    map.put("R", String.valueOf(red));
                    map.put("G", String.valueOf(green));
                    map.put("B", String.valueOf(blue));

                    lista.add(map);
                    // count is cumulative since the activity was created and is not reset when
                    // capture is switched off.
                    txtCount.setText(String.valueOf(count + 1) + " Frames");
                    count++;
                }
            });
            // The camera thread waits one frame interval before the next frame is taken.
            try {
                Thread.sleep(fps);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        runOnUiThread(new Runnable() {
            public void run() {
                // %.0f rounds for the labels, while the swatch colour below truncates with an int
                // cast. The means always lie between 0 and 255, so both stay in colour range.
                txtR.setText(String.format(Locale.US, "R: %.0f", red));
                txtG.setText(String.format(Locale.US, "G: %.0f", green));
                txtB.setText(String.format(Locale.US, "B: %.0f", blue));
                photoImage.setBackgroundColor(Color.argb(255, (int) red, (int) green, (int) blue));
            }
        });

        // Drawn only after the means are computed, because roiMat shares src's pixels: the 3-pixel
        // red border reaches inside the region and would otherwise change the measured values.
        Imgproc.rectangle(src, roiRect.tl(), roiRect.br(), color, 3);

        // Frees the native memory of the per-frame matrices. src is not released because it is
        // returned for display.
        roiMat.release();
        hist.release();
        hist_range.release();
        histSize.release();
        return src;
    }

    public String getCurrentTimeStamp() {
        // A new formatter is built on each call, using the default locale and the stored pattern.
        SimpleDateFormat sdfDate = new SimpleDateFormat(pattern);
        Date now = new Date();
        return sdfDate.format(now);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera while paused; onResume enables it again through the loader callback.
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera focusedCamera) {
            // Acts on the camera field, which only start_camera assigns.
            camera.cancelAutoFocus();
        }
    };

    private boolean checkName(String name) {
        // Linear scan that keeps going after a match. It returns true if any entry equals name,
        // and throws if nome or one of its entries is null.
        boolean found = false;
        for (int i = 0; i < nome.length; i++) {
            if (nome[i].equals(name))
                found = true;
        }
        return found;
    }

    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null when no view has focus; the resulting exception is
            // caught, so nothing happens.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called: the sample page is started and this activity finishes.
        Intent intent = new Intent(getApplicationContext(), MultiSampPage.class);
        startActivity(intent);
        finish();
    }

    public Bitmap RotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        // Rotates about the origin; createBitmap with the matrix sizes the output to the rotated
        // bounds and filters the pixels.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    void MessageBox(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    void MessageLong(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public Bitmap CenterCrop(Bitmap bmp, int targetHeight, int targetWidth) {

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // The source is drawn at its own size, centred in the target. A 100x100 bitmap into a
        // 60x60 target gives offsets of -20, so only the centre 60x60 is kept. A smaller source
        // leaves an empty border instead.
        float dwi = (float) (targetWidth - width) / 2;
        float dhi = (float) (targetHeight - height) / 2;

        RectF rectf = new RectF(dwi, dhi, width + dwi, height + dhi);

        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, bmp.getConfig());
        Canvas canvas = new Canvas(output);

        canvas.drawBitmap(bmp, null, rectf, null);

        return output;
    }

    /**
     * Configures and starts the legacy Camera from stored preferences. Any failure, such as a
     * stored index beyond a supported-mode list, is caught and reported in a toast.
     */
    private void start_camera() {
        try {
            camera = Camera.open();

            param = camera.getParameters();
            param.setPreviewFormat(ImageFormat.NV21);
            SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
            List<String> focusModes;
            focusModes = param.getSupportedFocusModes();
            if (focusModes != null) {
                int valor = prefs.getInt("focus", 0);
                Log.d("C4M", "Focus:" + valor);
                // The stored value is an index into the device's supported focus modes.
                param.setFocusMode(focusModes.get(valor));
            }

            List<String> WBModes = param.getSupportedWhiteBalance();
            if (WBModes != null) {
                int valor = prefs.getInt("wb", 0);
                Log.d("C4M", "Focus:" + valor);
                param.setWhiteBalance(WBModes.get(valor));
            }
            // Exposure steps indexed by the stored preference; the default index 3 selects "0",
            // meaning no compensation.
            String[] exp = {"-6", "-4", "-2", "0", "+2", "+4", "+6"};

            int expo = prefs.getInt("exposure", 3);
            Log.d("C4M", "Exp:" + expo);
            param.setExposureCompensation(Integer.parseInt(exp[expo]));

            // Flash is configured only on devices that report a flash: 0 selects auto, 1 selects
            // torch and any other value selects off.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                int ft = prefs.getInt("flash", 2);
                if (ft == 0) {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                } else if (ft == 1) {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }

            int cam_w = prefs.getInt("camera_w", 640);
            int cam_h = prefs.getInt("camera_h", 480);
            param.setPictureSize(cam_w, cam_h);
            param.setPreviewSize(cam_w, cam_h);

            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // Maps display rotation to preview orientation. For example, ROTATION_0 gives 90 and
            // ROTATION_270 gives 180; unknown values fall back to 90.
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
            return;
        }

        try {
            // Started in a separate try block, so a configuration failure returns before the
            // preview is ever started.
            camera.startPreview();
        } catch (Exception e) {
            MessageBox("init_camera: " + e.getMessage() + ". Go to settings!");
            return;
        }
    }

    private void send(Exception e) {
        try {
            //extract error details in a string
            StringWriter errors = new StringWriter();
            // Captures the full stack trace as text so it can be sent as the message body.
            e.printStackTrace(new PrintWriter(errors));
            String errorStacktrace = errors.toString();

            // Envia por HTTP PHP
            HttpAsyncTask enviaTask = new HttpAsyncTask();
            // Posts the trace with a fixed recipient and subject. Any exception while sending is
            // caught, and the method returns silently.
            enviaTask.execute("https://reports.example/enviaInfo.php",
                    "support@reports.example", "Camera erro", errorStacktrace);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        } catch (Exception err) {
        }
    }
}
