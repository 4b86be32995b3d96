/*
 * Lists stored DataScope sample sets for the multivariate PLS screens and lets the user capture a
 * new set, open one, or act on one from a context menu. populaLista loads the scopes into listSamp
 * and binds them through SpecialAdptSamp. A row click and the "Open item" entry both store the id
 * in the application session and start MultiPlsSampCalPage. The context handler copies the chosen
 * row's id and local into fields that the delete dialog reads later. Sending runs GetDatatask to
 * turn the set's DataPls rows into a tab-separated text matrix and then posts it through
 * HttpAsyncTask; the two copy actions duplicate a set under a new scope id.
 */
package com.bravavik.videometrix.pls;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataMult;
import com.bravavik.videometrix.db.DataPls;
import com.bravavik.videometrix.db.DataSamp;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.tools.VideoMetrix;
import com.bravavik.videometrix.univariate.SpecialAdptSamp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MultiPlsSampPage extends AppCompatActivity {

    // DECLARA OBJETOS GLOBAIS
    DataControl control;
    /**
     * listFrame holds the frame spinner labels and listRoi the size labels; listSamp holds one map
     * per listed row, and its positions match the list rows, which is how the context handler
     * finds the chosen row.
     */
    ArrayList<String>  listFrame, listRoi;
    ArrayList<HashMap<String,String>> listSamp;
    /**
     * Set by onContextItemSelected from the chosen row before any action runs; deleteItem's dialog
     * reads both when it is built and again when YES is pressed, after the menu callback has
     * returned.
     */
    String listItemId, listItemLocal;

    // DatePicker
    private EditText txtLocal, txtDate;
    /**
     * Holds the date shown in txtDate; it starts at the current time and the picker opens on it,
     * so a second opening starts on the last chosen day.
     */
    Calendar myCalendar = Calendar.getInstance();
    boolean flag = false;
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateLabel();
        }
    };

    // DECLARA OBJ
    private ListView lstview;
    private Spinner spinnerFrame, spinnerRoi;


    // ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_pls_samp_page);

        txtLocal = (EditText)findViewById(R.id.txtLocal);
        txtDate = (EditText)findViewById(R.id.txtDate);
        lstview = (ListView) findViewById(R.id.lstview);
        spinnerFrame = (Spinner)findViewById(R.id.spinnerFrame);
        spinnerRoi = (Spinner)findViewById(R.id.spinnerRoi);

        // SPINNER FRAME
        listFrame = new ArrayList<String>();
        listFrame.add("1");
        listFrame.add("2");
        listFrame.add("3");
        listFrame.add("4");
        listFrame.add("5");
        listFrame.add("6");
        listFrame.add("7");
        listFrame.add("8");
        listFrame.add("9");
        listFrame.add("10");
        ArrayAdapter<String> spinnerFrameAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, listFrame);
        spinnerFrame.setAdapter(spinnerFrameAdapter);

        // SPINNER ROI
        listRoi = new ArrayList<String>();
        // Each label reads "s x s" from the Tool.roi entry at the same index, so a spinner
        // position indexes both the label and the raw value sent to the capture page.
        for (String s : Tool.roi) { listRoi.add(s + " x " + s); }
        ArrayAdapter<String> spinnerRoiAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, listRoi);
        spinnerRoi.setAdapter(spinnerRoiAdapter);

        // SELECIONA SPINNER PREFERENCIA
        final SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // These are saved spinner positions, not values: with no stored preference the size
        // spinner starts at position 3 and the frame spinner at position 0, whose label is "1".
        int roi = pref.getInt("roi", 3);
        spinnerRoi.setSelection(roi);
        int frame = pref.getInt("frame", 0);
        spinnerFrame.setSelection(frame);

        // Fills txtDate before any picking, so the field starts with today's date.
        updateLabel();

        // OUVE O DATEPICKER
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MultiPlsSampPage.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        // BOTAO CAPTURAR
        Button btnCaptura = (Button)findViewById(R.id.btnCapture);
        btnCaptura.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // INSTANCIA A INTENT DA ACTIVITY CALL
                Intent intent = new Intent(view.getContext(), MultiPlsSampCapture.class);

                // The fps extra is the selected label text, e.g. position 0 sends "1"; size is
                // looked up in Tool.roi by position rather than read from the "s x s" label.
                intent.putExtra("fps", spinnerFrame.getSelectedItem().toString());
                intent.putExtra("size", Tool.roi[spinnerRoi.getSelectedItemPosition()]);
                intent.putExtra("local", txtLocal.getText().toString());
                intent.putExtra("date", txtDate.getText().toString());
                startActivity(intent);
            }
        });

        // CHAMA POPULA LISTA
        populaLista();
    }

    // POPULA LISTA
    private void populaLista(){

        // LIMPA ADAPTER
        lstview.setAdapter(null);
        // A fresh list is built on every call, so after a delete the context menu positions index
        // the rebuilt rows and not stale ones.
        listSamp = new ArrayList<HashMap<String, String>>();

        // LISTA
        control = new DataControl(getApplicationContext());
        List<DataScope> dc = control.getAllScopes(false, false, true, false);

        for (DataScope d : dc) {

            HashMap<String,String> item = new HashMap<String,String>();
            item.put("id", d.getId());
            item.put("date", d.getDate());
            item.put("size", d.getSize());
            // Derived display text, e.g. a size of "5" gives "5 x 5"; the raw "size" is kept as
            // well because send, edit and copy use it.
            item.put("sizetext", d.getSize() + " x " + d.getSize());
            item.put("pts", d.getPtos());
            item.put("local", d.getLocal());
            listSamp.add(item);
        }

        // The scope rows are already copied into maps, so the connection is closed before the
        // adapter is built.
        control.close();

        // The key array and the view id array pair up by position, "id" with R.id.id, "date" with
        // R.id.date and so on, so both must change together.
        SpecialAdptSamp adapter = new SpecialAdptSamp(
                this, listSamp,
                R.layout.list_item_samp,
                new String[] { "id", "date", "size", "sizetext", "pts", "local" },
                new int[] { R.id.id, R.id.date, R.id.size, R.id.sizeText, R.id.pts, R.id.local });

        lstview.setAdapter(adapter);


        // TRATAR EVENTO CLIQUE
        lstview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // The id is read from the row's own TextView bound to "id", not from listSamp.
                TextView ids = (TextView) view.findViewById(R.id.id);
                openNextPage(String.valueOf(ids.getText()));
            }
        });

        // registrar menu de contexto
        this.registerForContextMenu(lstview);
    }


    /**
     * Stores the id in the application-wide VideoMetrix session before starting
     * MultiPlsSampCalPage, so the id is available through the session as well as through the
     * idRefSamp extra; ctrl is sent as 1.
     */
    private void openNextPage(String NIdRefSamp) {

        // SAMPLE SESSION
        VideoMetrix session;
        session = (VideoMetrix)getApplicationContext();
        session.setSamp(NIdRefSamp);

        // INSTANCIA A INTENT
        Intent intent = new Intent(this.getApplicationContext(), MultiPlsSampCalPage.class);

        // PASSA PARAMETROS A NOVA ACTIVITY
        intent.putExtra("idRefSamp", NIdRefSamp);
        intent.putExtra("ctrl", 1);

        // CHAMA ACTIVITY
        startActivity(intent);
    }

    //*************************** MENU DE CONTEXTO *******************************************

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo m){
        // Only the sample list gets this menu. Item ids equal their index in menuItens, 0 to 5,
        // and onContextItemSelected switches on those ids, so the label order must match its
        // cases.
        if (v.getId() == R.id.lstview){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)m;
            menu.setHeaderTitle("Options");
            String[] menuItens = {"Open item","Send item","Delete item","Edit item","Copy to PCA","Copy to Vector_RGB"};
            for(int i = 0; i<menuItens.length; i++){
                menu.add(Menu.NONE, i, i, menuItens[i] );
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        // info2.position is the row's position, which indexes listSamp because the adapter was
        // built from that same list.
        int menuItemIndex = item.getItemId();
        HashMap<String,String> listItem = listSamp.get(info2.position);

        // ATIVA ITEMS
        listItemId = listItem.get("id");
        listItemLocal = listItem.get("local");

        switch (menuItemIndex){
            case 0:
                // OPEN ITEM
                openNextPage(listItem.get("id"));
                break;

            case 1:
                // SEND FUNCAO
                sendItem(listItem.get("id"), listItem.get("pts"),
                        listItem.get("size"), listItem.get("local"),
                        listItem.get("date"));
                break;

            case 2:
                // DELETE ITEM
                deleteItem();
                break;

            case 3:
                // EDIT FUNCAO
                editItem(listItemId, listItem.get("pts"),
                        listItem.get("size"), listItem.get("local"),
                        listItem.get("date"));
                break;

            case 4:
                // COPY TO PCA
                copyItemPca(listItemId, listItem.get("pts"),
                        listItem.get("size"), listItemLocal,
                        listItem.get("date"));
                break;

            // Every index not matched above lands here; with six entries that is only index 5,
            // "Copy to Vector_RGB".
            default:
                // COPY TO VECTOR
                copyItemVector(listItemId, listItem.get("pts"),
                        listItem.get("size"), listItemLocal,
                        listItem.get("date"));
                break;
        }
        return true;
    }

    // ENVIA DADOS PELO EMAIL
    private void sendItem(String pIdLam, String samp, String size, String local, String date) {

        // ENABLE connect to mailServer
        if (Tool.isNetworkOnline(getApplicationContext()) == true) {

            // RESGATA USER INFO DAS PREFERENCIAS
            SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
            // The address comes from the same "UserInfo" preferences as the spinner positions and
            // is validated before any parsing starts, so an invalid one costs no database work.
            String email = pref.getString("email", "");
            Boolean isEmailValid = Tool.isEmailValid(email);

            if (isEmailValid) {

                try {

                    // GET DATA SAMPLE RGB
                    // The mail is built and sent when the parse ends, on the UI thread, so the
                    // progress shows meanwhile and nothing waits for the parse or the post.
                    GetDatatask metrix = new GetDatatask() {
                        @Override
                        protected void onPostExecute(String msg) {
                            // super dismisses the progress dialog; msg is the tab-separated matrix
                            // returned by doInBackground.
                            super.onPostExecute(msg);
                            try {

                                // MONTA OS DADOS PARA O CORPO DO EMAIL
                                String msgGrafica = "RGB Histogram";

                                // QTDA AMOSTRAS
                                msgGrafica = msgGrafica + "\n# Samples: " + samp + "\n";

                                // SIZE, LOCAL, DATE
                                msgGrafica = msgGrafica + "Size: " + size + "x" + size + "\n";
                                msgGrafica = msgGrafica + "Local: " + local + "\n";
                                msgGrafica = msgGrafica + "Date: " + date + "\n";


                                // ENVIA DADOS PARA O MAILSERVER
                                HttpAsyncTask task = new HttpAsyncTask() {
                                    // CHECA MENSAGEM DO MAILSERVER, on the UI thread when the
                                    // post ends
                                    @Override
                                    protected void onPostExecute(String result) {
                                        // The reply counts as success when it contains "Ok"
                                        // anywhere; any other reply text is shown as it is.
                                        if (result.contains("Ok")) {
                                            MessageBox("Email sent to " + email);
                                        } else {
                                            MessageBox(result);
                                        }
                                    }
                                };
                                // Passes the matrix text, the recipient address, a subject line
                                // and the short summary built above, in that order.
                                task.execute("https://mailserver.example/enviaMulti.php", msg, email,  "Multivariate PLS samples", msgGrafica);
                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                StrictMode.setThreadPolicy(policy);

                            } catch (Exception e) {
                                MessageBox(e.getMessage());
                            }
                        }
                    };
                    // samp is the row's point count and becomes the column count of the matrix;
                    // pIdLam selects which DataPls rows are loaded. execute returns at once and
                    // the rest happens in the overridden onPostExecute.
                    metrix.execute(samp, pIdLam);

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

    // MONTA A MATRIZ RGB DAS AMOSTRAS EM TEXTO
    class GetDatatask extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute, so it shows
         * only while doInBackground runs.
         */
        ProgressDialog progress;
        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(MultiPlsSampPage.this);
            progress.setTitle("Parsing data... wait");
            progress.show();
        }
        @Override
        protected String doInBackground(String... values) {

            String result = "";
            // values[0] is the column count and values[1] the reference id; values[0] is parsed
            // here and in the loop below, so it must be a decimal integer string or
            // Integer.valueOf throws.
            String a[] = new String[Integer.valueOf(values[0])];
            String b[] = new String[Integer.valueOf(values[0])];


            // INSTANCIA OS MULT POR REFERENCIA (a local: this runs beside the UI thread's field)
            DataControl control = new DataControl(getApplicationContext());
            List<DataPls> dc = control.getAllPlsSamp(values[1]);
            control.close();

            // ARRAY DE STRINGS ARRAY[COLUNAS][LINHAS]
            String[][] myArray = new String[768][Integer.valueOf(values[0])];

            // CONTADOR
            int cont=0;

            for (DataPls d : dc){

                b[cont] = d.getName();

                // COLUNA COM 768 LINHAS
                String[] myRGB = Tool.ConvertStringToStrArray(d.getR(), d.getG(), d.getB());

                for (int j=0; j<768; j++){
                    myArray[j][cont] = myRGB[j];
                }
                cont++;
            }

            // Writes the matrix row by row with a tab after every value, including the last, and a
            // newline after each row; e.g. with two samples a row reads "x1\tx2\t\n".
            for (int j=0; j<768; j++){
                for (int i=0; i<Integer.valueOf(values[0]); i++){

                    result = result + myArray[j][i] + "\t";

                }
                result = result + '\n';
            }
            return result;
        }

        @Override
        protected void onPostExecute(String o) {
            // Runs on the UI thread after doInBackground; sendItem's override reaches it first
            // through super.
            progress.dismiss();
        }

        @Override
        protected void onCancelled() {

        }
    }

    // EDITA ITEM SELECIONADO NO MENU DE CONTEXTO
    private void editItem(String pIdLam, String pPts, String pSize, String pLocal, String pData){

        // INSTANCIA A INTENT
        Intent intent = new Intent(this.getApplicationContext(), MultiPlsEditPage.class);

        // PASSA PARAMETROS A NOVA ACTIVITY
        intent.putExtra("ctrl", 1);
        // The extras mirror the row map, but the id goes under "idRef"; ctrl is 1 as in
        // openNextPage.
        intent.putExtra("idRef", pIdLam);
        intent.putExtra("pts", pPts);
        intent.putExtra("size", pSize);
        intent.putExtra("local", pLocal);
        intent.putExtra("date", pData);

        startActivity(intent);
    }

    // DELETA ITEM SELECIONADO NO MENU DE CONTEXTO
    private void deleteItem(){

        // AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bye bye");
        // listItemLocal was set by onContextItemSelected just before this dialog is built.
        builder.setMessage("Are you sure removing sample " + listItemLocal + " ?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // OPEN DATABASE (a local: populaLista opens and closes the field's own)
                DataControl control = new DataControl(getApplicationContext());

                // DELETA SAMP
                DataSamp ds = new DataSamp();
                // Sample rows are matched by ref, set here to the chosen scope id; the result of
                // deleteSamp decides between rebuilding the list and the warning.
                ds.setRef(listItemId);

                boolean deleteSamp = control.deleteSamp(ds);
                if (deleteSamp ){
                    // POPULA
                    populaLista();
                } else {
                    // A false result leaves the list as it is and tells the user to delete the
                    // saved analysis first.
                    MessageBox("Error, delete saved analysis first!");
                }


                // FECHA DIALOG
                dialog.dismiss();

                // FECHA DATABASE
                control.close();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sorts descending by the id's number, so "10" sorts before "9".
     */
    private void sortDesc(ArrayList<HashMap<String, String>> pListSamp) {

        Collections.sort(pListSamp, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> item1, HashMap<String, String> item2) {

                String id1 = item1.get("id");
                String id2 = item2.get("id");

                // Integer.parseInt throws NumberFormatException for a missing or non-numeric id,
                // which aborts the whole sort.
                return Integer.compare(Integer.parseInt(id2), Integer.parseInt(id1));
            }
        });


    }

    /**
     * Formats myCalendar as two-digit day, two-digit month and four-digit year, separated by
     * slashes, in the device locale.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        txtDate.setText(sdf.format(myCalendar.getTime()));
    }

    // MOSTRA MENSAGENS NA TELA
    private void MessageBox(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    // SOBREPOSICAO DE BOTAO BACK DO CELULAR
    @Override
    public void onBackPressed() {

        // INSTANCIA A INTENT DA ACTIVITY CALL
        Intent intent = new Intent(getApplicationContext(), MultiPlsPage.class);
        // Starts MultiPlsPage and finishes this one, so Back leads there instead of to whatever
        // screen opened this page.
        startActivity(intent);
        finish();
    }

    private void copyItemPca(String pId, String pPtos, String pSize, String pLocal, String pDate) {
        try {

            // INICIA DATASCOPE
            DataScope ds = new DataScope();;
            // The copy keeps date, size and point count, appends " copied" to the local and sets
            // all four flags to "false".
            ds.setDate(pDate);
            ds.setSize(pSize);
            ds.setPtos(pPtos);
            ds.setLocal(pLocal + " copied");
            ds.setUnivar(String.valueOf(false));
            ds.setCal(String.valueOf(false));
            ds.setPls(String.valueOf(false));
            ds.setVector(String.valueOf(false));

            // SALVA ID DA ULTIMA INCLUSAO
            control = new DataControl(getApplicationContext());
            // addScopeId returns the new scope's id, which becomes the ref of every copied row, so
            // the rows attach to the copy and not to the source pId.
            String idRef = String.valueOf(control.addScopeId(ds));

            // INSTANCIA OS MULT POR REFERENCIA
            List<DataPls> dc = control.getAllPlsSamp(pId);

            // Source rows are the DataPls rows of pId, read on the same open connection that the
            // new rows are written to.
            for (DataPls d : dc){

                // SET SAMP TABLE PCA
                DataMult dsamp = new DataMult();
                dsamp.setR(d.getR());
                dsamp.setG(d.getG());
                dsamp.setB(d.getB());
                dsamp.setEnable(String.valueOf(true));
                dsamp.setName(d.getName());
                dsamp.setRef(idRef);

                // ADD SAMP TABLE PCA
                control.addMult(dsamp);
            }

            // FECHA DATABASE
            control.close();

        } catch (Exception e) {
            // Any exception shows its message and returns before the success toast.
            MessageBox(e.getMessage());
            return;
        }

        MessageBox("Data copied successfully!");
    }

    private void copyItemVector(String pId, String pPtos, String pSize, String pLocal, String pDate) {
        try {

            // INICIA DATASCOPE
            DataScope ds = new DataScope();;
            ds.setDate(pDate);
            ds.setSize(pSize);
            ds.setPtos(pPtos);
            ds.setLocal(pLocal + " copied");
            // Unlike the PCA copy, univar and vector are "true" here, and each row is stored as a
            // DataSamp through addSamp instead of a DataMult through addMult.
            ds.setUnivar(String.valueOf(true));
            ds.setCal(String.valueOf(false));
            ds.setPls(String.valueOf(false));
            ds.setVector(String.valueOf(true));

            // SALVA ID DA ULTIMA INCLUSAO
            control = new DataControl(getApplicationContext());
            String idRef = String.valueOf(control.addScopeId(ds));

            // INSTANCIA OS MULT POR REFERENCIA
            List<DataPls> dc = control.getAllPlsSamp(pId);

            for (DataPls d : dc){

                // SET SAMP TABLE VECTOR
                DataSamp dsamp = new DataSamp();
                dsamp.setR(d.getR());
                dsamp.setG(d.getG());
                dsamp.setB(d.getB());
                dsamp.setEnable(String.valueOf(true));
                dsamp.setName(d.getName());
                dsamp.setRef(idRef);

                // ADD SAMP TABLE VECTOR
                control.addSamp(dsamp);
            }

            // FECHA DATABASE
            control.close();

        } catch (Exception e) {
            MessageBox(e.getMessage());
            return;
        }

        MessageBox("Data copied successfully!");
    }
}
