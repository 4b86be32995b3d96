/*
 * Builds and shows the results of a univariate color calibration from stored sample readings.
 * onCreate reads the reference id and labels from the Intent, sizes the arrays from the stored
 * point count, and calls populaLista. populaLista fills conc and curva from enabled samples, then
 * calls compute once per channel. compute fits a least-squares line, writes it to plotEq and the
 * database, and returns the equation text. Two buttons switch between the sample list and the
 * equation list, tapping an equation opens UniEquationPlot with the shared curves, and the mail
 * button sends the equations to the address saved in settings.
 */
package com.bravavik.videometrix.univariate.Channel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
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
import com.bravavik.videometrix.tools.ProcessingColor;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.univariate.SpecialAdptCal;
import com.bravavik.videometrix.univariate.SpecialAdptEq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class UniCalibFinalPage extends AppCompatActivity {

    /**
     * Channel labels; each index is a row of curva, a column of plotEq and an entry of regr, in
     * the order calcEquation fills them.
     */
    String[] canal = {"R", "G", "B", "H", "S", "V", "L", "I"};
    String pts, roi, local, date, name, idRef;

    ArrayList<HashMap<String, String>> listCal;
    HashMap<String, String> itemCal;
    ArrayList<HashMap<String, String>> listEq;
    HashMap<String, String> itemEq;

    /**
     * Set by getColor and read by the next calcEquation call, so the two must run in that order
     * for each sample.
     */
    double r, g, b;
    /**
     * conc holds one concentration per enabled sample; regr holds |r| per channel for sorting.
     */
    double[] conc, regr;
    /**
     * curva is [channel][sample] signal values; plotEq is [slope, intercept, r][channel].
     */
    double[][] curva, plotEq;

    TextView txtRoi1, txtRoi2, txtDtLoc, txtPts, txtLista;
    ListView lstViewEq, lstViewCal;
    SharedPlotData plotData;
    DataControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_calib_final_page);

        plotData = new SharedPlotData();

        roi = getIntent().getStringExtra("size");
        local = getIntent().getStringExtra("local");
        date = getIntent().getStringExtra("date");
        idRef = getIntent().getStringExtra("idRef");

        control = new DataControl(getApplicationContext());
        // The stored point count sizes conc and curva, and compute later loops over that many
        // entries.
        pts = String.valueOf(control.getPointsCal(idRef));
        control.close();

        conc = new double[Integer.parseInt(pts)];
        curva = new double[canal.length][Integer.parseInt(pts)];
        regr = new double[canal.length];
        plotEq = new double[3][canal.length];

        plotData.setPts(pts);
        plotData.setIdRef(idRef);
        // plotData is handed to UniEquationPlot, so it must carry pts, idRef and flag before a
        // list item is tapped.
        plotData.setFlag(1);

        txtRoi1 = (TextView) findViewById(R.id.txtRoi1);
        txtRoi2 = (TextView) findViewById(R.id.txtRoi2);
        txtDtLoc = (TextView) findViewById(R.id.txtDtLoc);
        txtPts = (TextView) findViewById(R.id.txtPts);
        txtLista = (TextView) findViewById(R.id.txtLista);

        lstViewEq = (ListView) findViewById(R.id.lstViewEq);
        lstViewCal = (ListView) findViewById(R.id.lstViewCal);

        txtRoi1.setText(roi);
        txtRoi2.setText(roi);
        txtDtLoc.setText(date + " @ " + local);
        txtPts.setText(pts);

        // Runs the whole calculation and fills both lists before any button can be pressed.
        populaLista();

        Button btnCal = (Button) findViewById(R.id.btnCal);
        btnCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtLista.setText("Calibration info");
                lstViewEq.setVisibility(View.GONE);
                lstViewCal.setVisibility(View.VISIBLE);
            }
        });

        Button btnEq = (Button) findViewById(R.id.btnEq);
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtLista.setText("Linear equations - tap to plot");
                lstViewCal.setVisibility(View.GONE);
                lstViewEq.setVisibility(View.VISIBLE);
            }
        });

        Button btnMail = (Button) findViewById(R.id.btnMail);
        btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail is sent only when the network is up and a valid address is stored under
                // "email" in the UserInfo preferences; otherwise a toast explains what is missing.
                if (Tool.isNetworkOnline(getApplicationContext())) {
                    SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    String emailDest = pref.getString("email", "");

                    if (Tool.isEmailValid(emailDest)) {

                        try {
                            String msg = "# Samples: " + pts + "\n";
                            msg += "Size: " + txtRoi1.getText().toString() + "x" + txtRoi2.getText().toString() + "\n";
                            msg += "Local: " + local + "\n";
                            msg += "Date: " + date + "\n\n";

                            msg += "Calibration data \n";
                            // listEq is already sorted by |r|, so the best-fitting channel comes
                            // first in the mail.
                            for (HashMap<String, String> eq : listEq) {
                                msg += eq.get("canal") + " " + eq.get("equation") + "\n";
                            }

                            // The reply comes back on the UI thread when the request ends.
                            HttpAsyncTask t = new HttpAsyncTask() {
                                @Override
                                protected void onPostExecute(String reply) {
                                    if (reply.contains("Ok")) {
                                        MessageBox("Email sent to " + emailDest);
                                    } else
                                        MessageBox(reply);
                                }
                            };
                            t.execute("https://mailer.example/enviaInfo.php", emailDest, "Univariate data info", msg);

                            // Relaxes the strict-mode thread policy for this UI thread, and only
                            // after the request has been started.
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

    /**
     * Builds the sample list and the equation list, doing all calibration math on the way; compute
     * writes one result row per channel to the database.
     */
    private void populaLista() {
        lstViewCal.setAdapter(null);
        listCal = new ArrayList<>();

        control = new DataControl(getApplicationContext());
        List<DataCal> calList = control.getAllCals(idRef);
        control.close();

        // cont counts enabled samples only, so conc and curva stay packed from index 0 with no
        // gaps for disabled rows.
        int cont = 0;
        for (DataCal dataCal : calList) {
            if (dataCal.getEnable().equals("true")) {
                itemCal = new HashMap<String, String>();
                itemCal.put("index", dataCal.getIndex());
                // getConc and getColor must run before calcEquation, which reads conc's slot and
                // the r, g, b fields they set.
                itemCal.put("conc", getConc(dataCal.getConc(), cont));
                itemCal.put("cor", getColor(dataCal.getR(), dataCal.getG(), dataCal.getB()));

                listCal.add(itemCal);
                calcEquation(cont);
                cont++;
            }
        }

        lstViewEq.setAdapter(null);
        listEq = new ArrayList<>();

        // Runs only after every sample is loaded, since compute reads the full conc and curva
        // arrays.
        for (int i = 0; i < canal.length; i++) {
            itemEq = new HashMap<String, String>();
            // "id" keeps the channel index, so after sorting the tapped row still names its own
            // channel rather than its list position.
            itemEq.put("id", String.valueOf(i));
            itemEq.put("canal", "Channel " + canal[i]);
            itemEq.put("equation", compute(i));
            itemEq.put("regr", String.valueOf(regr[i]));

            listEq.add(itemEq);
        }

        // Sorting needs every "regr" value in place; plotData gets the same arrays compute just
        // filled.
        sortDesc(listEq);
        plotData.setCurva(curva);
        plotData.setListEq(plotEq);

        SpecialAdptEq adptEq = new SpecialAdptEq(
                this, listEq, R.layout.list_item_calib_eq,
                new String[]{"id", "canal", "equation", "regr"},
                new int[]{R.id.id, R.id.canal, R.id.equation, R.id.regr}
        );

        lstViewEq.setAdapter(adptEq);

        SpecialAdptCal adpt = new SpecialAdptCal(
                this, listCal, R.layout.list_item_calib_cal,
                new String[]{"index", "conc", "cor"},
                new int[]{R.id.index, R.id.conc, R.id.cor}
        );

        lstViewCal.setAdapter(adpt);

        lstViewEq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView idView = (TextView)view.findViewById(R.id.id);

                Intent intent= new Intent(getApplicationContext(), UniEquationPlot.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data",  plotData);
                intent.putExtras(bundle);
                // Passes the channel index read from the row's id view, not the list position.
                intent.putExtra("id", String.valueOf(idView.getText()));

                startActivity(intent);
            }
        });
    }

    private void sortDesc(ArrayList<HashMap<String, String>> listEq) {
        Collections.sort(listEq, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> p1, HashMap<String, String> p2) {
                double s1 = Double.parseDouble(p1.get("regr"));
                double s2 = Double.parseDouble(p2.get("regr"));

                // Compares |r| as numbers, highest first, so 0.998 lands above 0.95 and 1.0E-4 below
                // both; the best-fitting channel is listed on top and an undefined r (NaN) last.
                return Double.compare(Double.isNaN(s2) ? -1 : s2, Double.isNaN(s1) ? -1 : s1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opens UniCalibPage instead of calling super, and finishes this activity.
        startActivity(new Intent(getApplicationContext(), UniCalibPage.class));
        finish();
    }

    private String getConc(String conc, int id) {
        // Stores the parsed value at the packed sample index and returns it in Java's double text
        // form, so "5" is shown as "5.0".
        this.conc[id] = Double.parseDouble(conc);
        return String.valueOf(this.conc[id]);
    }

    /**
     * Stores the parsed components in the r, g, b fields and returns a hex color; values are
     * truncated, so 255, 127.9, 0 gives "#ff7f00".
     */
    private String getColor(String R, String G, String B) {
        r = Double.parseDouble(R);
        g = Double.parseDouble(G);
        b = Double.parseDouble(B);

        return String.format("#%02x%02x%02x", (int)r, (int)g, (int)b);
    }

    private void calcEquation(int cont) {
        curva[0][cont] = 255 - r;
        curva[1][cont] = 255 - g;
        curva[2][cont] = 255 - b;

        ProcessingColor hsv = ProcessingColor.FromRgb(curva[0][cont], curva[1][cont], curva[2][cont]);

        curva[3][cont] = hsv.H;
        curva[4][cont] = hsv.S;
        curva[5][cont] = hsv.V;
        curva[6][cont] = hsv.L;
        curva[7][cont] = hsv.I;
    }

    /**
     * Least-squares fit of curva[canal] against conc over pts points. For x = {0,1,2} and y =
     * {1,3,5}: n = 3, sumX = 3, sumY = 9, sumXY = 13, sumX2 = 5, sumY2 = 35, so the shared
     * denominator is 15 - 9 = 6, the slope is (39 - 27)/6 = 2, the intercept is (45 - 39)/6 = 1,
     * and r = 12 / sqrt(6*24) = 1.
     */
    private String compute(int canal) {
        String op = "";
        int points = Integer.parseInt(pts);
        double sumX = 0;
        double sumY = 0;
        double sumXY = 0;
        double sumX2 = 0;
        double sumY2 = 0;

        for (int i = 0; i < points; i++) {
            sumX += conc[i];
            sumY += curva[canal][i];
            sumXY += (conc[i] * curva[canal][i]);
            sumX2 += (conc[i] * conc[i]);
            sumY2 += (curva[canal][i] * curva[canal][i]);
        }

        // If every x is equal the denominator is 0 and slope, intercept and r come out as infinity
        // or NaN; the NaN sorts last.
        double a_slope = (points * sumXY - sumX * sumY) / (points * sumX2 - (sumX * sumX));
        double b_inter = (sumX2 * sumY - sumX * sumXY) / (points * sumX2 - (sumX * sumX));
        double r_regr = (points * sumXY - sumX * sumY) /
                Math.sqrt(
                        (Math.abs(points * sumX2 - (sumX * sumX))) *
                        (Math.abs(points * sumY2 - (sumY * sumY)))
                );

        plotEq[0][canal] = a_slope;
        plotEq[1][canal] = b_inter;
        plotEq[2][canal] = r_regr;

        control = new DataControl(getApplicationContext());
        // While fewer than eight result rows exist for this reference, each call inserts one, so
        // the first run inserts all channels in order; later runs edit the existing rows instead.
        if (control.getCountCalRes(idRef) < this.canal.length) { // insert new
            DataCalRes calRes = new DataCalRes();
            calRes.setRefSc(idRef);
            calRes.setChan(this.canal[canal]);
            calRes.setSlope(String.valueOf(a_slope));
            calRes.setInter(String.valueOf(b_inter));
            calRes.setRegr(String.valueOf(r_regr));

            control.addCalRes(calRes);
        } else {
            DataCalRes calRes = new DataCalRes();
            calRes.setRefSc(idRef);
            calRes.setChan(this.canal[canal]);
            calRes.setSlope(String.valueOf(a_slope));
            calRes.setInter(String.valueOf(b_inter));
            calRes.setRegr(String.valueOf(r_regr));

            control.editCalRes(calRes);
        }

        control.close();

        // The absolute value is kept, so a strong negative fit ranks as high as a strong positive
        // one.
        this.regr[canal] = Math.abs(r_regr);

        String signal;

        // A zero intercept takes the minus branch, giving "- 0.000"; an intercept of -1.5 gives "y
        // = a*x - 1.500".
        if (b_inter > 0)
            signal = " + ";
        else
            signal = " - ";

        op += "y = " + String.format("%.3f", a_slope) + "*x"
                + signal + String.format("%.3f", Math.abs(b_inter)) + " @ r = "
                + String.format("%.3f", r_regr);

        return op;
    }

    /**
     * Shows s as a short toast on the application context.
     */
    private void MessageBox(String s) {
        Context ctx = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;

        Toast t = Toast.makeText(ctx, s, duration);
        t.show();
    }
}
