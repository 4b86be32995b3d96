/*
 * Runs a camera screen that collects a fixed number of colour calibration samples, each a
 * concentration typed by the user and the mean red, green and blue of a centred square of the live
 * image. The camera callback computes the three means for every frame into shared fields, and the
 * capture button copies the latest means and the typed concentration into slot `count` of the
 * `data` and `conc` arrays. Tapping the swatch can undo only the last capture. Once every slot is
 * filled, Save writes one scope record plus one calibration row per sample to the database and
 * opens the final page. Send uploads the same values as tab-separated text.
 */
package com.bravavik.videometrix.univariate.Vector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Locale;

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

public class UniVectorCalibCapture extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {

    Mat src;
    Button btnCapture, btnSave, btnSend;
    int count = 0;
    /**
     * Sample count for the session; the default is overwritten in onCreate by the "pts" extra, and
     * it sizes both arrays.
     */
    int MAX = 6;
    /**
     * Side length in pixels of the square region measured in each frame, taken from the "size"
     * extra.
     */
    int roi = 64;
    TextView txtCount, txtR, txtG, txtB, txtLastConc, txtDebug;
    /**
     * Indexed as data[channel][sample], with channel 0 = red, 1 = green, 2 = blue, stored as
     * integer strings.
     */
    String[][] data;
    String[] conc;
    ImageView photoImage = null;
    String idRef, local, date;
    EditText txtConc;
    DataControl control;
    /**
     * True only right after a capture, so the swatch tap can step back at most one sample before
     * another capture is needed.
     */
    boolean reverse = false;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    final String TAG = "OCV";
    boolean flag = false;
    /**
     * The camera view is enabled only once the OpenCV library reports a successful load, so no
     * frames arrive before then.
     */
    BaseLoaderCallback mCallBack = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i(TAG, "OpenCV loaded successfully");
                    mOpenCvCameraView.enableView();
                    break;
                }
                default: {
                    super.onManagerConnected(status);
                    break;
                }
            }
        }
    };
    private CameraBridgeViewBase mOpenCvCameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_calib_capture);

        int n;

        // Integer.parseInt throws NumberFormatException if either extra is absent or not a number,
        // so the caller must always pass "pts" and "size".
        MAX     = Integer.parseInt(getIntent().getStringExtra("pts"));
        roi     = Integer.parseInt(getIntent().getStringExtra("size"));
        local   = getIntent().getStringExtra("local");
        date    = getIntent().getStringExtra("date");

        photoImage = (ImageView) findViewById(R.id.imageView1);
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

        // Both arrays are sized here, after MAX is read, and are never resized, so MAX must stay
        // fixed for the life of the activity.
        data = new String[3][MAX];
        conc = new String[MAX];
        // Filled with empty strings rather than nulls, so unfilled concentrations print as blanks
        // and can be compared with equals.
        for (n = 0; n < conc.length; n++) {
            conc[n] = "";
        }


        btnSave = (Button) findViewById(R.id.btnSave);
        btnSend = (Button) findViewById(R.id.btnSend);
        // Save and Send stay disabled until all MAX samples exist, which keeps them from reading
        // empty slots of `data`.
        btnSend.setEnabled(false);
        btnSave.setEnabled(false);


        txtConc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((EditText) v).setText("");
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Tool.isNetworkOnline(getApplicationContext())) {

                    int i, j;
                    SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    String email = sp.getString("email", "");

                    if(Tool.isEmailValid(email)) {

                        String text = "";
                        String subject, message;
                        // The text has a header row of labels, then one row per channel; with MAX
                        // = 2 the first row reads "cal_1 - 0\tcal_2 - 5\t", followed by an R row,
                        // a G row and a B row.
                        for (i = 0; i < MAX; i++)
                            text += "cal_" + (i + 1) + " - " + conc[i] + "\t";
                        text += "\n";
                        for (i = 0; i < data.length; i++) {
                            for (j = 0; j < MAX; j++)
                                text += data[i][j] + "\t";
                            text += "\n";
                        }
                        try {
                            subject = "Univariate calibration samples";
                            message = "RGB Histogram\n";
                            message += "# Samples: " + MAX + "\n";
                            message += "Size: " + roi + "x" + roi + "\n";
                            message += "Local: " + local + "\n";
                            message += "Date: " + date + "\n";

                            // The upload task's result comes back on the UI thread when it ends.
                            HttpAsyncTask t = new HttpAsyncTask() {
                                @Override
                                protected void onPostExecute(String reply) {
                                    // resposta do servidor
                                    if(reply.contains("Ok")) {
                                        txtDebug.setText("Email sent to " + email);
                                    }
                                    else{
                                        txtDebug.setText(reply);
                                    }
                                }
                            };
                            t.execute("https://upload.example/enviaCal.php",
                                    text, email, subject, message);

                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                        } catch (Exception e) {
                            txtDebug.setText(e.getMessage());
                        }
                    }
                    else{
                        txtDebug.setText("Please go to Settings and inform email account!");
                    }
                } else {
                    MessageBox("Please check your network connection!");
                    return;
                }

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataScope idScope;
                DataCal dataCal;
                int i;
                try {

                    // Save new calibration into DB
                    control = new DataControl(getApplicationContext());

                    // The scope record stores the session settings and flags, and the id returned
                    // by addScopeId links every calibration row written below to this session.
                    idScope = new DataScope();
                    idScope.setPtos(String.valueOf(MAX));
                    idScope.setSize(String.valueOf(roi));
                    idScope.setLocal(local);
                    idScope.setDate(date);
                    idScope.setUnivar(String.valueOf(true));
                    idScope.setCal(String.valueOf(true));
                    idScope.setPls(String.valueOf(false));
                    idScope.setVector(String.valueOf(true));
                    idRef = String.valueOf(control.addScopeId(idScope));

                    for (i = 0; i < MAX; i++) {

                        dataCal = new DataCal();
                        dataCal.setR(data[0][i]);
                        dataCal.setG(data[1][i]);
                        dataCal.setB(data[2][i]);
                        dataCal.setEnable(String.valueOf(true));
                        dataCal.setConc(conc[i]);
                        // Sample indexes in the database are 1-based, while array slots are
                        // 0-based.
                        dataCal.setIndex(String.valueOf(i + 1));
                        dataCal.setRef(idRef);

                        control.addCal(dataCal);
                    }
                    control.close();

                    // The final page gets the same settings plus the new scope id, so it can find
                    // the rows just saved.
                    Intent window = new Intent(v.getContext(), UniVectorCalibFinalPage.class);
                    window.putExtra("pts", String.valueOf(MAX));
                    window.putExtra("size", String.valueOf(roi));
                    window.putExtra("local", local);
                    window.putExtra("date", date);
                    window.putExtra("idRef", idRef);
                    startActivity(window);

                } catch (Exception e) {
                    txtDebug.setText(e.getMessage());
                    return;
                }

            }
        });

        btnCapture = (Button) findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty concentration field blocks the capture, so every stored sample has a
                // concentration.
                if (!txtConc.getText().toString().equals("")) {
                    conc[count] = txtConc.getText().toString();
                    txtLastConc.setText("Conc.: " + conc[count]);
                    // Locks the same monitor as the synchronized onCameraFrame, so the three
                    // values read here come from one finished frame and not from one that is half
                    // computed.
                    synchronized (UniVectorCalibCapture.this) {
                        data[0][count] = String.valueOf((int) redValue);
                        data[1][count] = String.valueOf((int) greenValue);
                        data[2][count] = String.valueOf((int) blueValue);

                        txtR.setText(String.format(Locale.US, "R: %.0f", redValue));
                        txtG.setText(String.format(Locale.US, "G: %.0f", greenValue));
                        txtB.setText(String.format(Locale.US, "B: %.0f", blueValue));

                        photoImage.setImageDrawable(getResources().getDrawable(R.drawable.empty));
                        // The swatch shows the captured mean colour; the channel values are
                        // truncated to int exactly as they are stored.
                        photoImage.setBackgroundColor(Color.argb(255, (int)redValue, (int)greenValue, (int)blueValue));
                    }

                    count++;

                    // When the last slot is filled, capturing stops and saving or sending becomes
                    // possible; otherwise the counter shows the next 1-based sample number.
                    if(count == MAX) {
                        btnSave.setEnabled(true);
                        btnSend.setEnabled(true);
                        btnCapture.setEnabled(false);
                        txtCount.setText("-/-");
                        txtConc.setText("");
                    }
                    else {
                        txtCount.setText((count + 1) + "/" + MAX);
                        txtConc.setText("");
                    }

                    reverse = true;

                }
                else {
                    MessageBox("Please inform sample concentration!");
                }
            }
        });


        // display some tips -------------------------
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if(sp.getBoolean("alert", true)){
            showAlert();
        }
        // -------------------------------------------

        //camera
        mOpenCvCameraView = findViewById(R.id.openCvView);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.setCvCameraViewListener(this);


        // tapping the last sample's color undoes that capture
        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reverse) {
                    // Stepping count back makes the next capture overwrite the same slot; the old
                    // RGB strings stay in `data` until then, but the concentration is cleared at
                    // once.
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


        View root = findViewById(R.id.frame1);
        // Tapping the frame background hides the soft keyboard after the concentration has been
        // typed.
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mOpenCvCameraView.findFocus();
                hideSoftKeyboard(UniVectorCalibCapture.this);
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading is asynchronous and is repeated on every resume, because onPause disables the
        // view and only the load callback enables it again.
        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_4_0, this, mCallBack);
    }

    double redValue = 0;
    double blueValue = 0;
    double greenValue = 0;


    @Override
    public synchronized Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {


        src = inputFrame.rgba();
        Scalar color = new Scalar(255, 0, 0);
        // Centres the square in the frame; for a 640x480 frame and roi 64 the corner is at (288,
        // 208).
        Rect roi_rect = new Rect(
                (src.width()-roi)/2,
                (src.height()-roi)/2,
                roi, roi);

        // This Mat shares pixel data with src rather than copying it, so anything drawn on src
        // inside the rectangle would change the measured values.
        Mat mROI = new Mat(src, roi_rect);

        // histograma
        redValue = 0;
        greenValue = 0;
        blueValue = 0;
        ArrayList<Mat> image = new ArrayList<Mat>(3);
        image.add(mROI);
        // Reused as the output of all three calcHist calls; each call replaces its contents before
        // vals is read.
        Mat b_hist = new Mat(256, 1, CvType.CV_16UC3);
        float[] vals = new float[256];
        // The frame is RGBA, so channel indexes 0, 1 and 2 are red, green and blue; alpha is
        // ignored.
        MatOfInt channels[] = { new MatOfInt(0), new MatOfInt(1), new MatOfInt(2) };
        double soma;

        // mean intensity of each channel from its histogram
        for (int i = 0; i < 3; i++) {
            // Uses 256 bins over the range [0, 256) so that bin j counts pixels with value exactly
            // j; the empty Mat means no mask, so the whole ROI is counted.
            Imgproc.calcHist(image, channels[i], new Mat(), b_hist, new MatOfInt(256), new MatOfFloat(0, 256));
            b_hist.get(0, 0, vals);
            soma = 0;
            for (int j = 0; j < 256; j++) {
                soma += (double) (j * vals[j]);
            }
            // The weighted bin sum divided by the pixel count is the channel mean; with roi 64, if
            // all 4096 pixels have red 100, then soma = 409600 and redValue = 100.
            if (i == 0) redValue = soma / (roi*roi);
            else if(i == 1) greenValue = soma / (roi*roi);
            else blueValue = soma / (roi*roi);
        }

        // The outline is drawn after the means are computed, because its 3-pixel border overlaps
        // the ROI edges and would otherwise skew them.
        Imgproc.rectangle(src, roi_rect.tl(), roi_rect.br(), color, 3);

        return src;

    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // This buffer is replaced by each incoming frame in onCameraFrame.
        src = new Mat(width, height, CvType.CV_8UC4);
    }

    @Override
    public void onCameraViewStopped() {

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


    /**
     * Returns true when any stored concentration equals s exactly as a string, so "5" and "5.0"
     * count as different.
     */
    private boolean checkConc(String s){
        boolean flag = false;
        for(int n=0; n<conc.length; n++){
            if(conc[n].equals(s))
                flag = true;
        }
        return flag;
    }

    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null when no view has focus; the exception that follows
            // is swallowed and the keyboard is left as it is.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){}
    }

    @Override
    public void onBackPressed() {
        // Opens the calibration page as a new activity and finishes this one.
        Intent intent = new Intent(getApplicationContext(), UniVectorCalibPage.class);
        startActivity(intent);
        finish();
    }

    // Girando a imagem
    public Bitmap RotateBitmap(Bitmap source, int angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    void MessageBox(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the exception's full stack trace as text in a support upload and ignores any failure
     * while doing so.
     */
    private void send(Exception ex){
        try{
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));

            HttpAsyncTask t = new HttpAsyncTask();
            t.execute("https://upload.example/enviaInfo.php",
                    "support@mail.example",
                    "Camera erro",
                    errors.toString());

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        catch(Exception e){

        }
    }


    /**
     * Reminds the user that sample one must be the blank; choosing "Disable this alert" stores
     * alert = false, so onCreate skips this dialog next time.
     */
    private void showAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(UniVectorCalibCapture.this);
        alertDialog.setTitle("Attention");
        alertDialog.setMessage("The first sample MUST be the blank one!\n");
        alertDialog.setNegativeButton(
                "Disable this alert",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putBoolean("alert", false);
                        spe.apply();
                    }
                }
        );
        alertDialog.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );
        alertDialog.show();

        // Pre-fills 0 so that the first capture records the blank's concentration unless the user
        // changes it.
        txtConc.setText("0"); // blank
    }
}
