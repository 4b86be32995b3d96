/*
 * Builds and shows a PLS calibration from the calibration samples stored under one reference id.
 * Each enabled sample gives a concentration and an RGB color, and the color becomes one column of
 * a channel-by-sample matrix holding only the channels flagged in the reader string. onCreate
 * loads this data through computeByChannel and fits one PartialLeastSquaresAnalysis with the
 * largest usable factor count. populaLista then builds a regression from that fit with the chosen
 * factor count and shows R2, RMSEC and predictions; it also pushes the results to the application
 * object and the plot data. The seekbar and the add/del buttons change the factor count and
 * refresh the results, while RMSECV runs a leave-one-out refit on a background thread.
 */
package com.bravavik.videometrix.pls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.MultivariateLinearRegression;
import com.bravavik.PartialLeastSquaresAnalysis;
import com.bravavik.Tools;
import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCal;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataSavPlsCal;
import com.bravavik.videometrix.db.SharedPlotData;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.ProcessingColor;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.tools.VideoMetrix;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiPlsCalibFinalPage extends Activity {

    ListView lstViewProp;
    ListView lstViewOut;
    /**
     * Read from the "auto" extra; it is passed to every PLS fit and regression and shown as
     * "Autoscale" or "Mean-center".
     */
    boolean autoscale = true;
    /**
     * The seekbar listener calls populaLista only once this is true, which onCreate sets after pls
     * exists and the first populaLista has run.
     */
    boolean loaded = false;

    TabHost host;
    /**
     * Rows are the selected channels (count) and columns are samples (pts); it is transposed to
     * samples-by-channels before every fit or prediction.
     */
    double[][] data; // calibration data
    /**
     * pts-by-1 response column, filled in sample order by getYValues.
     */
    double[][] conc;
    /**
     * Row 0 holds the slope, row 1 the intercept and row 2 the correlation of predicted against
     * reference values.
     */
    double[][] plotEq;
    String idRef;
    String reader;
    String date, local;
    String roi;

    double[] B;
    double[][] P, T, C, U, W, Wstar;
    double[] pY, pX, cpY, cpX;
    /**
     * Color of the sample being loaded: getColor sets these and calcChannel reads them, so the two
     * calls must stay in that order for each sample.
     */
    double b, r, g, rmsec;
    /**
     * corInfo holds one hex color per sample; domain holds one label per data row, in the same
     * order calcChannel fills rows.
     */
    String[] corInfo, domain;

    Button btnRMSECV;
    TextView txtFactors;
    EditText txtPts, txtChannel, txtMethod;
    EditText txtR2, txtRMSEC, txtRoi1, txtRoi2, txtDtLoc;
    /**
     * factor stays within minimumVal..maxFactors; ctrl picks which screen onBackPressed opens.
     */
    int factor = 1, maxFactors = 1, ctrl = 0;
    /**
     * pts sizes conc, corInfo and the data columns; count sizes the data rows and domain.
     */
    int pts = 0, count = 0, minimumVal = 1;
    /**
     * One 0/1 flag per reader character, read at indexes 0 to 7 as R, G, B, H, S, V, L, I.
     */
    int[] channel;
    SeekBar seekbar;
    SharedPlotData plotData;
    String ptos;
    PartialLeastSquaresAnalysis pls;
    DataControl control;
    /**
     * Tab-separated text tables appended to the email: sb holds the factor proportions, sbs the
     * calibration and prediction values.
     */
    StringBuffer sb, sbs;

    String LOG = "LOG";
    double cv = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_pls_calib_final_page);

        // reader must be non-null because it is split below, and the other strings are shown and
        // saved as they are.
        roi = getIntent().getStringExtra("size");
        local = getIntent().getStringExtra("local");
        date = getIntent().getStringExtra("date");
        idRef = getIntent().getStringExtra("idRef");
        autoscale = getIntent().getBooleanExtra("auto", true);
        reader = getIntent().getStringExtra("reader");
        ctrl = getIntent().getIntExtra("ctrl", 0);
        control = new DataControl(getApplicationContext());
        // Read before the samples are loaded: if getAllCals returns more enabled samples than
        // this, computeByChannel indexes past the arrays; if it returns fewer, the remaining
        // columns and concentrations stay zero.
        pts = control.getPointsCal(idRef);
        ptos = String.valueOf(pts);
        control.close();

        txtRoi1 = (EditText) findViewById(R.id.txtRoi1);
        txtRoi2 = (EditText) findViewById(R.id.txtRoi2);
        txtDtLoc = (EditText) findViewById(R.id.txtDtLoc);
        txtPts = (EditText) findViewById(R.id.txtPts);
        txtMethod = (EditText) findViewById(R.id.txtMethod);
        txtChannel = (EditText) findViewById(R.id.txtChannel);

        txtR2 = (EditText) findViewById(R.id.txtR2);
        txtRMSEC = (EditText) findViewById(R.id.txtRMSEC);
        btnRMSECV = (Button) findViewById(R.id.btnRMSECV);
        txtFactors = (TextView) findViewById(R.id.txtFactors);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        host = (TabHost) findViewById(R.id.host);
        lstViewProp = (ListView) findViewById(R.id.lstViewProp);
        lstViewOut = (ListView) findViewById(R.id.lstViewOut);

        txtRoi1.setText(roi);
        txtRoi2.setText(roi);
        txtDtLoc.setText(date + " @ " + local);
        txtPts.setText(ptos);
        txtChannel.setText(Tool.parseReader(reader));
        txtMethod.setText(autoscale ? "Autoscale" : "Mean-center");
        count = Tool.SumString(reader);
        // The lookahead regex splits between every pair of characters without an empty leading
        // piece, so an eight-character reader gives eight one-character strings. calcChannel and
        // geraDominio read indexes 0 to 7, so channel needs at least eight entries.
        channel = Tool.ConvertToIntArray(reader.split("(?!^)"));

        corInfo = new String[pts]; // hex colors
        conc = new double[pts][1];

        // setup must run before tabs are added to a TabHost found by findViewById.
        host.setup();

        TabHost.TabSpec spec = host.newTabSpec("DATA");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Data");
        host.addTab(spec);

        spec = host.newTabSpec("FACTORS");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Factors");
        host.addTab(spec);

        spec = host.newTabSpec("OUTPUT");
        spec.setContent(R.id.tab3);
        spec.setIndicator("Output");
        host.addTab(spec);

        host.getTabWidget().setRightStripDrawable(R.drawable.tab_unselected);
        host.getTabWidget().setLeftStripDrawable(R.drawable.tab_unselected);

        sb = new StringBuffer();

        // listener when user change seekbar
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Progress below minimumVal is pushed back to it, so no regression is built with
                // zero factors.
                if (progress >= minimumVal) {
                    txtFactors.setText(String.valueOf(progress));
                    factor = progress;
                } else {
                    seek.setProgress(minimumVal);
                    txtFactors.setText(String.valueOf(minimumVal));
                    factor = minimumVal;
                }
                // Recomputes predictions, R2 and RMSEC for the new factor count.
                if (loaded) {
                    populaLista();
                }
            }
        });

        // Must run before maxFactors is computed, because it allocates data.
        computeByChannel(); // compute data rgb
        plotEq = new double[3][1]; // slope, intercept and correlation of the plot
        plotData = new SharedPlotData(); // data to share with plot
        // This is min(pts - 1, count): for example, 10 samples and 3 channels give min(9, 3) = 3,
        // while 3 samples and 3 channels give 2.
        maxFactors = Math.min(data[0].length - 1, data.length);
        seekbar.setMax(maxFactors);

        // compute model
        pls = new PartialLeastSquaresAnalysis(Tools.Transpose(data), conc, maxFactors, autoscale);
        pY = pls.getComponentProportionY();
        cpY = pls.getCumulativeProportionY();
        pX = pls.getComponentProportionX();
        cpX = pls.getCumulativeProportionX();

        // rows for the proportion list
        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
        // Row 0 is the header, and row i shows the cumulative proportions up to factor i as
        // percentages, so cpY[0] = 0.8734 shows as "87.34". cpY and cpX must be at least as long
        // as pX.
        for (int i = 0; i <= pX.length; i++) {
            Map<String, String> curGroupMap = new HashMap<String, String>();
            if (i == 0) {
                curGroupMap.put("index", "#Factor");
                curGroupMap.put("dependent", "Dependent Proportion");
                curGroupMap.put("predictor", "Predictor Proportion");
                // get details to send email
                sb.append("#Factor").append("\t");
                sb.append("Dependent Proportion").append("\t");
                sb.append("Predictor Proportion").append("\n");
            } else {
                curGroupMap.put("index", "#" + String.valueOf(i));
                curGroupMap.put("dependent", String.format("%.2f", cpY[i - 1] * 100));
                curGroupMap.put("predictor", String.format("%.2f", cpX[i - 1] * 100));
                sb.append("#" + String.valueOf(i)).append("\t");
                sb.append(String.format("%.2f", cpY[i - 1] * 100)).append("\t");
                sb.append(String.format("%.2f", cpX[i - 1] * 100)).append("\n");
            }
            groupData.add(curGroupMap);
        }

        SimpleAdapter mAdapter = new SimpleAdapter(this, groupData, R.layout.list_item_pls_prop,
                new String[]{"index", "dependent", "predictor"},
                new int[]{R.id.txtIndex, R.id.txtDependent, R.id.txtPredictor}
        );

        lstViewProp.setAdapter(mAdapter);
        // Runs before loaded is set, so the first results come from this call and not from the
        // listener.
        populaLista();
        loaded = true;
    }

    /**
     * Rebuilds every result that depends on factor, so it runs on each factor change.
     */
    private void populaLista() {
        double cor, sx, sy, sxy, sx2, sy2;

        // Any RMSECV shown belongs to the previous factor count, so the button goes back to its
        // prompt.
        btnRMSECV.setText("CALC");

        // regression with the selected number of factors
        MultivariateLinearRegression mlr = pls.CreateRegression(factor, autoscale);

        // predict calibration values
        double[][] predicted = mlr.Compute(Tools.Transpose(data));

        // coefficient of determination of the calibration
        double[] R2 = mlr.CoefficientOfDetermination(Tools.Transpose(data), conc, false);

        sbs = new StringBuffer();

        // get values and update
        txtR2.setText(String.format("%.5f", R2[0]));
        // RMSEC is sqrt(sum of squared residuals / n): residuals 1, -1 and 2 over 3 samples give
        // sqrt(6/3) ≈ 1.414.
        double a = 0;
        for (int i = 0; i < conc.length; i++) {
            a = a + Math.pow(conc[i][0] - predicted[i][0], 2);
        }
        a = a / conc.length;
        rmsec = Math.sqrt(a);
        txtRMSEC.setText(String.format("%.5f", rmsec));

        // arrays to populate listview
        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
        // One header row plus one row per sample, so conc.length + 1 rows in all.
        for (int i = 0; i <= conc.length; i++) {
            Map<String, String> curGroupMap = new HashMap<String, String>();
            if (i == 0) {
                curGroupMap.put("name", "Name");
                curGroupMap.put("cal", "Calibration");
                curGroupMap.put("predict", "Prediction");
                // get details to send email
                sbs.append("Name").append("\t");
                sbs.append("Calibration").append("\t");
                sbs.append("Prediction").append("\n");
            } else {
                curGroupMap.put("name", "#" + String.valueOf(i));
                curGroupMap.put("cal", String.format("%.2f", conc[i - 1][0]));
                curGroupMap.put("predict", String.format("%.2f", predicted[i - 1][0]));
                // get details to send email
                sbs.append("#" + String.valueOf(i)).append("\t");
                sbs.append(String.format("%.2f", conc[i - 1][0])).append("\t");
                sbs.append(String.format("%.2f", predicted[i - 1][0])).append("\n");
            }
            groupData.add(curGroupMap);
        }

        SimpleAdapter mAdapter = new SimpleAdapter(this, groupData, R.layout.list_item_pls_out,
                new String[]{"name", "cal", "predict"},
                new int[]{R.id.txtName, R.id.txtCal, R.id.txtPredict}
        );

        lstViewOut.setAdapter(mAdapter);

        // Least-squares line of predicted (y) on reference (x), plus Pearson correlation. For x =
        // 1,2,3 and y = 1,2,3: sx = sy = 6 and sxy = sx2 = 14, so slope = (42 - 36)/(42 - 36) = 1
        // and intercept = (84 - 84)/6 = 0.
        sx = 0;
        sy = 0;
        sxy = 0;
        sx2 = 0;
        sy2 = 0;
        for (int i = 0; i < pts; i++) {
            sx = sx + conc[i][0];
            sy = sy + predicted[i][0];
            sxy = sxy + (conc[i][0] * predicted[i][0]);
            sx2 = sx2 + (conc[i][0] * conc[i][0]);
            sy2 = sy2 + (predicted[i][0] * predicted[i][0]);
        }
        // If every reference value is equal, the denominators are zero and double arithmetic
        // yields NaN or Infinity.
        cor = (pts * sxy - (sx * sy)) / Math.sqrt(Math.abs(pts * sx2 - (sx * sx)) * Math.abs(pts * sy2 - (sy * sy)));
        plotEq[0][0] = (pts * sxy - (sx * sy)) / (pts * sx2 - (sx * sx));
        plotEq[1][0] = ((sy * sx2) - (sx * sxy)) / (pts * sx2 - (sx * sx));
        plotEq[2][0] = cor;
        plotData.setCurva(plotEq);

        // save to global data
        VideoMetrix vm = (VideoMetrix) getApplicationContext();
        vm.setConc(conc);
        vm.setPls(predicted);
        vm.setCorInfo(corInfo);
        vm.setDomain(domain);
        vm.setRSquared(R2); // r2 value
    }

    /**
     * The parameters shadow the fields, hence the this. prefix. The cast truncates each value
     * before hex formatting, so 12.7 becomes "0c", and a value above 255 gives more than two
     * digits. Non-numeric text throws NumberFormatException.
     */
    private String getColor(String r, String g, String b, int linha) {
        this.r = Double.parseDouble(r);
        this.g = Double.parseDouble(g);
        this.b = Double.parseDouble(b);
        String hexColor = String.format("#%02x%02x%02x", (int) this.r, (int) this.g, (int) this.b);
        corInfo[linha] = hexColor;
        return hexColor;
    }

    /**
     * Stores the parsed value in row i and returns the text unchanged.
     */
    private String getYValues(String yValue, int i) {
        conc[i][0] = Double.parseDouble(yValue);
        return yValue;
    }

    /**
     * Loads enabled samples in the order getAllCals returns them; i counts only enabled samples,
     * so disabled ones leave no gap in the columns.
     */
    private void computeByChannel() {
        data = new double[count][pts];
        DataCal dataCal;

        domain = new String[count]; // labels to description of channels
        geraDominio(1);
        control = new DataControl(getApplicationContext());
        int i = 0;
        for (DataCal cal : control.getAllCals(idRef)) {
            if (cal.getEnable().equals("true")) {
                dataCal = cal;
                getYValues(dataCal.getConc(), i);
                getColor(dataCal.getR(), dataCal.getG(), dataCal.getB(), i);
                calcChannel(i);
                i++;
            }
        }
        control.close();
    }

    /**
     * Packs the selected channels of sample i into consecutive rows of column i. For example, with
     * R, B and H flagged, rows 0, 1 and 2 get R, B and H. The number of flags set among indexes 0
     * to 7 must not exceed count, or the write to row n goes past data.
     */
    private void calcChannel(int i) {

        int n = 0;
        if (channel[0] == 1) {
            data[n][i] = r;
            n++;
        }

        if (channel[1] == 1) {
            data[n][i] = g;
            n++;
        }

        if (channel[2] == 1) {
            data[n][i] = b;
            n++;
        }

        ProcessingColor hsi = ProcessingColor.FromRgb(r, g, b);

        if (channel[3] == 1) {
            data[n][i] = hsi.H;
            n++;
        }

        if (channel[4] == 1) {
            data[n][i] = hsi.S;
            n++;
        }

        if (channel[5] == 1) {
            data[n][i] = hsi.V;
            n++;
        }

        if (channel[6] == 1) {
            data[n][i] = hsi.L;
            n++;
        }

        if (channel[7] == 1) {
            data[n][i] = hsi.I;
        }
    }

    /**
     * Asks for confirmation, then runs the leave-one-out refit on a new thread. The result is
     * posted back with runOnUiThread because views may only be changed on the UI thread. The
     * dialog is dismissed right after the thread starts, not when it ends.
     */
    public void cvClick(View v) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setCancelable(false);
        alertBox.setTitle("It can take a long time...");
        alertBox.setMessage("Are you sure to calc RMSECV?");
        alertBox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                btnRMSECV.setText("Processing...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final double rmsecv = computeRMSECV();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                btnRMSECV.setText(String.format("%.5f", rmsecv));
                            }
                        });
                    }
                }).start();

                arg0.dismiss(); // closes the window
            }
        }).setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss(); // closes the window
            }
        });
        AlertDialog alert = alertBox.create();
        alert.show();
    }

    /**
     * For each sample i, a new PLS is fitted on the other pts - 1 samples and used to predict
     * sample i; the RMSE of those predictions is returned. For example, with pts = 4 and count =
     * 3, maxFactors is 3 and factors is 2, so a chosen factor of 3 is lowered to 2.
     */
    private double computeRMSECV() {
        double[][] inputs = Tools.Transpose(data);
        double[][] output = conc;

        double[] expected = new double[inputs.length];
        double[] actual = new double[output.length];

        for (int i = 0; i < inputs.length; i++) {
            double[] input = Tool.getRow(inputs, i);
            double[] o = Tool.getRow(output, i);
            double[][] subInput = Tool.removeRow(inputs, i);
            double[][] subOutput = Tool.removeRow(output, i);
            // min(pts - 2, count): the bound for pts - 1 samples, as maxFactors is for pts.
            int factors = Math.min(data[0].length - 2, data.length);
            PartialLeastSquaresAnalysis pls2 = new PartialLeastSquaresAnalysis(subInput, subOutput, factors, autoscale);
            // A factor above this limit uses the left-out model's own top, factors.
            // last step regression
            MultivariateLinearRegression mlr2 = pls2.CreateRegression(Math.min(factor, factors), autoscale);
            double[] predicted = mlr2.Compute(input);
            expected[i] = predicted[0];
            actual[i] = o[0];
        }

        double rmsecv = computeRMSE(expected, actual);
        return rmsecv;
    }

    /**
     * Square root of the mean squared difference; empty arrays give 0/0, which is NaN.
     */
    private double computeRMSE(double[] expected, double[] actual) {
        double sum = 0;
        for (int i = 0; i < expected.length; i++) {
            sum += Math.pow(expected[i] - actual[i], 2);
        }
        return Math.sqrt(sum / expected.length);
    }

    /**
     * Column-wise RMSE: result[k] comes only from column k. For example, differences of 1 and 3 in
     * one column give sqrt(10/2) ≈ 2.236.
     */
    private double[] computeRMSE(double[][] expected, double[][] actual) {
        double[] result = new double[actual[0].length];

        for (int k = 0; k < actual[0].length; k++) {
            double sum = 0;
            for (int i = 0; i < actual.length; i++) {
                sum += Math.pow(expected[i][k] - actual[i][k], 2);
            }
            result[k] = Math.sqrt(sum / actual.length);
        }
        return result;
    }

    // dialog asking a tip name to save the calibration
    public void saveClick(View v) {
        android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(this);
        alertbox.setTitle("Please enter a tip name");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alertbox.setView(input);

        alertbox.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialogInterface, int i) {

                        control = new DataControl(getApplicationContext());
                        DataSavPlsCal plsCal = new DataSavPlsCal();
                        plsCal.setRefScope(idRef);
                        plsCal.setChannel(reader);
                        plsCal.setLocal(local);
                        plsCal.setDate(date);
                        plsCal.setSize(roi);
                        plsCal.setAuto(String.valueOf(autoscale));
                        plsCal.setPtos(String.valueOf(pts));
                        plsCal.setTip(input.getText().toString());
                        control.addSavPlsCal(plsCal);
                        MessageBox("Success on saving data!");
                        control.close();
                    }
                });

        alertbox.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        alertbox.show();
    }

    /**
     * Clamped to maxFactors; setProgress fires the seekbar listener, which sets factor again and
     * recomputes the results.
     */
    public void addClick(View v) {
        factor = factor + 1;
        if (factor > maxFactors) {
            factor = maxFactors;
        }
        seekbar.setProgress(factor);
    }

    /**
     * Clamped to minimumVal; the seekbar listener then recomputes as for addClick.
     */
    public void delClick(View v) {
        factor = factor - 1;
        if (factor < minimumVal) {
            factor = minimumVal;
        }
        seekbar.setProgress(factor);
    }

    /**
     * Sends the line from populaLista (slope, intercept and correlation) as a parcelable, with
     * flag 1.
     */
    public void plotClick(View v) {
        Intent intent = new Intent(getApplicationContext(), MultiPlsPlot.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", plotData);
        intent.putExtras(bundle);
        intent.putExtra("flag", 1);
        startActivity(intent);
    }

    /**
     * Needs a network connection and a valid address stored under "email" in "UserInfo". The body
     * joins the shown settings and results with the sb and sbs tables, and sbs is always set
     * because onCreate runs populaLista. The post runs through HttpAsyncTask, and any exception
     * raised while building or starting it is shown as a toast.
     */
    public void emailClick(View v) {
        if (Tool.isNetworkOnline(getApplicationContext())) {
            SharedPreferences preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
            String email = preferences.getString("email", "");
            String method = txtMethod.getText().toString();
            String factors = txtFactors.getText().toString();
            String r2 = txtR2.getText().toString();
            String rmsec = txtRMSEC.getText().toString();

            if (Tool.isEmailValid(email)) {
                try {
                    String text = "Channels: " + txtChannel.getText().toString() + "\n";
                    text += "Size: " + roi + "x" + roi + "\n";
                    text += "Local: " + local + "\n";
                    text += "Date: " + date + "\n";
                    text += "Method: " + method + "\n\n";
                    text += "Data Analysis\n";
                    text += "Factors: " + factors + "\n";
                    text += "R2 Calibration: " + r2 + "\n";
                    text += "RMSEC: " + rmsec + "\n";
                    // data details
                    text += sb.toString();
                    text += sbs.toString();

                    // The reply comes back on the UI thread when the post ends. A reply
                    // containing "Ok" counts as sent; any other reply text is shown as is.
                    HttpAsyncTask task = new HttpAsyncTask() {
                        @Override
                        protected void onPostExecute(String json) {
                            if (json.contains("Ok")) {
                                MessageBox("Email sent to " + email);
                            } else {
                                MessageBox(json);
                            }
                        }
                    };
                    String url = "https://mail-relay.example/enviaInfo.php";
                    task.execute(url, email, "Multivariate PLS Calibration Info", text);

                    // Sets a permit-all thread policy on the current thread.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            } else {
                MessageBox("Please go to Settings and inform email account!");
            }
        } else {
            MessageBox("Please check your network connection!");
        }
    }

    /**
     * Type 1, used by computeByChannel, gives one label per selected channel in calcChannel's row
     * order, so domain[k] names data row k. Type 0 writes 256 labels for each selected R, G or B
     * channel in blocks of 256. For example, with R and B selected, R0..R255 fill 0..255 and
     * B0..B255 fill 256..511, which needs a domain of that size.
     */
    private void geraDominio(int type) {
        int cont = 0;
        if (type == 0) {
            for (int i = 0; i < 256; i++) {
                int k = 0;
                if (channel[0] == 1) {
                    domain[k + i] = "R" + String.valueOf(i);
                    k = k + 256;
                }
                if (channel[1] == 1) {
                    domain[k + i] = "G" + String.valueOf(i);
                    k = k + 256;
                }
                if (channel[2] == 1) {
                    domain[k + i] = "B" + String.valueOf(i);
                }
            }
        } else {
            if (channel[0] == 1) {
                domain[cont] = "R";
                cont++;
            }
            if (channel[1] == 1) {
                domain[cont] = "G";
                cont++;
            }
            if (channel[2] == 1) {
                domain[cont] = "B";
                cont++;
            }
            if (channel[3] == 1) {
                domain[cont] = "H";
                cont++;
            }
            if (channel[4] == 1) {
                domain[cont] = "S";
                cont++;
            }
            if (channel[5] == 1) {
                domain[cont] = "V";
                cont++;
            }
            if (channel[6] == 1) {
                domain[cont] = "L";
                cont++;
            }
            if (channel[7] == 1) {
                domain[cont] = "I";
            }
        }
    }

    /**
     * Short toast on the application context.
     */
    private void MessageBox(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the dimensions only; an empty outer array throws at data[0].
     */
    public void print2D(String name, double[][] data) {
        Log.d(name, " Size: " + data.length + " X " + data[0].length);
    }

    /**
     * Logs each value with up to four decimals, one per line.
     */
    public void print(String name, double[] data) {
        Log.d(name, " Size: " + data.length);
        DecimalFormat df = new DecimalFormat("#.####");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(df.format(data[i])).append("\t");
            sb.append("\n");
        }
        Log.d(name, sb.toString());
    }

    /**
     * super finishes this screen. The shared application data is then invalidated, and the next
     * screen opens: MultiPlsCalibPage when ctrl is 0, otherwise MultiPlsCalibResult.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        VideoMetrix vm = (VideoMetrix) getApplicationContext();
        vm.invalidate();
        if (ctrl == 0) {
            startActivity(new Intent(getApplicationContext(), MultiPlsCalibPage.class));
        } else {
            startActivity(new Intent(getApplicationContext(), MultiPlsCalibResult.class));
        }
    }
}
