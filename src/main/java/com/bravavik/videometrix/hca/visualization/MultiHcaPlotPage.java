/*
 * Computes and shows a hierarchical cluster plot for one saved sample set, using the id and
 * channel mask that MultiHcaPage sends. onCreate reads the extras, counts the set's points in the
 * database and splits the mask into channel. computeByChannel then loads each enabled record,
 * converts its RGB in getColor and packs the selected channels into data with calcChannel.
 * geraDados builds a sample-by-sample distance matrix from data and hands it, with the labels and
 * linkage index, to DrawView as the content view. The mail action captures the screen as a JPEG
 * and uploads it with the linkage name.
 */
package com.bravavik.videometrix.hca.visualization;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataMult;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.ProcessingColor;
import com.bravavik.videometrix.tools.Tool;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class MultiHcaPlotPage extends AppCompatActivity {

    /**
     * body holds the linkage name set in geraDados and is reused in the email title.
     */
    String body = "", roi, local, date, idRef, reader, ptos;
    String[] domain, nome, corInfo;
    double[][] data, X, Y;
    Boolean autoscale;
    /**
     * Per-sample values that getColor sets and calcChannel reads; they only ever hold the most
     * recent sample.
     */
    double hue, saturation, value, lightness, intensity, red, green, blue;
    int pts = 0, count = 0, ctrl;
    int[] channel;

    DataControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();

        roi = i.getStringExtra("size");
        local = i.getStringExtra("local");
        date = i.getStringExtra("date");
        reader = i.getStringExtra("reader");
        autoscale = i.getBooleanExtra("auto", true);
        idRef = i.getStringExtra("idRef");
        ctrl = i.getIntExtra("ctrl", 0);

        control = new DataControl(getApplicationContext());
        // The point count comes from the database rather than an extra; it sets the column count
        // of data and the sizes of nome and corInfo.
        ptos = String.valueOf(control.getPointsMult(idRef));
        control.close();

        pts = Integer.parseInt(ptos);

        nome = new String[pts];
        corInfo = new String[pts];
        // count, the mask's sum, is the number of rows in data, one per selected channel.
        count = Tool.SumString(reader);

        // The lookahead regex splits between every character, so "11000100" becomes eight
        // one-digit strings and channel[k] is the flag for mask position k.
        channel = Tool.ConvertToIntArray(reader.split("(?!^)"));
        // computeByChannel must run before geraDados, which reads data and nome.
        computeByChannel();
        geraDados();
    }

    private void geraDados() {

        // Rows of X are channels and columns are samples, so X[0].length is the sample count.
        X = data;

        // Same order as the spinner list in MultiHcaPage.
        if (ctrl == 0)
            body = "Average Linkage";
        else if (ctrl == 1)
            body = "Complete Linkage";
        else
            body = "Single Linkage";

        // Euclidean Distance Matrix
        double[][] distMatrix = new double[X[0].length][X[0].length];

        for (int i = 0; i < X[0].length; i++) {
            for (int j = 0; j < X[0].length; j++) {
                distMatrix[i][j] = 0;
            }
        }

        for (int i = 0; i < X[0].length; i++) {

            for (int j = 0; j < X[0].length; j++) {

                // Each sample is a column, so every distance compares two samples across all
                // selected channels.
                double[] _X = Tool.getColumn(X, i);
                double[] _Y = Tool.getColumn(X, j);

                double dist = Tool.Euclidean(_X, _Y);
                distMatrix[i][j] = dist;
            }
        }

        try {
            // If building the view throws, the error is shown and the user returns to the channel
            // page.
            setContentView(new DrawView(this, distMatrix, nome, ctrl));

        } catch (Exception ex) {
            MessageBox(ex.getMessage());
            onBackPressed();
        }
    }

    private void computeByChannel() {

        data = new double[count][pts];
        domain = new String[count];

        control = new DataControl(getApplicationContext());

        List<DataMult> dataMult = control.getAllMult(idRef);
        control.close();

        int index = 0;

        for (DataMult s : dataMult) {
            // Disabled records are skipped without taking a column, so index counts enabled
            // records only.
            if (!s.getEnable().equals("true"))
                continue;

            // Sample labels are 1-based, in the order enabled records come from getAllMult.
            nome[index] = String.valueOf(index+1);

            // getColor must come before calcChannel, because calcChannel reads the colour fields
            // that getColor sets.
            getColor(s.getR(), s.getG(), s.getB(), index);
            calcChannel(index);

            index++;
        }
    }

    private void getColor(String r, String g, String b, int index) {

        red = Double.parseDouble(r);
        green = Double.parseDouble(g);
        blue = Double.parseDouble(b);

        ProcessingColor processingColor = ProcessingColor.FromRgb(red, green, blue);

        hue = processingColor.H;
        saturation = processingColor.S;
        value = processingColor.V;
        lightness = processingColor.L;
        intensity = processingColor.I;

        // hex color string
        String hexColor = String.format("#%02x%02x%02x", (int) red, (int) green, (int) blue);
        corInfo[index] = hexColor;
    }

    /**
     * Packs the selected channels into consecutive rows in the fixed order R, G, B, H, S, V, L, I;
     * with mask "11000100", red goes to row 0, green to row 1 and value to row 2.
     */
    private void calcChannel(int index) {

        int row = 0;

        if (channel[0] == 1) {
            data[row][index] = red;
            row++;
        }
        if (channel[1] == 1) {
            data[row][index] = green;
            row++;
        }
        if (channel[2] == 1) {
            data[row][index] = blue;
            row++;
        }
        if (channel[3] == 1) {
            data[row][index] = hue;
            row++;
        }
        if (channel[4] == 1) {
            data[row][index] = saturation;
            row++;
        }
        if (channel[5] == 1) {
            data[row][index] = value;
            row++;
        }
        if (channel[6] == 1) {
            data[row][index] = lightness;
            row++;
        }
        if (channel[7] == 1) {
            data[row][index] = intensity;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns explicitly to MultiHcaPage and finishes, so the plot is not kept behind it.
        startActivity(new Intent(getApplicationContext(), MultiHcaPage.class));
        finish();
    }

    private void MessageBox(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    // ao criar o menu - mantem os itens na ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_hca_page, menu);
        return true;
    }

    // a ação do item é tratada por aqui
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_mail) {
            sendEmail();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the network first and then the saved address; the screen is captured and sent only
     * when both pass.
     */
    private void sendEmail() {

        if (Tool.isNetworkOnline(getApplicationContext())) {

            // read the saved email account
            final SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
            final String email = pref.getString("email", "");

            if (Tool.isEmailValid(email)) {

                captureScreen(email);

            } else
                MessageBox("Please go to Settings and inform email account!");
        } else
            MessageBox("Please check your network connection!");
    }

    private void captureScreen(String email) {

        try {

            View scrView = this.getWindow().getDecorView().getRootView();
            // The drawing cache is enabled only long enough to take a bitmap of the window's root
            // view, so the action bar is included along with the plot.
            scrView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(scrView.getDrawingCache());
            scrView.setDrawingCacheEnabled(false);

            // encode the screenshot as Base64 JPEG
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);

            byte[] ba = bao.toByteArray();
            // Base64.DEFAULT inserts line breaks into the encoded text.
            String strBitmap = Base64.encodeToString(ba, Base64.DEFAULT);

            String title = "HCA - Hierarchical Cluster Analysis\n\n" + body;

            // The reply comes back on the UI thread when the upload ends; only a reply containing
            // "Ok" counts as sent.
            HttpAsyncTask task = new HttpAsyncTask() {
                @Override
                protected void onPostExecute(String reply) {
                    if (reply.contains("Ok"))
                        MessageBox("Email sent to " + email);
                    else
                        MessageBox(reply);
                }
            };
            task.execute("https://mailer.example/enviaChart.php", strBitmap,
                    email, "Multivariate chart", title);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        } catch (Exception ex) {
            MessageBox(ex.getMessage());
        }
    }
}
