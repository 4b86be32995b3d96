/*
 * Builds and stores the RGB vector calibration for one scope. onCreate reads the scope's details
 * from the intent and counts its enabled standards. populaLista then walks those standards in
 * order: calcEquation turns each one into a distance from the first, and compute fits distance
 * against concentration by least squares. compute inserts or updates the result through
 * DataControl and returns the equation text shown on screen. The fit feeds the SharedPlotData that
 * the plot button hands on, and the mail button sends the same data as text. The fields carry
 * state between these steps, so populaLista must run before plotData is filled.
 */
package com.bravavik.videometrix.univariate.Vector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCal;
import com.bravavik.videometrix.db.DataCalRes;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.SharedPlotData;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.univariate.SpecialAdptCal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Vector calibration result: the first enabled standard is the blank; the Euclidean distance of
 * each standard's R, G, B from the blank's, against its concentration, gives one least-squares
 * line, stored as the DataCalRes of idRef with the blank (read by UniVectorSampFinalPage).
 */
public class UniVectorCalibFinalPage extends AppCompatActivity {

    String pts, roi, local, date, idRef, equation;
    /**
     * rCal, gCal and bCal hold the row populaLista is reading when calcEquation runs; the blank
     * values come from the first enabled row and stay for the stored result and the mail.
     */
    double rCal, gCal, bCal, blankR, blankG, blankB;
    /**
     * conc and curva are indexed by enabled-row position, so entry 0 is the blank with distance 0;
     * plotEq becomes {slope, intercept, r} and stays null until compute runs.
     */
    double[] conc, curva, plotEq;

    ArrayList<HashMap<String, String>> listCal;
    TextView txtRoi1, txtRoi2, txtDtLoc, txtPts, txtCurve;
    ListView lstView;
    SharedPlotData plotData;
    DataControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_vector_calib_final_page);

        roi = getIntent().getStringExtra("size");
        local = getIntent().getStringExtra("local");
        date = getIntent().getStringExtra("date");
        idRef = getIntent().getStringExtra("idRef");

        control = new DataControl(getApplicationContext());
        // Enabled points only, as the plot page counts them.
        pts = String.valueOf(control.getPointsCal(idRef));
        control.close();

        // Both arrays are sized from this count while populaLista writes one slot per enabled row,
        // so the count must equal the enabled rows getAllCals returns or the index runs past the
        // end.
        conc = new double[Integer.parseInt(pts)];
        curva = new double[Integer.parseInt(pts)];

        txtRoi1 = (TextView) findViewById(R.id.txtRoi1);
        txtRoi2 = (TextView) findViewById(R.id.txtRoi2);
        txtDtLoc = (TextView) findViewById(R.id.txtDtLoc);
        txtPts = (TextView) findViewById(R.id.txtPts);
        txtCurve = (TextView) findViewById(R.id.txtCurve);
        lstView = (ListView) findViewById(R.id.lstView);

        txtRoi1.setText(roi);
        txtRoi2.setText(roi);
        txtDtLoc.setText(date + " @ " + local);
        txtPts.setText(pts);

        // Fills listCal, conc, curva, plotEq and equation and writes the result; the plotData
        // lines below read plotEq, so this call has to come first.
        populaLista();

        plotData = new SharedPlotData();
        plotData.setPts(pts);
        plotData.setIdRef(idRef);
        plotData.setCurvaVect(curva);
        plotData.setListEqVect(plotEq);
        plotData.setFlag(1);

        Button btnPlot = (Button) findViewById(R.id.btnPlot);
        btnPlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UniVectorEquationPlot.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", plotData);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        Button btnMail = (Button) findViewById(R.id.btnMail);
        btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mail goes out only when the device reports a network and the address saved under
                // "UserInfo" passes isEmailValid; otherwise a toast names what is missing.
                if (Tool.isNetworkOnline(getApplicationContext())) {
                    SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    String emailDest = pref.getString("email", "");

                    if (Tool.isEmailValid(emailDest)) {
                        try {
                            String msg = "# Samples: " + pts + "\n";
                            msg += "Size: " + roi + "x" + roi + "\n";
                            msg += "Local: " + local + "\n";
                            msg += "Date: " + date + "\n\n";
                            msg += "Blank RGB: " + blankR + ", " + blankG + ", " + blankB + "\n";
                            msg += "Calibration data (concentration : distance)\n";
                            // Each listed row adds its index and the "conc : distance" text
                            // populaLista formatted.
                            for (HashMap<String, String> item : listCal) {
                                msg += item.get("index") + " - " + item.get("conc") + "\n";
                            }
                            msg += "Channel RGB " + equation + "\n";

                            HttpAsyncTask t = new HttpAsyncTask() {
                                @Override
                                protected void onPostExecute(String reply) {
                                    // Runs with the server's reply: any reply containing "Ok"
                                    // counts as delivered, anything else is shown as received.
                                    if (reply.contains("Ok")) {
                                        MessageBox("Email sent to " + emailDest);
                                    } else
                                        MessageBox(reply);
                                }
                            };
                            t.execute("https://mailer.example/enviaInfo.php", emailDest, "Univariate vector data info", msg);

                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);

                        } catch (Exception ex) {
                            MessageBox(ex.getMessage());
                        }
                    }
                    else
                        MessageBox("Please go to Settings and inform email account!");
                } else
                    MessageBox("Please check your network connection!");
            }
        });
    }

    private void populaLista() {
        // Detaches the old adapter so the list is rebuilt from fresh rows each time this runs.
        lstView.setAdapter(null);
        listCal = new ArrayList<>();

        control = new DataControl(getApplicationContext());
        int cont = 0;
        for (DataCal dataCal : control.getAllCals(idRef)) {
            // Only enabled rows go into the fit; the first of them is the blank.
            if (dataCal.getEnable().equals("true")) {
                // Channels are stored as text; a non-numeric value throws NumberFormatException
                // here.
                rCal = Double.parseDouble(dataCal.getR());
                gCal = Double.parseDouble(dataCal.getG());
                bCal = Double.parseDouble(dataCal.getB());
                conc[cont] = Double.parseDouble(dataCal.getConc());
                // Must follow the three parses, since calcEquation reads the channel fields and
                // cont is still this row's slot.
                calcEquation(cont);

                HashMap<String, String> itemCal = new HashMap<String, String>();
                itemCal.put("index", dataCal.getIndex());
                // E.g. concentration 2 with distance 22.3607 shows as "2.0 : 22.361".
                itemCal.put("conc", conc[cont] + " : " + String.format("%.3f", curva[cont]));
                // Swatch from the truncated channels, e.g. 200.7, 100, 50 becomes #c86432.
                itemCal.put("cor", String.format("#%02x%02x%02x", (int) rCal, (int) gCal, (int) bCal));
                listCal.add(itemCal);
                // cont advances only for enabled rows, so it ends equal to the number of points
                // fitted.
                cont++;
            }
        }
        control.close();

        equation = compute();
        txtCurve.setText(equation);

        SpecialAdptCal adpt = new SpecialAdptCal(
                this, listCal, R.layout.list_item_calib_cal,
                new String[]{"index", "conc", "cor"},
                new int[]{R.id.index, R.id.conc, R.id.cor}
        );
        lstView.setAdapter(adpt);
    }

    // Same distance as UniVectorSampFinalPage.calcEquation: the blank sits at 0.
    private void calcEquation(int j) {
        // Row 0 fixes the blank for every later row, which is why populaLista calls this in row
        // order.
        if (j == 0) {
            blankR = rCal;
            blankG = gCal;
            blankB = bCal;
            curva[j] = 0;
        } else {
            double R = rCal - blankR;
            double G = gCal - blankG;
            double B = bCal - blankB;
            // E.g. blank (200,100,50) and standard (180,110,50) differ by -20, 10, 0, giving
            // sqrt(400+100+0) = 22.361.
            curva[j] = Math.sqrt((R * R) + (G * G) + (B * B));
        }
    }

    // Least-squares line of distance (y) against concentration (x), as UniCalibFinalPage.compute.
    private String compute() {
        // Uses the stored count rather than cont, so it relies on pts matching the rows
        // populaLista filled.
        int points = Integer.parseInt(pts);
        double sumX = 0, sumY = 0, sumXY = 0, sumX2 = 0, sumY2 = 0;

        for (int i = 0; i < points; i++) {
            sumX += conc[i];
            sumY += curva[i];
            sumXY += (conc[i] * curva[i]);
            sumX2 += (conc[i] * conc[i]);
            sumY2 += (curva[i] * curva[i]);
        }

        // E.g. concentrations 0, 1, 2 with distances 0, 2, 4 give n 3, sumX 3, sumY 6, sumXY 10,
        // sumX2 5, so slope (30-18)/(15-9) = 2 and intercept (30-30)/6 = 0. With all
        // concentrations equal the shared denominator is 0 and the double division yields NaN or
        // infinity.
        double a_slope = (points * sumXY - sumX * sumY) / (points * sumX2 - (sumX * sumX));
        double b_inter = (sumX2 * sumY - sumX * sumXY) / (points * sumX2 - (sumX * sumX));
        // For the same example sumY2 is 20, so r = 12/sqrt(6*24) = 1; abs keeps both factors under
        // the root non-negative.
        double r_regr = (points * sumXY - sumX * sumY) /
                Math.sqrt(
                        (Math.abs(points * sumX2 - (sumX * sumX))) *
                        (Math.abs(points * sumY2 - (sumY * sumY)))
                );

        plotEq = new double[]{a_slope, b_inter, r_regr};

        DataCalRes calRes = new DataCalRes();
        calRes.setRefSc(idRef);
        // One result row per scope under channel "RGB", with the blank stored beside the line so
        // later distances are taken from the same point.
        calRes.setChan("RGB");
        calRes.setSlope(String.valueOf(a_slope));
        calRes.setInter(String.valueOf(b_inter));
        calRes.setRegr(String.valueOf(r_regr));
        calRes.setBlankR(String.valueOf(blankR));
        calRes.setBlankG(String.valueOf(blankG));
        calRes.setBlankB(String.valueOf(blankB));

        control = new DataControl(getApplicationContext());
        // First opening inserts the line with its blank; later openings (after an edit) update both.
        if (control.getCountCalRes(idRef) < 1) {
            control.addCalRes(calRes);
        } else {
            control.editCalRes(calRes);
        }
        control.close();

        // The sign is printed apart and the intercept as its absolute value, e.g. -0.5 gives "y =
        // 2.000*x - 0.500 @ r = 0.998"; an intercept of exactly 0 prints as " - 0.000".
        String signal = (b_inter > 0) ? " + " : " - ";
        return "y = " + String.format("%.3f", a_slope) + "*x"
                + signal + String.format("%.3f", Math.abs(b_inter)) + " @ r = "
                + String.format("%.3f", r_regr);
    }

    @Override
    public void onBackPressed() {
        // Starts the calibration list page anew and finishes this one rather than returning
        // through the back stack.
        startActivity(new Intent(getApplicationContext(), UniVectorCalibPage.class));
        finish();
    }

    private void MessageBox(String s) {
        Context ctx = getApplicationContext();
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }
}
