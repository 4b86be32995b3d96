/*
 * Predicts concentrations for each enabled sample of a group, using univariate calibration lines
 * stored for a reference group. onCreate first reads the enabled calibration points into
 * per-channel arrays. populaLista then turns each enabled sample's RGB into eight inverted channel
 * values and applies each stored slope and intercept to predict concentrations. It lists the
 * channels in an expandable list sorted by |r|. The shared arrays plotEq, regr and resX must be
 * allocated before populaLista runs, because compute fills them. Tapping a result opens a plot
 * screen with these arrays, and two buttons either email the listed results or save the scope as a
 * named record.
 */
package com.bravavik.videometrix.univariate.Channel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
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
import com.bravavik.videometrix.tools.ProcessingColor;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.univariate.CustomListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class UniSampFinalPage extends AppCompatActivity {
    // UI controls
    TextView txtRoi1, txtRoi2, txtDtLoc, txtPts, txtLista;
    /**
     * Channel order R, G, B, H, S, V, L, I; its length sizes every per-channel array, and
     * compute's switch cases 0 to 7 read values in this same order.
     */
    String[] canal = {"R", "G", "B", "H", "S", "V", "L", "I"};
    /**
     * Intent extras: idSamp selects the sample group, idRef the calibration group, and ctrl
     * decides where the back button leads.
     */
    String idSamp, idRef, ctrl;
    ExpandableListView expListView;
    /**
     * listChannel holds one map per stored equation with keys id, canal, equation and regr; it
     * gets sorted by regr, and its id keeps the original row index used in resX and plotEq.
     */
    ArrayList<HashMap<String, String>> listSampl, listChannel;
    HashMap<String, String> itemSampl, itemChannel;
    // Lista expansível na tela
    ArrayList<String> listDataHeader;
    /**
     * Maps each header string to its per-sample lines, so the header text also serves as the key.
     */
    HashMap<String, List<String>> listDataChild;
    //Classes
    ProcessingColor[] colors;
    DataControl control;

    //Gráficos
    SharedPlotData plotData;

    //Info for sending by email
    String date, local, roi;

    // Valores da camera
    double redSamp, greenSamp, blueSamp, hue, saturation, value, lightness, intensity;
    /**
     * Raw RGB of the calibration point being read; calcEquation reads them right after the loop in
     * onCreate sets them.
     */
    double rCal, gCal, bCal;

    // Valores da amostra
    double[] valR, valG, valB;
    /**
     * Per-sample arrays, indexed in the order enabled samples are met, not by database position.
     */
    String[] name, id;

    // Valores para calibração
    double[] conc;

    // Result variables
    double[][] plotEq, resX;
    /**
     * plotEq rows hold slope, intercept and r per equation row; resX[row][sample] is the predicted
     * concentration; regr keeps |r| per row; curva[channel][point] holds the calibration channel
     * values.
     */
    double[] regr, curva[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_samp_final_page);
        // Puxa a ID do grupo selecionado anteriormente
        idSamp = getIntent().getStringExtra("idSamp");
        idRef = getIntent().getStringExtra("idRef");
        ctrl = getIntent().getStringExtra("ctrl");

        //Inicia os controles da tela
        txtRoi1 = (TextView) findViewById(R.id.txtRoi1);
        txtRoi2 = (TextView) findViewById(R.id.txtRoi2);
        txtDtLoc = (TextView) findViewById(R.id.txtDtLoc);
        txtPts = (TextView) findViewById(R.id.txtPts);
        txtLista = (TextView) findViewById(R.id.txtLista);
        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        // Inicia a classe dos gráficos
        plotData = new SharedPlotData();

        //Inicia a classe do db
        control = new DataControl(getApplicationContext());

        //Obtém o numero de pontos da calibração
        int pts = control.getPointsCal(idRef);
        // plotEq and regr must exist before populaLista, since compute writes into them; each has
        // one column per channel, so at most eight equation rows fit.
        plotEq = new double[3][canal.length];
        regr = new double[canal.length];
        // The arrays are sized by the enabled point count, which k counts too.
        curva = new double[canal.length][pts];
        conc = new double[pts];
        plotData.setPts(String.valueOf(pts));

        plotData.setIdRef(idRef);

        //Lista de calibração
        List<DataCal> calList = control.getAllCals(idRef);
        // k advances only on enabled points, so disabled points leave no gaps in conc and curva.
        int k = 0;
        for (DataCal cg : calList) {
            // Enable flags are stored as strings; only the exact text "true" counts.
            if (cg.getEnable().equals("true")) {
                rCal = Double.parseDouble(cg.getR());
                gCal = Double.parseDouble(cg.getG());
                bCal = Double.parseDouble(cg.getB());
                conc[k] = Double.parseDouble(cg.getConc());

                //Inicia o array de pontos
                calcEquation(k);
                k++;
            }
        }

        //Escopo que saberá data e local
        DataScope scope = control.getScope(idSamp);
        // Date, place and ROI size are kept in fields because the email body and the saved record
        // reuse them.
        date = scope.getDate();
        local = scope.getLocal();
        roi = scope.getSize();
        txtDtLoc.setText(date + " @ " + local);
        // Both size fields show the same ROI text, so the email body prints it as "roi x roi".
        txtRoi1.setText(roi);
        txtRoi2.setText(roi);

        // Chama o procedimento de lista das amostras
        populaLista();


        //Envia os dados por email
        ImageButton btnMail = (ImageButton) findViewById(R.id.btnMail);
        btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a network and a valid address stored under "UserInfo"; each failed check
                // only shows a toast and nothing is sent.
                if (Tool.isNetworkOnline(getApplicationContext())) {
                    SharedPreferences emails = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    String email = emails.getString("email", "");
                    if (Tool.isEmailValid(email)) {
                        try {
                            // The body lists size, place and date, then each header followed by
                            // its per-sample lines in the sorted order, with a blank line after
                            // each group.
                            String value = "Size: " + txtRoi1.getText().toString() + "x" + txtRoi2.getText().toString() + "\n";
                            value += "Local: " + local + "\n";
                            value += "Date: " + date + "\n\n";
                            value += "Prediction data" + " \n";
                            for (String header : listDataHeader) {
                                // Inclui a prediction
                                value += header + "\n";
                                // Inclui a lista de conc. calculadas
                                for (String detail : listDataChild.get(header)) {
                                    value += detail + "\n";
                                }
                                value += "\n";
                            }

                            // The request's reply comes back on the UI thread when it ends.
                            HttpAsyncTask task = new HttpAsyncTask() {
                                @Override
                                protected void onPostExecute(String reply) {
                                    // Success is detected by the reply containing "Ok"; any other
                                    // reply text is shown as-is.
                                    if (reply.contains("Ok"))
                                        MessageBox("Email sent to " + email);
                                    else
                                        MessageBox(reply);
                                }
                            };
                            task.execute("https://app.example/enviaInfo.php", email, "Univariate data info", value);

                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);

                        } catch (Exception e) {
                            // Any exception while building or starting the request is shown as a
                            // toast instead of crashing the screen.
                            MessageBox(e.getMessage());
                        }
                    } else {
                        MessageBox("Please go to Settings and inform email account!");
                    }
                } else {
                    MessageBox("Please check your network connection!");
                }
            }
        });

        //Salva os dados localmente para serem lidos depois
        ImageButton btnSave = (ImageButton) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving first asks for a name in a dialog; only the OK button writes a record.
                AlertDialog.Builder builder = new AlertDialog.Builder(UniSampFinalPage.this);
                builder.setTitle("Please enter a tip name");

                // Set up the input
                final EditText input = new EditText(UniSampFinalPage.this);
                // Specify the type of input expected: plain text
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh DataControl is opened for the single insert and closed right
                        // after it.
                        control = new DataControl(UniSampFinalPage.this);
                        DataSavUniv uni = new DataSavUniv();
                        uni.setRefScope(idRef);
                        uni.setRefSamp(idSamp);
                        uni.setDate(date);
                        uni.setLocal(local);
                        uni.setSize(roi);
                        // txtPts holds the enabled sample point count set in populaLista.
                        uni.setPtos(txtPts.getText().toString());
                        // The name is stored exactly as typed, empty text included.
                        uni.setTip(input.getText().toString());
                        control.addSavUniv(uni);
                        MessageBox("Success on saving data!");
                        control.close();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {dialog.cancel();
                    }
                });
                builder.show();
            }
        });
    }

    // Lista as amostras contidas no grupo
    private void populaLista() {
        // Every list is rebuilt from scratch on each call.
        listSampl = new ArrayList<>();
        itemChannel = new HashMap<>();
        listChannel = new ArrayList<>();
        control = new DataControl(getApplicationContext());

        // Obtém as amostras a serem lidas
        List<DataSamp> sampList = control.getAllSamp(idSamp);
        int k = 0;

        // Número total de pontos das amostras
        int pts = control.getPointsSamp(idSamp);
        // The sample point count sizes every per-sample array below.
        txtPts.setText(String.valueOf(pts));
        control.close();

        // resX gets one row per channel and one column per sample point.
        resX = new double[canal.length][pts];
        valR = new double[pts];
        valG = new double[pts];
        valB = new double[pts];
        name = new String[pts];
        id = new String[pts];
        colors = new ProcessingColor[pts];
        // Para cada amostra
        for (DataSamp sl : sampList) {
            // Only enabled samples are used; k packs them into consecutive slots.
            if (sl.getEnable().equals("true")) {
                // Valores
                id[k] = sl.getId();
                name[k] = sl.getName();
                redSamp = Double.parseDouble(sl.getR());
                greenSamp = Double.parseDouble(sl.getG());
                blueSamp = Double.parseDouble(sl.getB());
                // Each reading is inverted as 255 minus the value, e.g. R 200 becomes 55, so
                // darker samples give larger numbers; calcEquation inverts calibration points the
                // same way, keeping both on one scale.
                valR[k] = 255 - redSamp;
                valG[k] = 255 - greenSamp;
                valB[k] = 255 - blueSamp;

                // Gera a classe de processamento de cores
                colors[k] = ProcessingColor.FromRgb(valR[k], valG[k], valB[k]);

                //Inicia o array de pontos
                itemSampl = new HashMap<>();
                itemSampl.put("id", id[k]); // id
                itemSampl.put("name", "Name: " + name[k]); // nome
                // The label uses zero-based k, so the first enabled sample reads "Sample #0".
                itemSampl.put("conc", "Sample #" + String.valueOf(k)); // conc
                // getColor reads redSamp, greenSamp and blueSamp set just above, so the swatch
                // shows the raw, non-inverted color of this sample.
                itemSampl.put("cor", getColor()); // cor
                listSampl.add(itemSampl);

                k++;
            }
        }


        control = new DataControl(getApplicationContext());
        // Lista de equações para as informações
        List<DataCalRes> eqList = control.getAllCalRes(idRef);
        control.close();
        // y serves both as the row in plotEq, regr and resX and as the channel index compute
        // switches on, so the y-th stored equation is applied to channel canal[y].
        int y = 0;
        // Para cada equação
        for (DataCalRes eq : eqList) {
            itemChannel = new HashMap<>();
            itemChannel.put("id", String.valueOf(y)); // id
            itemChannel.put("canal", "Channel " + eq.getChan()); // nome
            // Besides formatting the equation, compute fills resX row y for every sample and
            // stores |r| in regr[y], which the next line reads.
            itemChannel.put("equation", compute(y, Double.parseDouble(eq.getSlope()), Double.parseDouble(eq.getInter()), Double.parseDouble(eq.getRegr()))); // equação
            itemChannel.put("regr", String.valueOf(regr[y])); // correlação
            listChannel.add(itemChannel);
            y++;
        }

        //Sort correlation
        sortDesc(listChannel);

        // Início da lista expansível
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        for (int i = 0; i < listChannel.size(); i++) {
            // Inclui o canal na lista
            listDataHeader.add(listChannel.get(i).get("canal") + "\n" + listChannel.get(i).get("equation"));

            // Adiciona todas as concentrações calculadas para o canal!
            List<String> details = new ArrayList<>();
            // One line per sample slot; name.length is the point count from getPointsSamp.
            for (int j = 0; j < name.length; j++) {
                // The id maps this sorted entry back to its resX row.
                int id = Integer.parseInt(listChannel.get(i).get("id"));
                details.add("Time: " + name[j] + " Conc.: " + String.format("%.3f", resX[id][j]));
            }
            listDataChild.put(listDataHeader.get(i), details); // info
        }

        // The adapter receives headers in descending |r| order.
        final CustomListAdapter listAdapter = new CustomListAdapter(this, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        // Call equation
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                //Declara e preenche o objeto dos gráficos
                plotData.setCurva(curva);
                plotData.setListEq(plotEq);
                plotData.setName(name);
                plotData.setResX(resX);
                plotData.setFlag(2);
                plotData.setList(listChannel);

                //Passando parâmetros para o gráfico
                Intent pedirPlot = new Intent(getApplicationContext(), UniEquationPlot.class);
                // adicionar ID dos parâmetros
                Bundle plotValues = new Bundle();
                plotValues.putParcelable("data", plotData);
                pedirPlot.putExtras(plotValues);
                // Sends the original row index, not the sorted group position.
                pedirPlot.putExtra("id", listChannel.get(groupPosition).get("id"));
                pedirPlot.putExtra("idRef", idRef);
                startActivity(pedirPlot);
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });

    }

    // Recupera a cor da amostra correspondente
    private String getColor() {
        // converte para hexa as cores capturadas
        return String.format("#%02x%02x%02x", (int) redSamp, (int) greenSamp, (int) blueSamp);
    }

    // Calcula para encontrar as equações!
    private String compute(int y, double m1, double b1, double r1) {
        // Armazena o resultado obtido para depois
        plotEq[0][y] = m1;
        plotEq[1][y] = b1;
        plotEq[2][y] = r1;

        // Inverts y = m*x + b as x = (y - b) / m for each sample; e.g. m1 = 2, b1 = 10 and valR 50
        // give 20. A zero slope gives infinite or NaN results.
        for (int i = 0; i < colors.length; i++) {
            // Case y picks which channel value of the sample feeds the inversion, following the
            // canal order.
            switch (y) {
                case 0:
                    resX[y][i] = (valR[i] - b1) / m1;
                    break;
                case 1:
                    resX[y][i] = (valG[i] - b1) / m1;
                    break;
                case 2:
                    resX[y][i] = (valB[i] - b1) / m1;
                    break;
                case 3:
                    resX[y][i] = (colors[i].H - b1) / m1;
                    break;
                case 4:
                    resX[y][i] = (colors[i].S - b1) / m1;
                    break;
                case 5:
                    resX[y][i] = (colors[i].V - b1) / m1;
                    break;
                case 6:
                    resX[y][i] = (colors[i].L - b1) / m1;
                    break;
                case 7:
                    resX[y][i] = (colors[i].I - b1) / m1;
                    break;
            }
        }
        // Stores |r| so strong negative correlations rank as high as positive ones.
        regr[y] = Math.abs(r1);
        // Only a positive intercept gets " + "; b1 = -3.5 prints " - 3.500" and b1 = 0 prints " -
        // 0.000". r itself is printed with its sign.
        String sign = b1 > 0 ? " + " : " - ";
        return "y = " + String.format("%.3f", m1) + "*x" + sign + String.format("%.3f", Math.abs(b1)) + " @ r = " + String.format("%.3f", r1);
    }

    //Organiza decrescente
    private void sortDesc(ArrayList<HashMap<String, String>> arrayList) {
        Collections.sort(arrayList, new Comparator<HashMap<String, String>>() {

            @Override
            public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                // These strings come from String.valueOf of regr, so they parse back exactly.
                double d1 = Double.parseDouble(o1.get("regr"));
                double d2 = Double.parseDouble(o2.get("regr"));
                // Compares |r| as numbers, in descending order, so 0.98 comes before 0.9 and 1.0E-4
                // after both, and an undefined r (NaN) comes last. Collections.sort is stable, so
                // equal values keep their list order.
                return Double.compare(Double.isNaN(d2) ? -1 : d2, Double.isNaN(d1) ? -1 : d1);
            }
        });
    }

    // Calcula a equação
    private void calcEquation(int k) {
        // Calibration readings get the same 255 inversion as the samples.
        curva[0][k] = 255 - rCal;
        curva[1][k] = 255 - gCal;
        curva[2][k] = 255 - bCal;

        // This local colors shadows the per-sample field and only serves this point.
        ProcessingColor colors = ProcessingColor.FromRgb(curva[0][k], curva[1][k], curva[2][k]);

        curva[3][k] = colors.H;
        curva[4][k] = colors.S;
        curva[5][k] = colors.V;
        curva[6][k] = colors.L;
        curva[7][k] = colors.I;
    }

    //Função do botao de voltar
    @Override
    public void onBackPressed() {
        // ctrl must parse as an integer; 0 goes back to UniSampCalibPage, any other value to
        // UniSavedPage, and finish removes this screen.
        int c = Integer.parseInt(ctrl);
        Intent overview = (c == 0) ? new Intent(getApplicationContext(), UniSampCalibPage.class) : new Intent(getApplicationContext(), UniSavedPage.class);
        startActivity(overview);
        finish();
    }

    // MessageBox with string
    private void MessageBox(String message) {
        // Short toast on the application context, used for every status and error message here.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
