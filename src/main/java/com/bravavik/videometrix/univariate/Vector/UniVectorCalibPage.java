/*
 * Lists the univariate calibration records kept in the local database, lets the user start a new
 * capture, and runs actions on the records already saved. onCreate fills the ROI spinner from
 * Tool.roi, restores the saved point count and ROI index from the "UserInfo" preferences, wires up
 * the date picker and the capture button, then calls populaLista to load the list. Row taps and
 * the context menu both work from listScope, whose order matches the adapter rows. Each action
 * hands pts, size, local, date and usually idRef to the next screen as string extras.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCal;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.univariate.SpecialAdptCalPage;
import com.bravavik.videometrix.univariate.UniEditPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UniVectorCalibPage extends Activity {

    private EditText txtLocal, txtDate, txtPts;
    private Spinner spinnerRoi;
    private ListView lstview;
    DataControl control;
    /**
     * Backing rows of the list adapter, one map per scope with keys id, date, size, ptos and
     * local. It is rebuilt on each populaLista call and indexed by context-menu position.
     */
    ArrayList<HashMap<String, String>> listScope;
    ArrayList<String> listRoi;

    /**
     * Set by onContextItemSelected before any action runs; the delete dialog reads both fields
     * later, when the user confirms.
     */
    String listItemId, listItemLocal;
    /**
     * Holds the chosen date. It starts at the current time, is changed by the date listener and is
     * shown through updateLabel.
     */
    Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_calib_page);

        spinnerRoi = (Spinner) findViewById(R.id.spinnerRoi);
        txtDate = (EditText) findViewById(R.id.txtDate);
        txtLocal = (EditText) findViewById(R.id.txtLocal);
        txtPts = (EditText) findViewById(R.id.txtPts);

        //get ROI list
        listRoi = new ArrayList<>();
        for(String p : Tool.roi) {
            // An entry p is shown as "p x p". The spinner position equals the Tool.roi index,
            // which the capture button uses to read the raw size back.
            listRoi.add(p + " x " + p);
        }
        ArrayAdapter aa = new ArrayAdapter(this, R.layout.simple_spinner_item, listRoi);
        spinnerRoi.setAdapter(aa);

        SharedPreferences profile = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Falls back to "5" points and ROI index 3 when nothing has been saved yet.
        String _pts = profile.getString("pts", "5");
        int _roi = profile.getInt("roi", 3);

        txtPts.setText(_pts);
        spinnerRoi.setSelection(_roi);
        // Tapping the field clears it so a new count can be typed straight away.
        txtPts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) v).setText("");
            }
        });

        lstview = (ListView) findViewById(R.id.lstview);

        // Shows the calendar's starting value, the current date, before any pick is made.
        updateLabel();

        //pick date
        txtDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens on the stored date, and the chosen date comes back through the
                // date listener.
                new DatePickerDialog(UniVectorCalibPage.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        txtLocal.requestFocus();
        Button btnCapture = (Button) findViewById(R.id.btnCapture);

        btnCapture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //checks
                if (txtPts.getText().toString().length() > 0) {
                    int aux = Integer.parseInt(txtPts.getText().toString());
                    // The count must be at least two: "1" shows the two-samples message, while "5"
                    // starts the capture screen.
                    if (aux > 1)
                    {
                        Intent i = new Intent(view.getContext(), UniVectorCalibCapture.class);
                        i.putExtra("pts", txtPts.getText().toString());
                        // Sends the Tool.roi entry at the selected position, not the "p x p"
                        // label.
                        i.putExtra("size", Tool.roi[spinnerRoi.getSelectedItemPosition()]);
                        i.putExtra("local", txtLocal.getText().toString());
                        i.putExtra("date", txtDate.getText().toString());
                        startActivity(i);
                    }
                    else
                        MessageBox("Please, at least two samples are required!");
                }
                else
                    MessageBox("Please, insert a valid number!");
            }//btn click
        });

        //filling list view with items
        populaLista();

    }//onCreate

    private void populaLista() {
        // Detaches the old adapter before the rows are rebuilt.
        lstview.setAdapter(null);

        listScope = new ArrayList<HashMap<String, String>>();  //reset on each load..
        control = new DataControl(this.getApplicationContext());
        // The DataControl is opened just for this query and closed right after it; the flags are
        // passed through to getAllScopes as given.
        List<DataScope> lista = control.getAllScopes(true, true, false, true);
        control.close();

        for(DataScope c : lista) {
            HashMap<String, String> data = new  HashMap<String, String>();
            data.put("id", c.getId());
            data.put("date", c.getDate());
            data.put("size", c.getSize());
            data.put("ptos", c.getPtos());
            data.put("local", c.getLocal());

            listScope.add(data);
        }

        //populating list
        String[] cols = { "id", "date", "size", "ptos", "local" };
        // cols[k] is bound to controls[k], so both arrays must keep the same order and length.
        int[] controls = { R.id.id, R.id.date, R.id.size, R.id.ptos, R.id.local };

        ListAdapter adapter = new SpecialAdptCalPage(this, listScope, R.layout.list_item_cal, cols, controls);
        lstview.setAdapter(adapter);

        lstview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //get reference to the row
                TextView txtId = (TextView) view.findViewById(R.id.id);
                TextView txtPtos = (TextView) view.findViewById(R.id.ptos);
                TextView txtLocal = (TextView) view.findViewById(R.id.local);
                TextView txtDate = (TextView) view.findViewById(R.id.date);
                TextView txtSize = (TextView) view.findViewById(R.id.size);
                // Reads the values from the tapped row's views rather than from listScope, in the
                // argument order openNextPage expects.
                openNextPage(String.valueOf(txtId.getText()), String.valueOf(txtPtos.getText()), String.valueOf(txtSize.getText())
                        , String.valueOf(txtLocal.getText()), String.valueOf(txtDate.getText()));
            }
        });

        // Makes a long press on the list open the menu built in onCreateContextMenu.
        registerForContextMenu(lstview);
    }//populate list

    private void openNextPage(String id, String ptos, String size, String local, String date)
    {
        Intent i = new Intent(getApplicationContext(), UniVectorCalibFinalPage.class);
        i.putExtra("pts", ptos);
        i.putExtra("size", size);
        i.putExtra("local", local);
        i.putExtra("date", date);
        i.putExtra("idRef", id);

        startActivity(i);
    }//openNext

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if(v.getId() == R.id.lstview) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle("Options");
            // Each item's id is its array index, 0 to 4. onContextItemSelected dispatches on these
            // ids and treats any id above 3 as copy.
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

        //Get reference to the row
        HashMap<String, String> data = listScope.get(info.position);
        listItemId = data.get("id"); //it is the reference for related entity..
        listItemLocal = data.get("local");

        if (menuItemIndex == 0)
        {
            openNextPage(listItemId, data.get("ptos"), data.get("size"), listItemLocal, data.get("date"));
        }
        else if(menuItemIndex == 1)
        {   //send item
            sendItem(listItemId, data.get("ptos"), data.get("size"), listItemLocal, data.get("date"));
        }
        else if (menuItemIndex == 2)
        {
            deleteItem();
        }
        else if (menuItemIndex == 3)
        {
            editItem(listItemId, data.get("ptos"), data.get("size"), listItemLocal, data.get("date"));
        }
        else
        {  //copy item
            copyItem(listItemId, data.get("ptos"), data.get("size"), listItemLocal, data.get("date"));
        }

        // Returns true for every item, which marks the selection as handled.
        return true;
    }//contexMenu

    private void editItem(String id, String ptos, String size, String local, String date)
    {
        Intent i = new Intent(getApplicationContext(), UniEditPage.class);
        i.putExtra("ctrl", 0);
        // A Class object is Serializable, so the final page's class is passed as an extra along
        // with ctrl 0.
        i.putExtra("final", UniVectorCalibFinalPage.class);
        i.putExtra("idRef", id);
        i.putExtra("pts", ptos);
        i.putExtra("size", size);
        i.putExtra("local", local);
        i.putExtra("date", date);

        startActivity(i);
    }

    /**
     * Asks for confirmation. On YES it deletes the calibrations whose ref is listItemId and
     * reloads the list when deleteCal reports success; otherwise it shows a message asking to
     * delete saved analyses first.
     */
    private void deleteItem() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bye bye");
        builder.setMessage("Are you sure removing calibration " + listItemLocal + " ?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                DataControl control = new DataControl(getApplicationContext());

                DataCal d = new DataCal();
                // Only ref is set on the DataCal; it identifies which scope's calibrations
                // deleteCal should remove.
                d.setRef(listItemId);
                if (control.deleteCal(d))
                    populaLista();
                else
                    MessageBox("Error, delete saved analysis first!");
                // The connection is closed whether the delete succeeded or failed, and the dialog
                // is dismissed after that.
                control.close();
                arg0.dismiss();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }//delete item

    //ordena ids
    private void sortDesc(ArrayList<HashMap<String, String>> datas)
    {
        // Sorts in place by id, compared as integers with the arguments swapped to give descending
        // order. For example, ids "2", "10" and "7" end up as 10, 7, 2.
        Collections.sort(datas, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                String refL = lhs.get("id");
                String refR = rhs.get("id");
                return Integer.compare(Integer.parseInt(refR), Integer.parseInt(refL));
            }
        });
    }//order list

    //atualiza label data
    private void updateLabel() {
        // Day first, then month as two digits each, then a four-digit year, formatted with the
        // device's default locale.
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        txtDate.setText(sdf.format(myCalendar.getTime()));
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored without any
            // offset.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    private void MessageBox(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back opens UniVectorPage and finishes this screen, instead of returning to whatever was
        // below it.
        Intent i = new Intent(getApplicationContext(), UniVectorPage.class);
        startActivity(i);
        finish();
    }

    private void sendItem(String id, String ptos, String size, String local, String date) {

        // Sending needs both a network connection and a valid email in the "UserInfo" preferences;
        // each missing condition shows its own message.
        if (Tool.isNetworkOnline(getApplicationContext())) {

            SharedPreferences profile = getSharedPreferences("UserInfo", MODE_PRIVATE);
            String email = profile.getString("email", "");
            if (Tool.isEmailValid(email)) {
                try {

                    String table = "";

                    //fetching data
                    int pos = Integer.parseInt(ptos);
                    control = new DataControl(getApplicationContext());
                    List<DataCal> lista = control.getAllCals(id);
                    control.close();

                    String[] values = new String[pos];
                    // values holds one concentration per column, and pxls holds 768 rows per
                    // column.
                    String[][] pxls = new String[768][pos];

                    int count = 0, i; //coluna
                    for (DataCal c : lista) {
                        // The record's R, G and B strings are turned into one array, and its first
                        // 768 entries are copied into the column given by count.
                        String[] rgb = Tool.ConvertStringToStrArray(c.getR(), c.getG(), c.getB());

                        values[count] = c.getConc();

                        for (i = 0; i < 768; i++)
                        {
                            pxls[i][count] = rgb[i];
                        }
                        count++;
                    }

                    //reading table columns
                    String value = "";
                    for (i = 0; i < pos; i++)
                        value += "cal_" + (i + 1) + " - " + values[i] + "\t";

                    value += "\n";

                    // Then comes one line for each of the 768 rows, holding that row's value from
                    // every column, separated by tabs.
                    for (i = 0; i < 768; i++) {
                        for (int p = 0; p < pos; p++) {
                            value += pxls[i][p] + "\t";
                        }
                        value += "\n";
                    }
                    table = value;

                    //texto email
                    String content = "";

                    content += "RGB Histogram" + "\n";

                    //imprime outros dados
                    content += "# Calibration: " + ptos + "\n";
                    content += "Size: " + size + "x" + size + "\n";
                    content += "Local: " + local + "\n";
                    content += "Date: " + date + "\n";

                    //enviando dados
                    // The message is shown when the background task finishes, so it reflects the
                    // server reply; any reply containing "Ok" counts as success, and anything else
                    // is shown as it is.
                    HttpAsyncTask task = new HttpAsyncTask() {
                        @Override
                        protected void onPostExecute(String reply) {
                            if (reply.contains("Ok"))
                                MessageBox("Email sent to " + email);
                            else
                                MessageBox(reply);
                        }
                    };
                    // The task gets the endpoint, the tab-separated table, the recipient email, a
                    // title and the summary text as its parameters.
                    task.execute("https://calib-mailer.example/enviaCal.php", table, email, "Univariate vector calibration", content);

                    // Sets a thread policy that permits all operations on the current thread.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                } catch (Exception ex) {
                    // Parse and database failures end up here and are shown as a toast; the
                    // server's reply is shown when the task ends.
                    MessageBox(ex.getMessage());
                }
            } else
                MessageBox("Please go to Settings and inform email account!");
        } else // checks
            MessageBox("Please check your network connection!");
    }//sendItem

    /**
     * Creates a new scope that copies this one's date, size and points, with " copied" appended to
     * local and flags univar and cal true, pls and vector false. It then copies each of the
     * source's calibration records under the new scope's id.
     */
    private void copyItem(String id, String ptos, String size, String local, String date) {

        //criando registro scope e fazendo deep copy do scope (e calib)
        try
        {
            DataScope d = new DataScope();
            d.setDate(date);
            d.setSize(size);
            d.setPtos(ptos);
            d.setLocal(local + " copied");
            d.setUnivar(String.valueOf(true));
            d.setCal(String.valueOf(true));
            d.setPls(String.valueOf(false));
            d.setVector(String.valueOf(false));

            // The id returned by addScopeId becomes the ref of every copied calibration, which
            // links them to the new scope.
            String scopeId = String.valueOf(control.addScopeId(d));

            //adicionando calibs
            control = new DataControl(getApplicationContext());
            List<DataCal> lista = control.getAllCals(id);

            for (DataCal c : lista) {
                DataCal c1 = new DataCal();
                c1.setR(c.getR());
                c1.setG(c.getG());
                c1.setB(c.getB());
                // Every copy is enabled, whatever the source record's setting was; R, G, B,
                // concentration and index are copied as they are.
                c1.setEnable(String.valueOf(true));
                c1.setConc(c.getConc());
                c1.setIndex(c.getIndex());
                c1.setRef(scopeId);
                control.addCal(c1);
            }
            control.close();
        } catch (Exception ex) {
            MessageBox(ex.getMessage());
            // Any exception shows its message and returns here, so the success toast is skipped.
            return;
        }

        // Reached only after all records have been added and the connection has been closed.
        MessageBox("Data copied successfully!");
    }//copiaItem
}
