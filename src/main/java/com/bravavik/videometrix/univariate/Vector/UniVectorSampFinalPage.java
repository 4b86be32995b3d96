/*
 * Shows predicted concentrations for one sample set against a stored univariate calibration, and
 * lets the user email, save or plot them. onCreate walks the enabled calibration rows, taking the
 * first as the blank and turning each later row into the length of its blank-subtracted RGB
 * vector. It then loads the scope details and calls populaLista. populaLista reads the stored
 * slope, intercept, R and blanks, and turns each enabled sample's blank-subtracted vector length
 * into a concentration by inverting the line. The blank fields and arrays are shared state, so
 * calcEquation must run before populaLista, which overwrites the blanks with stored ones.
 */
package com.bravavik.videometrix.univariate.Vector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCal;
import com.bravavik.videometrix.db.DataCalRes;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataSamp;
import com.bravavik.videometrix.db.DataSavUniv;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.db.SharedPlotData;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.univariate.SpecialAdptSampRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class UniVectorSampFinalPage extends AppCompatActivity {
    TextView txtRoi1, txtRoi2, txtDtLoc, txtPts, txtCurve;
    /**
     * r, g and b hold the raw RGB of the sample being processed and are read by getColor; the
     * blank fields first hold the calibration blank, then the stored blanks.
     */
    double b, g, r, gCal, rCal, bCal, blankR, blankG, blankB;
    /**
     * plotEq carries slope, intercept and R in its first three slots; curva and conc hold one
     * entry per enabled calibration; resX holds the predicted concentration and valR, valG and
     * valB the blank-subtracted channels per enabled sample.
     */
    double[] plotEq, valR, valG, valB, curva, conc, resX;
    ListView lstView;
    String idSamp, idRef, ctrl, local, date, roi;
    String[] name, canal = {"RGB"};
    HashMap<String, String> itemEq;
    /**
     * One map per enabled sample with keys id, name, conc and cor, shared by the list adapter and
     * the email body.
     */
    ArrayList<HashMap<String, String>> listEq;
    SharedPlotData plotData;
    DataControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_vector_samp_final_page);

        // get screen parameters
        idSamp = getIntent().getStringExtra("idSamp");
        idRef = getIntent().getStringExtra("idRef");
        // ctrl decides where the back button returns.
        ctrl = getIntent().getStringExtra("ctrl");

        // define components
        txtRoi1 = (TextView) findViewById(R.id.txtRoi1);
        txtRoi2 = (TextView) findViewById(R.id.txtRoi2);
        txtDtLoc = (TextView) findViewById(R.id.txtDtLoc);
        txtPts = (TextView) findViewById(R.id.txtPts);
        txtCurve = (TextView) findViewById(R.id.txtCurve);
        lstView = (ListView) findViewById(R.id.lstView);

        // create parcelable for plot data
        plotData = new SharedPlotData();

        // get calibration data to compute results
        control = new DataControl(getApplicationContext());

        // read all calibrations to get Cal data for equations
        int j = 0;
        int pointsCal = control.getCountCals(idRef);
        // Arrays are sized by the total calibration count, but only enabled rows are written, so
        // any trailing slots keep Java's default of zero.
        plotEq = new double[pointsCal + 3];
        curva = new double[pointsCal];
        conc = new double[pointsCal];

        // The point count handed to the plot is the total count, disabled rows included.
        plotData.setPts(String.valueOf(pointsCal));
        plotData.setIdRef(idRef);

        // get calibration data
        for (DataCal dados : control.getAllCals(idRef)) {
            // j advances only on enabled rows, so the first enabled row becomes the blank even
            // when earlier rows are disabled.
            if (dados.getEnable().equals("true")) {
                rCal = Double.parseDouble(dados.getR());
                gCal = Double.parseDouble(dados.getG());
                bCal = Double.parseDouble(dados.getB());
                conc[j] = Double.parseDouble(dados.getConc());
                // calcEquation reads rCal, gCal and bCal, so they must be assigned before this
                // call.
                calcEquation(j);
                j++;
            }
        }

        // get details for calcs
        DataScope samp = control.getScope(idSamp);
        date = samp.getDate();
        local = samp.getLocal();
        roi = samp.getSize();
        txtDtLoc.setText(date + " @ " + local);
        txtRoi1.setText(roi);
        txtRoi2.setText(roi);
        // Closed here because populaLista and the save dialog each open their own connection.
        control.close();

        populaLista();

        ImageButton btnMail = (ImageButton) findViewById(R.id.btnMail);
        btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A toast explains which check failed: first network, then a valid email stored
                // under "email" in the UserInfo preferences.
                if (Tool.isNetworkOnline(getApplicationContext())) {
                    SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    String recipientEmail = sharedPreferences.getString("email", "");
                    if (Tool.isEmailValid(recipientEmail)) {
                        try {

                            // The same ROI text fills both dimensions, giving for example "Size:
                            // 50x50".
                            String msgMail = "Size: " + txtRoi1.getText().toString() + "x" + txtRoi2.getText().toString() + "\n";
                            msgMail += "Local: " + local + "\n";
                            msgMail += "Date: " + date + "\n\n";
                            msgMail += "Prediction data \n";
                            for (HashMap<String, String> map : listEq) {
                                // Each row adds a line such as "Time 5 Concentration = 2.000".
                                msgMail += map.get("name") + " " + map.get("conc") + "\n";
                            }

                            // send data to server
                            // the reply is shown on the UI thread when the send ends
                            HttpAsyncTask httpAsync = new HttpAsyncTask() {
                                @Override
                                protected void onPostExecute(String reply) {
                                    // Any reply containing "Ok" counts as success; any other reply
                                    // text is shown as it is.
                                    if (reply.contains("Ok")) {
                                        MessageBox("Email sent to " + recipientEmail);
                                    } else {
                                        MessageBox(reply);
                                    }
                                }
                            };
                            // Recipient, subject and body follow the endpoint as the task's
                            // parameters, in this order.
                            httpAsync.execute("https://info-service.example/enviaInfo.php", recipientEmail, "Univariate data info", msgMail);

                            // Replaces the current thread's policy with one that permits all
                            // operations; it is set after the task has been started.
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                        } catch (Exception ex) {
                            MessageBox(ex.getMessage());
                        }
                    } else {
                        MessageBox("Please go to Settings and inform email account!");
                    }
                } else {
                    MessageBox("Please check your network connection!");
                }

            }
        });

        // btnSave
        ImageButton btnSave = (ImageButton) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UniVectorSampFinalPage.this);
                builder.setTitle("Please enter a tip name");
                final EditText input = new EditText(UniVectorSampFinalPage.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // store parameter list
                        control = new DataControl(UniVectorSampFinalPage.this);

                        // save data
                        DataSavUniv savData = new DataSavUniv();
                        savData.setRefScope(idRef);
                        savData.setRefSamp(idSamp);
                        savData.setDate(date);
                        savData.setLocal(local);
                        savData.setSize(roi);
                        // The saved point count is the displayed number of enabled samples, not
                        // the raw database count.
                        savData.setPtos(txtPts.getText().toString());
                        // The tip name is stored exactly as typed, including an empty string.
                        savData.setTip(input.getText().toString());
                        control.addSavUniv(savData);

                        control.close();

                        MessageBox("Success on saving data!");
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        // plot
        ImageButton btnPlot = (ImageButton) findViewById(R.id.btnPlot);
        btnPlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), UniVectorEquationPlot.class);
                // new flag = 2
                plotData.setFlag(2);

                Bundle b = new Bundle();
                b.putParcelable("data", plotData);
                intent.putExtras(b); //Put data as parameter

                intent.putExtra("id", "-1");
                startActivity(intent);
            }
        });
        // The button is hidden straight after wiring, so its listener only runs if it is made
        // visible again.
        btnPlot.setVisibility(View.GONE);


    }

    private void populaLista() {

        itemEq = new HashMap<String, String>();
        listEq = new ArrayList<HashMap<String, String>>();

        // The old adapter is detached before the list is rebuilt.
        lstView.setAdapter(null);
        control = new DataControl(getApplicationContext());
        DataCalRes result = control.getCalRes(idRef);
        control.close();
        double slope = Double.parseDouble(result.getSlope());
        double intercept = Double.parseDouble(result.getInter());
        double r2 = Double.parseDouble(result.getRegr());
        // These replace the blank set by calcEquation, so samples are corrected with the stored
        // blanks, not the first calibration row.
        blankR = Double.parseDouble(result.getBlankR());
        blankG = Double.parseDouble(result.getBlankG());
        blankB = Double.parseDouble(result.getBlankB());

        // Shows the stored line, for example "Y = 2.000 * X + 1.000 @ R = 0.998", formatted with
        // the default locale.
        txtCurve.setText("Y = " + String.format("%.3f", slope) + " * X + " + String.format("%.3f", intercept) + " @ R = " + String.format("%.3f", r2));

        // fill results
        control = new DataControl(getApplicationContext());
        List<DataSamp> dataSample = control.getAllSamp(idSamp);
        // The point count can include disabled rows, and the arrays below are sized by it.
        int points = control.getPointsSamp(idSamp);
        control.close();

        txtPts.setText(String.valueOf(points));
        valR = new double[points];
        valG = new double[points];
        valB = new double[points];
        name = new String[points];
        resX = new double[points];

        int i = 0;
        for (DataSamp dados : dataSample) {

            if (dados.getEnable().equals("true")) {
                name[i] = dados.getName();
                r = Double.parseDouble(dados.getR());
                g = Double.parseDouble(dados.getG());
                b = Double.parseDouble(dados.getB());
                // Example: a sample (13, 24, 30) with blank (10, 20, 30) gives channels (3, 4, 0).
                valR[i] = r - blankR;
                valG[i] = g - blankG;
                valB[i] = b - blankB;

                itemEq = new HashMap<String, String>();
                itemEq.put("id", String.valueOf(i));
                itemEq.put("name", "Time " + name[i]);
                // compute also stores the prediction in resX[i] and refreshes plotEq.
                itemEq.put("conc", compute(i, slope, intercept, r2));
                // getColor reads the r, g and b fields just set, so it must follow those
                // assignments.
                itemEq.put("cor", getColor());
                // add to list
                listEq.add(itemEq);
                i++;
            }
        }
        // Replaces the raw count with the number of enabled samples actually listed.
        txtPts.setText(String.valueOf(i));
        // add to plot data
        plotData.setCurvaVect(curva);
        plotData.setListEqVect(plotEq);
        plotData.setRes(resX);
        plotData.setName(name);

        // bind list menu to array adapter
        SpecialAdptSampRes adapter = new SpecialAdptSampRes(this, listEq,
                R.layout.list_item_samp_res,
                new String[]{"id", "name", "conc", "cor"},
                new int[]{R.id.id, R.id.name, R.id.conc, R.id.cor});

        lstView.setAdapter(adapter);
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The hidden id view holds the row index i, which the plot page receives as its
                // "id" extra.
                TextView lstId = (TextView) view.findViewById(R.id.id);
                plotData.setFlag(2);

                Intent intent = new Intent(getApplicationContext(), UniVectorEquationPlot.class);
                Bundle b = new Bundle();
                b.putParcelable("data", plotData);
                intent.putExtras(b); //Put data as parameter

                intent.putExtra("id", String.valueOf(lstId.getText()));
                startActivity(intent);
            }
        });
    }

    private String getColor() {
        // Channels are truncated to int before hex formatting, e.g. (200.7, 100.2, 15.9) gives
        // "#c8640f"; values above 255 produce more than two digits per channel.
        return String.format("#%02x%02x%02x", (int) r, (int) g, (int) b);
    }

    private String compute(int i, double slope, double intercept, double r2) {

        // get values from list to read X
        double xPred = (Math.sqrt((valR[i] * valR[i]) + (valG[i] * valG[i]) + (valB[i] * valB[i])) - intercept) / slope;
        // add parameters to list
        plotEq[0] = slope;
        plotEq[1] = intercept;
        plotEq[2] = r2;
        resX[i] = xPred;
        return "Concentration = " + String.format("%.3f", xPred);
    }

    private void sortDesc(ArrayList<HashMap<String, String>> listResVel) {
        // Orders the maps by their numeric "regr" value, highest first, because rhs is compared
        // before lhs.
        Collections.sort(listResVel, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                return Double.compare(Double.parseDouble(rhs.get("regr")), Double.parseDouble(lhs.get("regr")));
            }
        });
    }

    private void calcEquation(int j) {
        // j == 0: blank
        if (j == 0) {
            // The first enabled row is the blank, so its curve value is zero by definition.
            blankR = rCal;
            blankG = gCal;
            blankB = bCal;
            curva[j] = 0;
        } else {
            // discount baseline: blank = first RGB value measured
            double R = rCal - blankR;
            double G = gCal - blankG;
            double B = bCal - blankB;
            // Euclidean length of the blank-subtracted vector, e.g. cal (13, 24, 30) with blank
            // (10, 20, 30) gives sqrt(9 + 16 + 0) = 5.
            curva[j] = Math.sqrt((R * R) + (G * G) + (B * B));
        }

    }

    @Override
    public void onBackPressed() {
        // "0" returns to the calibration page and any other number to the saved page; text that is
        // not an integer throws NumberFormatException.
        int control = Integer.parseInt(ctrl);
        if (control == 0) {
            startActivity(new Intent(getApplicationContext(), UniVectorSampCalibPage.class));
        } else {
            startActivity(new Intent(getApplicationContext(), UniVectorSavedPage.class));
        }
        // Finishing keeps this page off the back stack after navigating away.
        finish();
    }

    private void MessageBox(String text) {
        // Uses the application context with a short duration, so messages from async callbacks can
        // also be shown here.
        Toast.makeText(this.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
