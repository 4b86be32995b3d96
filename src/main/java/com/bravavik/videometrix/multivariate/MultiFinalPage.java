/*
 * Builds the PCA result screen for one stored multivariate run. It reads the run's enabled frames
 * from DataControl and fills a channel-by-frame matrix from each frame's color. It then
 * preprocesses that matrix by autoscale or mean-center, decomposes it with an EJML SVD and lists
 * each component's eigenvalue and explained variance. Data flows onCreate → populaLista →
 * computeByChannel (frame list, matrix, row labels) → geraPCA, and fields such as red..intensity,
 * nome and corInfo carry values between these steps, so their order matters. Results are left on
 * the application-wide VideoMetrix object, which onBackPressed invalidates; buttons switch lists,
 * email a summary, save the run under a tip name or open MultiEquationPlot.
 */
package com.bravavik.videometrix.multivariate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataMult;
import com.bravavik.videometrix.db.DataSavMult;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.ProcessingColor;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.tools.VideoMetrix;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ejml.data.DenseMatrix64F;
import org.ejml.factory.DecompositionFactory;
import org.ejml.interfaces.decomposition.SingularValueDecomposition;
import org.ejml.ops.SingularOps;

public class MultiFinalPage extends AppCompatActivity {

    /**
     * Opened and closed around each database use rather than kept open; the save dialog reassigns
     * it as well.
     */
    DataControl control;

    /**
     * roi is the size extra, shown twice and mailed as size x size; ptos is the frame count as
     * text; ctrl picks the page onBackPressed returns to.
     */
    String roi, ptos, ctrl;

    TextView txtRoi1, txtRoi2, txtLista, txtDtLoc, txtChannel, txtMethod, txtPts;

    String date, local, idRef, reader;

    int[] channel;
    /**
     * pts sizes the frame columns and the nome and corInfo arrays; count sizes the matrix rows and
     * domain.
     */
    int pts = 0, count = 0;
    /**
     * Color components of the frame being read; getColor sets them and calcChannel copies them
     * into that frame's column, so the two calls must stay paired per frame.
     */
    double red, green, blue, hue, saturation, value, intensity, lightness;
    /**
     * Per-frame name and hex color, indexed by matrix column.
     */
    String[] nome, corInfo;
    /**
     * data is the channel-by-frame matrix; scores comes from Tool.getScores on the right vectors
     * and singular values.
     */
    double[][] data, rawData, preprocessed, rightVectors, leftVectors, scores;
    double[] singularValues;
    /**
     * One channel letter per matrix row, in row order.
     */
    String[] domain;

    /**
     * Selects Tool.Autoscale over Tool.MeanCenter; read from the auto extra, true when that extra
     * is absent.
     */
    Boolean autoscale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_final_page);

        roi = getIntent().getStringExtra("size");
        local = getIntent().getStringExtra("local");
        date = getIntent().getStringExtra("date");
        reader = getIntent().getStringExtra("reader");
        autoscale = getIntent().getBooleanExtra("auto", true);
        idRef = getIntent().getStringExtra("idRef");
        ctrl = getIntent().getStringExtra("ctrl");

        // The point count is read once and the connection closed before any view work.
        control = new DataControl(getApplicationContext());
        ptos = String.valueOf(control.getPointsMult(idRef));
        control.close();

        txtRoi1 = (TextView) findViewById(R.id.txtRoi1);
        txtRoi2 = (TextView) findViewById(R.id.txtRoi2);
        txtDtLoc = (TextView) findViewById(R.id.txtDtLoc);
        txtChannel = (TextView) findViewById(R.id.txtChannel);
        txtMethod = (TextView) findViewById(R.id.txtMethod);
        txtPts = (TextView) findViewById(R.id.txtPts);
        txtLista = (TextView) findViewById(R.id.txtLista);
        lstViewPca = (ListView) findViewById(R.id.lstViewPca);
        lstViewInfo = (ListView) findViewById(R.id.lstViewInfo);

        txtRoi1.setText(roi);
        txtRoi2.setText(roi);
        txtDtLoc.setText(date + " @ " + local);
        txtPts.setText(ptos);
        txtChannel.setText(Tool.parseReader(reader));
        txtMethod.setText(autoscale ? "Autoscale" : "Mean-center");

        // dimensiona o numero de pontos para a matriz de dados
        pts = Integer.parseInt(ptos);

        // dimensiona a lista de nomes e cores
        nome = new String[pts];
        corInfo = new String[pts];

        // Fills both lists and runs the PCA before any button can be pressed; on failure the page
        // is left through onBackPressed.
        populaLista();

        Button btnInfo = (Button) findViewById(R.id.btnInfo);
        // Info and PCA share one area: each button hides the other list and retitles the area.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtLista.setText("Sampling data info");
                lstViewPca.setVisibility(View.GONE);
                lstViewInfo.setVisibility(View.VISIBLE);
            }
        });

        Button btnPca = (Button) findViewById(R.id.btnPCA);
        btnPca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtLista.setText("Component variation");
                lstViewInfo.setVisibility(View.GONE);
                lstViewPca.setVisibility(View.VISIBLE);
            }
        });

        Button btnEmail = (Button) findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Requires network and a stored email that passes Tool.isEmailValid; each failed
                // check shows its own toast and sends nothing.
                if (Tool.isNetworkOnline(getApplicationContext())) {
                    SharedPreferences share = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    String emailFrom = share.getString("email", "");

                    //check if string is a valid email address
                    if (Tool.isEmailValid(emailFrom)) {
                        try {
                            // The body repeats the header fields, with roi 50 written as Size:
                            // 50x50, then one line per listPca entry, which already carries its
                            // EigenValue:, Var: and Var-acum: labels.
                            String msg = "Channels: " + txtChannel.getText().toString() + "\n";
                            msg = msg + "Size: " + roi + "x" + roi + "\n";
                            msg = msg + "Local: " + local + "\n";
                            msg = msg + "Date: " + date + "\n";
                            msg = msg + "Method: " + txtMethod.getText().toString() + "\n\n";

                            msg = msg + "Component variation \n";

                            for (HashMap<String, String> eigen : listPca) {
                                msg += eigen.get("pc") + " " + eigen.get("eigen") + " " + eigen.get("var") + " " + eigen.get("varacum") + "\n";
                            }

                            String urlAddress = "https://mail-relay.example/enviaInfo.php";

                            // The reply comes back on the UI thread when the post ends. The send
                            // counts as done only when it contains "Ok"; any other reply text is
                            // shown to the user as is.
                            HttpAsyncTask request = new HttpAsyncTask() {
                                @Override
                                protected void onPostExecute(String reply) {
                                    if (reply.contains("Ok")) {
                                        MessageBox("Email sent to " + emailFrom);
                                    } else {
                                        MessageBox(reply);
                                    }
                                }
                            };
                            // Arguments are passed in the order address, sender email, subject,
                            // body.
                            request.execute(urlAddress, emailFrom, "Multivariate data info", msg);

                            // Lifts all StrictMode thread-policy checks for the UI thread from
                            // here on; this runs after the request has been started.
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
        });

        // Score, Load and Biplot all open MultiEquationPlot and differ only in the op extra: 1, 0
        // and 2.
        ImageButton btnScore = (ImageButton) findViewById(R.id.btnScore);
        btnScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent envia = new Intent(getApplicationContext(), MultiEquationPlot.class);
                Bundle param = new Bundle();
                param.putString("op","1");
                envia.putExtras(param);
                startActivity(envia);
            }
        });

        ImageButton btnLoad = (ImageButton) findViewById(R.id.btnLoad);
        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent envia = new Intent(getApplicationContext(), MultiEquationPlot.class);
                Bundle param = new Bundle();
                param.putString("op","0");
                envia.putExtras(param);
                startActivity(envia);
            }
        });

        ImageButton btnBiplot = (ImageButton) findViewById(R.id.btnBiplot);
        btnBiplot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent envia = new Intent(getApplicationContext(), MultiEquationPlot.class);
                Bundle param = new Bundle();
                param.putString("op","2");
                envia.putExtras(param);
                startActivity(envia);
            }
        });

        ImageButton btnSave = (ImageButton) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves run settings only, not the computed matrices: the dialog text becomes the
                // tip, and the rest comes from the intent extras and the shown point count.
                AlertDialog.Builder alert = new AlertDialog.Builder(MultiFinalPage.this);

                alert.setTitle("Please enter a tip name");

                final EditText input = new EditText(MultiFinalPage.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                alert.setView(input);

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        control = new DataControl(MultiFinalPage.this);

                        DataSavMult data = new DataSavMult();
                        data.setRefScope(idRef);
                        data.setChannel(reader);
                        data.setDate(date);
                        data.setLocal(local);
                        data.setSize(roi);
                        data.setPtos(txtPts.getText().toString());
                        // Stored as the text true or false.
                        data.setAuto(String.valueOf(autoscale));
                        // Taken as typed; an empty name is not rejected.
                        data.setTip(input.getText().toString());
                        control.addSavMult(data);
                        control.close();

                        MessageBox("Success on saving data!");
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                alert.show();
            }
        });

    }

    /**
     * count and channel must exist before computeByChannel sizes and fills the matrix, and geraPCA
     * needs that filled matrix. Any exception in these steps, such as fewer than eight channel
     * flags, shows the mean-center hint and leaves through onBackPressed.
     */
    private void populaLista() {
        try {
            count = Tool.SumString(reader);
            // The lookahead (?!^) splits between every pair of characters, so "10110000" becomes
            // eight one-character strings.
            channel = Tool.ConvertToIntArray(reader.split("(?!^)"));

            computeByChannel();

            geraPCA();

        } catch (Exception e) {
            MessageBox("Please use mean-center method!");
            onBackPressed();
        }
    }

    /**
     * Both lists occupy the same place; only one is visible at a time.
     */
    ListView lstViewPca, lstViewInfo;
    /**
     * listPca also supplies the component lines of the email body.
     */
    ArrayList<HashMap<String, String>> listInfo, listPca;
    HashMap<String, String> itemInfo, itemPca;

    /**
     * data has one row per selected channel and one column per frame, e.g. three channels over 20
     * frames gives 3 x 20. Only enabled frames (pts counts those) take a column.
     */
    private void computeByChannel() {
        data = new double[count][pts];
        domain = new String[count];
        // Drops any previous adapter before the list is rebuilt.
        lstViewInfo.setAdapter(null);

        control = new DataControl(getApplicationContext());
        List<DataMult> mult = control.getAllMult(idRef);
        control.close();

        listInfo = new ArrayList<HashMap<String, String>>();
        int row=0;

        // Inside the loop, data is the DataMult record and hides the matrix field; calcChannel
        // still writes the field.
        for (DataMult data : mult) {
            // Only the exact text true counts. Other frames take no column, so row is the column
            // index among enabled frames. More enabled frames than pts overflow nome and corInfo,
            // and fewer leave trailing zero columns.
            if (!data.getEnable().equals("true"))
                continue;
            itemInfo = new HashMap<String, String>();
            itemInfo.put("index", "Frame #"+String.valueOf(row+1));
            // getName and getColor store into nome and corInfo at row; getColor also loads the
            // color fields, so it must run before calcChannel(row).
            itemInfo.put("nome", "Time: "+getName(data.getName(),row));
            itemInfo.put("cor", getColor(data.getR(), data.getG(), data.getB(), row));
            listInfo.add(itemInfo);
            calcChannel(row);
            row++;
        }

        SpecialAdptInfo adapter = new SpecialAdptInfo(this, listInfo, R.layout.list_item_mult_info,
                new String[]{"index","nome","cor"}, new int[]{R.id.index, R.id.nome, R.id.cor});

        lstViewInfo.setAdapter(adapter);

        geraDominio();
    }

    private String getColor(String r,String g,String b, int i) {

        red = Double.parseDouble(r);
        green = Double.parseDouble(g);
        blue = Double.parseDouble(b);

        ProcessingColor processingColor = ProcessingColor.FromRgb(red, green, blue);
        hue = processingColor.H;
        saturation = processingColor.S;
        value = processingColor.V;
        lightness = processingColor.L;
        intensity = processingColor.I;

        String hex = String.format("#%02x%02x%02x", (int) red, (int) green, (int) blue);
        corInfo[i] = hex;
        return hex;
    }


    /**
     * Packs the selected channels into consecutive matrix rows of column "index", skipping
     * unselected ones. With flags {1,0,1,1,0,0,0,0}, R goes to
     * row 0, B to row 1 and H to row 2.
     */
    private void calcChannel(int index) {
        int row=0;
        if (channel[0]==1) {
            data[row][index] = red;
            row++;
        }
        if (channel[1]==1) {
            data[row][index] = green;
            row++;
        }
        if (channel[2]==1) {
            data[row][index] = blue;
            row++;
        }
        if (channel[3]==1) {
            data[row][index] = hue;
            row++;
        }
        if (channel[4]==1) {
            data[row][index] = saturation;
            row++;
        }
        if (channel[5]==1) {
            data[row][index] = value;
            row++;
        }
        if (channel[6]==1) {
            data[row][index] = lightness;
            row++;
        }
        if (channel[7]==1) {
            data[row][index] = intensity;
        }
    }


    /**
     * Clears the shared state on VideoMetrix, then opens the page named by ctrl: 0 sampling, 1
     * results, anything else saved. A missing or non-numeric ctrl throws NumberFormatException.
     * super is not called; this activity finishes once the page is started.
     */
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        ((VideoMetrix)getApplicationContext()).invalidate();

        Intent win;

        if (Integer.parseInt(ctrl) == 0) {
            win = new Intent(getApplicationContext(), MultiSampPage.class);
        } else if (Integer.parseInt(ctrl) == 1) {
            win = new Intent(getApplicationContext(), MultiResultPage.class);
        } else {
            win = new Intent(getApplicationContext(), MultiSavedPage.class);
        }
        startActivity(win);
        finish();
    }

    /**
     * Records the name at nome[i] and returns it unchanged for the list item.
     */
    private String getName(String name,int i) {
        nome[i] = name;
        return name;
    }

    private void geraPCA() {

        // The assignment shares the array with data; no copy is made.
        rawData = data;

        if (autoscale) {
            preprocessed = Tool.Autoscale(rawData);
        } else {
            preprocessed = Tool.MeanCenter(rawData);
        }

        // preprocessed[0] must exist; an exception here reaches the catch in populaLista.
        int rows = preprocessed.length;
        int cols = preprocessed[0].length;

        // Asks for both U and V with compact set to false, so U is rows x rows and V is cols x
        // cols.
        SingularValueDecomposition<DenseMatrix64F> svd = DecompositionFactory.svd(rows, cols, true, true, false);
        svd.decompose(new DenseMatrix64F(preprocessed));

        singularValues = svd.getSingularValues();

        // EJML does not sort the singular values: put them (and U, V) in descending order
        DenseMatrix64F U = svd.getU(null, false), V = svd.getV(null, false);
        // The false flags say U and V are not transposed; the call reorders the values and swaps
        // the matching columns of U and V with them.
        SingularOps.descendingOrder(U, false, singularValues, singularValues.length, V, false);

        leftVectors = toArray(U); //left singular vectors
        rightVectors = toArray(V); //right singular vectors

        scores = Tool.getScores(rightVectors,singularValues);

        double[] eigenValues = new double[singularValues.length];
        double[] cumSum = new double[singularValues.length];
        double sum = 0.0;

        // Eigenvalues are squared singular values, and cumSum holds the running total: singular
        // values 3, 2, 1 give 9, 4, 1 and cumSum 9, 13, 14.
        for (int i=0; i < singularValues.length; i++) {
            eigenValues[i] = singularValues[i]*singularValues[i];
            sum = sum + eigenValues[i];
            cumSum[i] += sum;
        }

        // With total 14 in that example, the list shows Var 64.29%, 28.57%, 7.14% and Var-acum
        // 64.29%, 92.86%, 100.00%.
        double total = Tool.SumDoubleArray(eigenValues);

        // Results go on the application object for other pages; the scores are stored through
        // setVt.
        VideoMetrix global = (VideoMetrix) getApplicationContext();

        global.setNome(nome);
        global.setU(leftVectors);
        global.setVt(scores);
        global.setVar(eigenValues);
        global.setCorInfo(corInfo);
        global.setDomain(domain);

        lstViewPca.setAdapter(null);

        listPca = new ArrayList<>();

        for (int i=0; i<singularValues.length; i++) {
            itemPca = new HashMap<>();
            itemPca.put("pc", "PC"+String.valueOf(i+1));
            itemPca.put("eigen", "EigenValue: "+String.format("%.5g",eigenValues[i]));
            itemPca.put("var", "Var: " +String.format("%.2f",eigenValues[i]*100/total)+"%");
            itemPca.put("varacum", "Var-acum: "+String.format("%.2f",cumSum[i]*100/total)+"%");
            listPca.add(itemPca);
        }

        SpecialAdptPca adapter = new SpecialAdptPca(this, listPca, R.layout.list_item_mult_pca,
                new String[]{"pc","eigen","var","varacum"}, new int[]{R.id.pc, R.id.eigen, R.id.var, R.id.varacum});

        lstViewPca.setAdapter(adapter);
    }

    /**
     * Copies a matrix element by element into a new row-major array of the same shape.
     */
    private double[][] toArray(DenseMatrix64F mat) {
        double[][] data = new double[mat.getNumRows()][mat.getNumCols()];

        for (int i=0; i<mat.getNumRows(); i++) {
            for (int j=0; j<mat.getNumCols(); j++) {
                data[i][j] = mat.get(i,j);
            }
        }
        return  data;
    }

    /**
     * Writes one letter per selected flag, in the order calcChannel fills rows, so domain[k]
     * labels data row k; flags {1,0,1,1,0,0,0,0} give R, B, H.
     */
    private void geraDominio() {

        int column=0;
        if (channel[0]==1) {
            domain[column] = "R";
            column++;
        }
        if (channel[1]==1) {
            domain[column] = "G";
            column++;
        }
        if (channel[2]==1) {
            domain[column] = "B";
            column++;
        }
        if (channel[3]==1) {
            domain[column] = "H";
            column++;
        }
        if (channel[4]==1) {
            domain[column] = "S";
            column++;
        }
        if (channel[5]==1) {
            domain[column] = "V";
            column++;
        }
        if (channel[6]==1) {
            domain[column] = "L";
            column++;
        }
        if (channel[7]==1) {
            domain[column] = "I";
        }
    }


    /**
     * Short toast on the application context, used for every status and error message on this
     * page.
     */
    private void MessageBox(String msg) {
        Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Debug output to standard out: a size line, then rows of tab-separated values rounded to four
     * decimals, so 0.123456 prints as 0.1235 and 2.0 as 2.
     */
    public static void printMatrix(DenseMatrix64F mat){
        System.out.println(String.valueOf(mat.getNumRows())+" X "+String.valueOf(mat.getNumCols()));
        DecimalFormat df = new DecimalFormat("#.####");
        StringBuffer b = new StringBuffer();
        for (int i=0; i<mat.getNumRows(); i++) {
            for (int j=0; j<mat.getNumCols(); j++) {
                b.append(df.format(mat.get(i,j))).append("\t");
            }
            b.append("\n");
        }
        System.out.println(b.toString());
    }

    /**
     * Same layout for a plain array; every row is read to the length of row 0, and an empty array
     * throws on array[0].
     */
    public static void print(double [][] array){
        System.out.println(array.length+" X "+array[0].length);
        DecimalFormat df = new DecimalFormat("#.####");

        StringBuffer b = new StringBuffer();
        for (int i=0; i<array.length; i++) {
            for (int j=0; j<array[0].length; j++) {
                b.append(df.format(array[i][j])).append("\t");
            }
            b.append("\n");
        }
        System.out.println(b.toString());
    }

    /**
     * Prints the length, then one value per line.
     */
    public static void printD(double[] d){
        System.out.println("Size "+d.length);
        for (int i=0;i<d.length;i++)
            System.out.println(d[i]);
    }

    /**
     * String counterpart of printD; null entries print as null.
     */
    public static void printS(String[] s){
        System.out.println("Size "+s.length);
        for (int i=0;i<s.length;i++)
            System.out.println(s[i]);
    }

}
