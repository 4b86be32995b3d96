/*
 * Lists saved univariate vector samplings and starts capture, calibration, edit, copy and email
 * actions for them. onCreate fills the frame and ROI spinners and restores their positions from
 * the UserInfo preferences. It then calls populaLista, which reads scopes through DataControl into
 * maps keyed by id, date, size, sizeText, pts and local. The context menu looks up the chosen row
 * in listSamp by adapter position, so listSamp must stay in the same order as the rows shown.
 * listItemId and listItemLocal carry that row into deleteItem's dialog. populaLista, copyItem and
 * sendItem each assign a fresh DataControl to the shared control field.
 */
package com.bravavik.videometrix.univariate.Vector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataSamp;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.tools.VideoMetrix;
import com.bravavik.videometrix.univariate.SpecialAdptSamp;
import com.bravavik.videometrix.univariate.UniEditPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UniVectorSampPage extends Activity {

    /**
     * listRoi is built from Tool.roi in the same order, so a ROI spinner position indexes Tool.roi
     * directly.
     */
    ArrayList<String> listFrame, listRoi;
    /**
     * One map per listed scope, in the order getAllScopes returned them; onContextItemSelected
     * reads it by adapter position.
     */
    ArrayList<HashMap<String, String>> listSamp;
    /**
     * Starts at the current time and changes only through the date listener; updateLabel prints it
     * into txtDate.
     */
    Calendar myCalendar = Calendar.getInstance();
    DataControl control;
    /**
     * Set by onContextItemSelected and read later by the YES handler in deleteItem's dialog.
     */
    String listItemId, listItemLocal;
    private Spinner spinnerFrame, spinnerRoi;
    private EditText txtDate, txtLocal;
    private ListView lstview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_samp_page);

        txtLocal = findViewById(R.id.txtLocal);
        txtDate = findViewById(R.id.txtDate);
        lstview = findViewById(R.id.lstview);
        spinnerFrame = findViewById(R.id.spinnerFrame);
        spinnerRoi = findViewById(R.id.spinnerRoi);

        //spinner frame
        listFrame = new ArrayList<>();
        // The capture button sends the selected text, not the position, as the fps extra, so these
        // labels are the values that reach the capture screen.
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
        ArrayAdapter dataAdapterFrames = new ArrayAdapter(this, R.layout.simple_spinner_item, listFrame);
        spinnerFrame.setAdapter(dataAdapterFrames);
        //spinner ROI
        listRoi = new ArrayList<>();
        // Each ROI entry s is shown as "s x s"; for example, an entry "32" appears as "32 x 32".
        for (String s : Tool.roi) {
            listRoi.add(s + " x " + s);
        }
        ArrayAdapter dataAdapterRoi = new ArrayAdapter(this, R.layout.simple_spinner_item, listRoi);
        // Below, the saved positions are applied. When the preferences hold no value, ROI defaults
        // to position 3 and frames to position 0, which is "1". The date field is then filled from
        // myCalendar.
        spinnerRoi.setAdapter(dataAdapterRoi);

        //default field values from sharedPreferences
        SharedPreferences myPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        //ROI values
        spinnerRoi.setSelection(myPrefs.getInt("roi", 3));
        //frames values
        spinnerFrame.setSelection(myPrefs.getInt("frame", 0));
        //put the values into the textfield
        updateLabel();

        // Opens a picker preset to myCalendar's date; the chosen date comes back through the date
        // listener.
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(UniVectorSampPage.this, date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        Button btnCapture = (Button) findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The capture screen gets the frame text, the Tool.roi entry at the ROI spinner
                // position, and the place and date exactly as typed.
                Intent intent = new Intent(view.getContext(), UniVectorSampCapture.class);
                intent.putExtra("fps", spinnerFrame.getSelectedItem().toString());
                intent.putExtra("size", Tool.roi[spinnerRoi.getSelectedItemPosition()]);
                intent.putExtra("local", txtLocal.getText().toString());
                intent.putExtra("date", txtDate.getText().toString());
                startActivity(intent);
            }
        });
        // The list is built here once; after that it is rebuilt only when deleteItem succeeds.
        populaLista();
    }

    /**
     * Clears the adapter, reads the scopes and binds one row per scope. Each row's pts is the
     * sample count from getPointsSamp, queried while the connection is still open.
     */
    private void populaLista() {
        //populate list with saved samplings
        lstview.setAdapter(null);
        listSamp = new ArrayList<>();
        control = new DataControl(getApplicationContext());
        List<DataScope> listOri = control.getAllScopes(true, false, false, true);
        for (DataScope item : listOri) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", item.getId());
            map.put("date", item.getDate());
            map.put("size", item.getSize());
            // sizeText is only for display; the raw size value is what send, edit and copy
            // receive.
            map.put("sizeText", item.getSize() + " x " + item.getSize());
            map.put("pts", String.valueOf(control.getPointsSamp(item.getId())));
            map.put("local", item.getLocal());
            listSamp.add(map);
        }
        // Closed only after the loop because getPointsSamp needs the open connection for every
        // scope.
        control.close();

        // The key array and the view-id array pair by index, so each map value lands in the view
        // at the same position.
        SpecialAdptSamp sAdapt = new SpecialAdptSamp(UniVectorSampPage.this, listSamp, R.layout.list_item_samp,
                new String[]{"id", "date", "size", "sizeText", "pts", "local"},
                new int[]{R.id.id, R.id.date, R.id.size, R.id.sizeText, R.id.pts, R.id.local});

        lstview.setAdapter(sAdapt);
        lstview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // processa ao clicar no item
                TextView txt = view.findViewById(R.id.id);
                // The sampling id comes from the row's id text view, not from listSamp.
                String id_samp = String.valueOf(txt.getText());
                openNextPage(id_samp);
            }
        });
        registerForContextMenu(lstview);
    }

    /**
     * Stores the id on the application object as the current sampling, so the calibration screen
     * gets it from there rather than from an Intent extra.
     */
    private void openNextPage(String id) {
        final Intent go;
        ((VideoMetrix) getApplicationContext()).setSamp(id);
        go = new Intent(getApplicationContext(), UniVectorSampCalibPage.class);
        startActivity(go);
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.lstview) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle("Options");
            // Each item's id equals its array index (0 to 4), and onContextItemSelected branches
            // on those ids, so reordering this array changes what each entry does.
            String[] menuItems = {"Open item", "Send item", "Delete item", "Edit item", "Copy to Mult.Channels"};
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        // info.position indexes listSamp directly, which holds only while the list and the adapter
        // share one order.
        HashMap<String, String> itemSel = listSamp.get(info.position);
        listItemId = itemSel.get("id");
        listItemLocal = itemSel.get("local");
        if (menuItemIndex == 0) {//open item
            openNextPage(listItemId);
        } else if (menuItemIndex == 1) {//send
            sendItem(listItemId, itemSel.get("size"), itemSel.get("local"), itemSel.get("date"));
        } else if (menuItemIndex == 2) {//delete
            deleteItem();
        } else if (menuItemIndex == 3) {//edit
            editItem(listItemId, itemSel.get("pts"), itemSel.get("size"), itemSel.get("local"), itemSel.get("date"));
        } else {//copy
            copyItem(listItemId, itemSel.get("pts"), itemSel.get("size"), itemSel.get("local"), itemSel.get("date"));
        }
        return true;
    }

    /**
     * Hands the row's values to UniEditPage as string extras, with ctrl as the int 1; pts is the
     * sample count from populaLista.
     */
    private void editItem(String idRef, String pts, String roi, String local, String dt) {
        Intent intent = new Intent(getApplicationContext(), UniEditPage.class);
        intent.putExtra("ctrl", 1);
        intent.putExtra("idRef", idRef);
        intent.putExtra("pts", pts);
        intent.putExtra("size", roi);
        intent.putExtra("local", local);
        intent.putExtra("date", dt);
        startActivity(intent);
    }

    /**
     * Needs listItemId and listItemLocal set by onContextItemSelected before it is called.
     */
    private void deleteItem() {
        // Asks before deleting; YES deletes the samples whose ref is listItemId, and NO only
        // closes the dialog.
        AlertDialog.Builder alerta = new AlertDialog.Builder(UniVectorSampPage.this);
        alerta.setTitle("Bye bye");
        alerta.setMessage("Are you sure removing sample " + listItemLocal + " ?");
        alerta.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataControl control = new DataControl(getApplicationContext());
                DataSamp sampItem = new DataSamp();
                sampItem.setRef(listItemId);
                // The list is rebuilt only when deleteSamp reports success; otherwise a toast asks
                // the user to delete the saved analysis first.
                if (control.deleteSamp(sampItem)) {
                    populaLista();
                } else {
                    MessageBox("Error, delete saved analysis first!");
                }
                control.close();
                dialog.dismiss();
            }
        });

        alerta.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertaDeleAlert = alerta.create();
        alertaDeleAlert.show();
    }

    /**
     * Sorts rows by id, highest first, comparing the ids as integers. For example, ids "3" and
     * "12" order as 12 then 3, whereas string order would put "3" first. Every id must parse as an
     * int, or parseInt throws.
     */
    private void sortDesc(ArrayList<HashMap<String, String>> list) {
        Collections.sort(list, new Comparator<HashMap<String, String>>() {
            public int compare(HashMap<String, String> one, HashMap<String, String> other) {
                String x1 = one.get("id");
                String x2 = other.get("id");
                return Integer.compare(Integer.parseInt(x2), Integer.parseInt(x1));
            }
        });
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            // Calendar months are zero-based, like the picker's monthOfYear, so a monthOfYear of 2
            // prints as 03 through the "MM" pattern.
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        // Pads day and month to two digits and uses a four-digit year, so the fifth day of the
        // first month prints as "05/01/" followed by the year.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        txtDate.setText(sdf.format(myCalendar.getTime()));
    }

    private void MessageBox(String message) {
        Toast toast = Toast.makeText(getApplicationContext(),
                message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void onBackPressed() {
        // Starts UniVectorPage instead of calling super, and finishes this screen.
        final Intent devolve;
        devolve = new Intent(getApplicationContext(), UniVectorPage.class);
        startActivity(devolve);
        finish();
    }

    /**
     * Creates a new scope with " copied" appended to its place name, univar set to true and cal,
     * pls and vector set to false. It then duplicates each sample of the source scope under the
     * new id. Any exception shows its message and skips the success toast.
     */
    private void copyItem(String id, String ptos, String size, String local, String dt) {
        try {
            DataScope itemScope = new DataScope();
            itemScope.setDate(dt);
            itemScope.setSize(size);
            itemScope.setPtos(ptos);
            itemScope.setLocal(local + " copied");
            itemScope.setUnivar(String.valueOf(true));
            itemScope.setCal(String.valueOf(false));
            itemScope.setPls(String.valueOf(false));
            itemScope.setVector(String.valueOf(false));
            //insert itemScope in order to get a new ID
            control = new DataControl(getApplicationContext());
            //get last id added...
            String idLast = String.valueOf(control.addScopeId(itemScope));

            // This local listSamp hides the field, so the displayed list is left untouched.
            List<DataSamp> listSamp = control.getAllSamp(id);
            for (DataSamp item : listSamp) {
                DataSamp itemSamp = new DataSamp();
                itemSamp.setR(item.getR());
                itemSamp.setG(item.getG());
                itemSamp.setB(item.getB());
                // Copies are always enabled, even when the source sample was disabled.
                itemSamp.setEnable(String.valueOf(true));
                itemSamp.setName(item.getName());
                itemSamp.setRef(idLast);
                control.addSamp(itemSamp);
            }
            control.close();
        } catch (Exception e) {
            MessageBox(e.getMessage());
            return;
        }
        MessageBox("Data copied successfully!");
    }

    /**
     * Checks the network first, then checks that the email saved in preferences is valid. Only
     * then does it build a tab-separated table from the database and post it with HttpAsyncTask.
     * Each failed check or exception ends in a toast instead.
     */
    private void sendItem(String id, String size, String local, String dt) {
        if (Tool.isNetworkOnline(getApplicationContext())) {
            SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
            String email = pref.getString("email", "");
            if (Tool.isEmailValid(email)) {
                try {
                    String table = "";
                    //get values from database
                    control = new DataControl(getApplicationContext());
                    List<DataSamp> sampList = control.getAllSamp(id);
                    // One column per enabled sample, as the database has them now, not as the list row last showed them.
                    String pts = String.valueOf(control.getPointsSamp(id));
                    control.close();
                    // Both arrays are sized by pts, and k advances only for enabled samples, so
                    // column k holds the k-th enabled sample in the order getAllSamp returned
                    // them.
                    String[] allNames = new String[Integer.parseInt(pts)];
                    // Each column has 768 rows, read from indexes 0 to 767 of
                    // ConvertStringToStrArray's result.
                    final int sizeTotal = 768;
                    String[][] allData = new String[sizeTotal][Integer.parseInt(pts)];
                    int k = 0;
                    for (DataSamp item : sampList) {
                        if (!item.getEnable().equals("true"))
                            continue;
                        String[] arrayRgb = Tool.ConvertStringToStrArray(item.getR(), item.getG(), item.getB());
                        //get sample name
                        allNames[k] = item.getName();
                        for (int i = 0; i < sizeTotal; i++) {
                            allData[i][k] = arrayRgb[i];
                        }
                        k++;
                    }
                    // Header row: with two samples named A and B it becomes "name_1 - A\tname_2 -
                    // B\t" followed by a newline.
                    for (int i = 0; i < Integer.parseInt(pts); i++) {
                        table = table + "name_" + String.valueOf(i + 1) + " - " + allNames[i] + "\t";
                    }
                    table = table + "\n";
                    // Each of the 768 lines lists that row's value from every column, each
                    // followed by a tab, so the body has pts columns and 768 lines.
                    for (int i = 0; i < sizeTotal; i++) {
                        for (int j = 0; j < Integer.parseInt(pts); j++) {
                            table = table + allData[i][j] + "\t";
                        }
                        table = table + "\n";
                    }
                    //final messsage
                    String content = "RGB Histogram";
                    // Summary text sent with the table: sample count, size written as "size x
                    // size", place and date.
                    content = content + "\n# Sampling: " + pts + "\n";
                    content = content + "Size: " + size + "x" + size + "\n";
                    content = content + "Local: " + local + "\n";
                    content = content + "Date: " + dt + "\n";
                    //send email
                    // The reply is shown on the UI thread when the request finishes.
                    HttpAsyncTask task = new HttpAsyncTask() {
                        @Override
                        protected void onPostExecute(String reply) {
                            // A reply that contains "Ok" anywhere counts as success; any other
                            // reply text is shown as it is.
                            if (reply.contains("Ok")) {
                                MessageBox("Email sent to " + email);
                            } else {
                                MessageBox(reply);
                            }
                        }
                    };
                    // The arguments go in this order: endpoint, table, recipient, subject and
                    // summary. The reply arrives in onPostExecute.
                    task.execute("https://mailer.example/enviaCal.php", table, email, "Univariate vector sampling", content);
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
}
