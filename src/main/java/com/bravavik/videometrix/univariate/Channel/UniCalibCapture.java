/*
 * Runs a live camera preview that, on every frame, takes the mean red, green and blue of a centred
 * square of the image and outlines that square in red. Each press of the capture button stores
 * those means with a typed concentration, filling slots 0 to MAX−1 in order; tapping the colour
 * swatch undoes the last capture. Once all MAX slots are filled, the samples can be saved to the
 * local database and handed to UniCalibFinalPage, or posted with HttpAsyncTask as tab-separated
 * text. Frame readings and captures share three mean fields and are serialised on the activity's
 * lock.
 */
package com.bravavik.videometrix.univariate.Channel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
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

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class UniCalibCapture extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {

    Button btnSend, btnCapture, btnSave;

    TextView txtR, txtG, txtB, txtLastConc, txtCount, txtDebug;
    EditText txtConc;

    String idRef;
    String local, date;

    DataControl control;

    // VARIAVEIS CAMERA
    Mat src;

    /**
     * Index of the next slot to fill, from 0 up to MAX; the counter on screen shows it 1-based.
     */
    int count = 0;  // CONTADOR DE AMOSTRAS
    /**
     * Both defaults are replaced in onCreate from the "pts" and "size" extras.
     */
    int MAX = 6;    // PONTOS DE CALIBRAÇÂO
    int roi = 64; // AREA DE LEITURA

    ImageView photoImage = null;
    private static final int CAMERA_REQUEST_CODE = 100;

    /**
     * conc[i] holds the concentration typed for sample i; data[c][i] holds the mean of channel c
     * (0 = R, 1 = G, 2 = B) for sample i as integer text, and only rows 0 to 2 are read or
     * written.
     */
    String[] conc;
    String[][] data;

    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * True only right after a capture, so the swatch tap can undo exactly one step before another
     * capture re-arms it.
     */
    boolean reverse = false;


    // Variaveis OpenCV e Camera
    final String TAG = "OCV";
    private CameraBridgeViewBase mOpenCvCameraView;

    boolean flag = false;


    // Faz a carga das bibliotecas para o objeto openCV
    BaseLoaderCallback mCallBack = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            // The camera view is enabled only once the OpenCV library reports a successful load;
            // any other status goes to the base class handling.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_calib_capture);

        // The extras arrive as strings; a missing or non-numeric "pts" or "size" makes parseInt
        // throw here, before the screen is built.
        MAX     = Integer.parseInt(getIntent().getStringExtra("pts"));
        roi     = Integer.parseInt(getIntent().getStringExtra("size"));
        local   = getIntent().getStringExtra("local");
        date    = getIntent().getStringExtra("date");

        photoImage = (ImageView)findViewById(R.id.imageView1);

        txtR            = (TextView)findViewById(R.id.txtR);
        txtG            = (TextView)findViewById(R.id.txtG);
        txtB            = (TextView)findViewById(R.id.txtB);
        txtLastConc     = (TextView)findViewById(R.id.txtLastConc);
        txtConc         = (EditText)findViewById(R.id.txtConc);
        txtCount        = (TextView)findViewById(R.id.txtCount);
        txtDebug        = (TextView)findViewById(R.id.txtDebug);

        txtR.setText("");
        txtG.setText("");
        txtB.setText("");
        txtLastConc.setText("");
        txtCount.setText((count+1) + "/" + MAX);

        // MAX is fixed at this point, so both arrays have one column per calibration point.
        data = new String[256*3][MAX];
        conc = new String[MAX];

        // Slots start as empty strings rather than null so the send text and checkConc can compare
        // them.
        for (int i = 0; i < conc.length; i++) {
            conc[i] = "";
        }

        // BOTOES
        btnSave = (Button)findViewById(R.id.btnSave);
        btnSend = (Button)findViewById(R.id.btnSend);

        btnSend.setEnabled(false);
        btnSave.setEnabled(false);

        // ENTRA COM NOVA CONCENTRAÇÃO
        txtConc.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ((EditText) v).setText("");
            }
        });

        // ENVIA POR EMAIL
        btnSend.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Payload layout, for example with MAX = 2: "cal_1 - 0.5\tcal_2 - 1.0\t\n"
                // followed by one line each for R, G and B, such as "120\t98\t\n".
                String concentracao = "";

                // VERIFICA SE ESTA ONLINE PARA ENVIAR EMAIL
                if (Tool.isNetworkOnline(getApplicationContext())) {

                    // PEGA O EMAIL PRECONFIGURADO NAS PREFERENCIAS
                    SharedPreferences sharedPref = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    String email = sharedPref.getString("email", "");

                    // TESTA SE É UMA CONTA DE EMAIL VALIDA
                    if (Tool.isEmailValid(email)) {

                        for (int i=0;i<MAX;i++)
                            concentracao += "cal_" + (i+1) + " - " + conc[i] + "\t";
                        concentracao += "\n";

                        for (int j=0;j<3;j++) {
                            for (int i = 0; i < MAX; i++)
                                concentracao += data[j][i] + "\t";
                            concentracao += "\n";
                        }

                        // ENVIA OS DADOS VIA EMAIL
                        try {
                            String subject = "Univariate calibration samples";

                            String msgEmail =   "RGB Histogram\n" +
                                    "# Samples: " + MAX + "\n" +
                                    "Size: " + roi + "x" + roi + "\n"  +
                                    "Local: " + local + "\n" +
                                    "Date: " + date + "\n";
                            // The request runs in HttpAsyncTask and its reply comes back on the
                            // UI thread when it ends. A reply containing "Ok" counts as sent; any
                            // other reply is shown as it is.
                            HttpAsyncTask task = new HttpAsyncTask() {
                                @Override
                                protected void onPostExecute(String reply) {
                                    // MOSTRA UM ALERTA DE EMAIL ENVIADO
                                    if (reply.contains("Ok"))
                                        txtDebug.setText("Email sent to " + email);
                                    else
                                        txtDebug.setText(reply);
                                }
                            };
                            task.execute("https://calib-server.example/enviaCal.php", concentracao, email, subject, msgEmail);

                            // From here on the calling thread's StrictMode policy permits all
                            // operations.
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                        }
                        catch(Exception e) {
                            txtDebug.setText(e.getMessage());
                        }
                    } else
                        txtDebug.setText("Please go to Settings and inform email account!");
                } else
                    MessageBox("Please check your network connection!");
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try {
                    // The database helper is opened for each save and closed after the last row is
                    // added; any exception stops the save and shows its message in txtDebug.
                    control = new DataControl(UniCalibCapture.this.getApplicationContext());

                    DataScope dados = new DataScope();

                    dados.setPtos(String.valueOf(MAX));
                    dados.setSize(String.valueOf(roi));
                    dados.setLocal(local);
                    dados.setDate(date);
                    dados.setUnivar(String.valueOf(true));
                    dados.setCal(String.valueOf(true));
                    dados.setPls(String.valueOf(false));
                    dados.setVector(String.valueOf(false));

                    // The new scope's id becomes the reference stored on every calibration row,
                    // tying the MAX rows to this session.
                    long id = control.addScopeId(dados);
                    idRef = String.valueOf(id);

                    // One row per captured sample, with a 1-based index and its R, G, B and
                    // concentration text.
                    for (int i=0;i<MAX;i++) {
                        DataCal cal = new DataCal();

                        cal.setR(data[0][i]);
                        cal.setG(data[1][i]);
                        cal.setB(data[2][i]);

                        cal.setEnable(String.valueOf(true));
                        cal.setConc(conc[i]);
                        cal.setIndex(String.valueOf(i+1));
                        cal.setRef(idRef);

                        control.addCal(cal);
                    }

                    control.close();

                    // idRef is passed on so the next page can find the rows just written.
                    Intent intent = new Intent(v.getContext(), UniCalibFinalPage.class);

                    intent.putExtra("pts", String.valueOf(MAX));
                    intent.putExtra("size", String.valueOf(roi));
                    intent.putExtra("local", local);
                    intent.putExtra("date", date);
                    intent.putExtra("idRef", idRef);

                    startActivity(intent);
                }
                catch(Exception e) {
                    txtDebug.setText(e.getMessage());
                }
            }
        });

        btnCapture = (Button)findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // A capture needs a concentration; with an empty field nothing is stored and count
                // stays as it is.
                if(!txtConc.getText().toString().equals(""))
                {
                    //Grava a concentração
                    conc[count] = txtConc.getText().toString();
                    // The entry is not checked against earlier ones, so the same concentration can
                    // be stored more than once.
                    txtLastConc.setText("Conc.: " + conc[count]);

                    // pega a media RGB do ROI e grava na variavel string
                    synchronized (UniCalibCapture.this) {
                        // The lock is the one onCameraFrame holds, so all three values come from
                        // the same frame; the cast truncates, so 123.7 is stored as 123.
                        data[0] [count] = String.valueOf((int)redValue);
                        data[1] [count] = String.valueOf((int)greenValue);
                        data[2] [count] = String.valueOf((int)blueValue);

                        txtR.setText(String.format(Locale.US, "R: %.0f", redValue));
                        txtG.setText(String.format(Locale.US, "G: %.0f", greenValue));
                        txtB.setText(String.format(Locale.US, "B: %.0f", blueValue));

                        photoImage.setImageDrawable(getResources().getDrawable(R.drawable.empty));
                        // The swatch shows the captured colour and doubles as the undo button.
                        photoImage.setBackgroundColor(Color.argb(255, (int)redValue, (int)greenValue, (int)blueValue));
                    }

                    count++;

                    // After the last slot the capture button is disabled and save and send become
                    // available; until then the counter advances to the next 1-based slot.
                    if (count == MAX)
                    {
                        btnSave.setEnabled(true);
                        btnSend.setEnabled(true);
                        btnCapture.setEnabled(false);
                        txtCount.setText("-/-");
                        txtConc.setText("");
                    } else {
                        txtCount.setText((count + 1) + "/" + MAX);
                        txtConc.setText("");
                    }

                    reverse = true;
                } else
                    MessageBox("Please inform sample concentration!");
            }
        });

        // INICIALIZA A CAPTURA
        mOpenCvCameraView = findViewById(R.id.openCvView);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
        // This activity receives each camera frame through onCameraFrame.
        mOpenCvCameraView.setCvCameraViewListener(this);

        // ESTA ROTINA PERMITE VOLTAR UMA AMOSTRA
        photoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Undo steps count back one slot and clears its concentration; that slot's RGB
                // values stay in data until the next capture overwrites them.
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

        // esconde o teclado ao tocar na area da camera
        FrameLayout layout = (FrameLayout)findViewById(R.id.frame1);
        // Tapping the camera area hides the soft keyboard left open by the concentration field.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOpenCvCameraView.findFocus();
                UniCalibCapture.hideSoftKeyboard(UniCalibCapture.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading is asynchronous; the camera view is enabled from mCallBack once the library is
        // ready, so it restarts on every resume.
        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_4_0, this, mCallBack);
    }

    /**
     * These are written by onCameraFrame on every frame and read by the capture button, so a
     * capture stores the means of the most recent frame. Both hold the page's lock, so a capture
     * never reads a frame's means half computed.
     */
    double redValue   = 0;
    double blueValue  = 0;
    double greenValue = 0;

    /**
     * Runs on the camera thread; being synchronized keeps a capture from reading the means while
     * they are being recomputed.
     */
    @Override
    public synchronized Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame)
    {
        // ROI - Region of Interest
        Mat rgba = inputFrame.rgba();

        // Keeps a reference to the latest frame.
        src = rgba;

        //ROI (Tamanho da Região de Interesse - Retangulo Vermelho em tela)
        Scalar rectColor    = new Scalar(255, 0, 0);

        // The square is centred in the frame, for example x = (640 − 64) / 2 = 288 and y = (480 −
        // 64) / 2 = 208 for a 640×480 frame with roi 64; a roi larger than the frame gives a
        // rectangle the submatrix below cannot hold.
        org.opencv.core.Rect rectROI = new org.opencv.core.Rect( (rgba.width()-roi)/2, (rgba.height()-roi)/2, roi, roi );


        // Recorta apenas o ROI da imagem
        Mat newImg = new Mat(rgba, rectROI);

        // Calcula Histograma RGB
        redValue = 0;
        // The means are reset on every frame, so they always describe the newest frame only.
        greenValue = 0;
        blueValue = 0;

        // Arrays para trabalhar com OpenCV
        List<Mat> images = new ArrayList<>();
        images.add(newImg);

        // calcHist replaces this buffer with its own output; 256 bins over the range [0, 256) give
        // one bin per 8-bit intensity.
        Mat histogram = new Mat(256, 1, CvType.CV_16UC3);
        float[] value = new float[256];
        MatOfFloat ranges = new MatOfFloat(0f, 256f);

        // Channel indices 0, 1 and 2 of the RGBA frame are red, green and blue; alpha (3) is never
        // read.
        MatOfInt[] channels= new MatOfInt[3];
        channels[0] = new MatOfInt(0);
        channels[1] = new MatOfInt(1);
        channels[2] = new MatOfInt(2);

        for(int loopRGB = 0; loopRGB < 3; loopRGB++)  {
            Imgproc.calcHist(images, channels[loopRGB], new Mat(), histogram, new MatOfInt(256), ranges);
            // Copies the 256 bin counts for the current channel.
            histogram.get(0, 0, value);

            int j = 0;
            double colorValue = 0;

            // percorre o vetor para capturar os valores do histograma gerado
            for (float v : value) {
                // Sums intensity × pixel count; dividing by roi × roi gives the mean, e.g. 4096
                // pixels all at 100 give 409600 / 4096 = 100.
                colorValue += (j*v);
                j++;
            }

            // Valor médio para a respectiva cor
            if (loopRGB == 0)
                redValue    = colorValue / (roi*roi);
            else if (loopRGB == 1)
                greenValue  = colorValue / (roi*roi);
            else
                blueValue   = colorValue / (roi*roi);
        }

        // DESENHA O RETANGULO QUE MOSTRA O ROI
        Imgproc.rectangle(rgba, rectROI.tl(), rectROI.br(), rectColor, 3);

        // The outline is drawn only after the means are taken, so its red border never enters this
        // frame's readings; the returned frame is what the preview shows.
        return rgba;
    }

    @Override
    protected void onPause(){
        super.onPause();

        // Stops frame delivery while the activity is not in front; onResume enables it again
        // through the loader callback.
        if(mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        if(mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // Gives src a buffer before the first frame arrives.
        src = new Mat(width, height, CvType.CV_8UC4);
    }

    @Override
    public void onCameraViewStopped() {	}

    /**
     * Returns true if any slot already holds newConc; while slots are unfilled, an empty newConc
     * matches one of them.
     */
    private boolean checkConc(String newConc){
        boolean res = false;
        for (int i = 0; i < conc.length; i++) {
            if (conc[i].equals(newConc))
                res = true;
        }

        return res;
    }

    /**
     * Failures are ignored, including the case where no view has focus and getCurrentFocus returns
     * null.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e) {}
    }

    @Override
    public void onBackPressed() {
        // Back always opens UniCalibPage and finishes this activity, dropping any captured
        // samples.
        Intent intent = new Intent(getApplicationContext(), UniCalibPage.class);
        startActivity(intent);
        finish();
    }

    public Bitmap RotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        // The rotation turns the whole bitmap; createBitmap sizes the result to hold the rotated
        // image, with filtering on.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    void MessageBox(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public Bitmap CenterCrop(Bitmap b, int height, int width) {
        final int w = b.getWidth(), h = b.getHeight();
        // Centres b at its own size inside a width×height canvas, so a larger source is clipped: a
        // 100×100 source in 80×80 lands at (−10, −10, 90, 90).
        RectF rect = new RectF((width - w) / 2, (height - h) / 2, w + (width - w) / 2, h + (height - h) / 2);
        Bitmap result = Bitmap.createBitmap(width, height, b.getConfig());
        Canvas can = new Canvas(result);
        can.drawBitmap(b, null, rect, null);

        return result;
    }

    /**
     * Posts the error's full stack trace as text through HttpAsyncTask; any exception raised while
     * sending is ignored.
     */
    private void send(Exception error) {
        try {
            // ENVIA O EMAIL COM O ERRO
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            error.printStackTrace(pw);
            String stackTrace = sw.toString();

            HttpAsyncTask email = new HttpAsyncTask();
            email.execute("https://calib-server.example/enviaInfo.php", "support@mail.example", "Camera erro", stackTrace);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        catch(Exception e) {
        }
    }
}
