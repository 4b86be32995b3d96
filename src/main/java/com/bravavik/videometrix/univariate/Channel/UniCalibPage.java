/*
 * Lets the user start a new univariate channel calibration and manage saved ones. The form's
 * location, region size, date and sample count are passed as extras to UniCalibCapture. Saved
 * calibration scopes are read from DataControl into listScope, which backs the list view. A tap
 * opens UniCalibFinalPage, and a long press offers open, send, delete or edit. The context menu
 * stores the chosen row's id and location in fields, which the delete dialog reads later.
 * myCalendar is shared by the date picker and the date label.
 */
package com.bravavik.videometrix.univariate.Channel;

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

public class UniCalibPage extends Activity {
    private EditText txtLocal, txtPts, txtDate;
    private Spinner spinnerRoi;
    /**
     * Holds the date shown in txtDate. It starts at the current time and is changed only by the
     * date picker listener.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Set from the row picked in the context menu, then read later by deleteItem's confirmation
     * dialog, after onContextItemSelected has returned.
     */
    String listItemId, listItemLocal;
    DataControl control;
    private ListView lstview;
    ArrayList<String> listRoi;
    /**
     * One map per saved scope, in the order the adapter shows them, so a context menu position
     * indexes straight into it.
     */
    ArrayList<HashMap<String, String>> listScope;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_calib_page);

        txtLocal = (EditText) findViewById(R.id.txtLocal);
        spinnerRoi = (Spinner) findViewById(R.id.spinnerRoi);
        txtDate= (EditText) findViewById(R.id.txtDate);
        txtPts = (EditText) findViewById(R.id.txtPts);



        // load spinner
        listRoi = new ArrayList<String>();
        // Each entry a of Tool.roi becomes the label "a x a", in the same order, so a spinner
        // position is also an index into Tool.roi.
        for (String a : Tool.roi){
            listRoi.add(a +" x "+ a);
        }
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, listRoi);
        spinnerRoi.setAdapter(dataAdapter);

        // The sample count and the region index come from the "UserInfo" preferences, with
        // defaults "5" and position 3.
        SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
        txtPts.setText(settings.getString("pts", "5"));
        spinnerRoi.setSelection(settings.getInt("roi", 3));

        // A tap clears the field so a new count can be typed in.
        txtPts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((EditText) v).setText("");
            }
        });

        lstview = (ListView) findViewById(R.id.lstview);

        // Fills the date field with the current date before the user picks one.
        updateLabel();
        // call DatePicker layout and set date
        txtDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the date last chosen, and its result goes through the date
                // listener below.
                new DatePickerDialog(UniCalibPage.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        txtLocal.requestFocus();

        //Capture button
        Button btnCapture = (Button) findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The digit check keeps parseInt from seeing an empty, non-numeric or too long
                // string; the count must then be at least two samples.
                if (txtPts.getText().toString().matches("\\d{1,9}")) {
                    if (Integer.parseInt(txtPts.getText().toString()) > 1) {
                        Intent myIntent = new Intent(v.getContext(), UniCalibCapture.class);
                        myIntent.putExtra("pts", txtPts.getText().toString());
                        // The extra holds the Tool.roi value itself, not the label text built for
                        // the spinner.
                        myIntent.putExtra("size", Tool.roi[spinnerRoi.getSelectedItemPosition()]);
                        myIntent.putExtra("local", txtLocal.getText().toString());
                        myIntent.putExtra("date", txtDate.getText().toString());
                        startActivity(myIntent);
                    } else MessageBox("Please, at least two samples are required!");
                } else {

                    MessageBox("Please, insert a valid number!");
                }
            }
        });

        populaLista();
    }

    /**
     * Rebuilds listScope and the adapter from the database. It is called at start and again after
     * a delete succeeds.
     */
    private void populaLista() {
        lstview.setAdapter(null);

        listScope = new ArrayList<>();

        control = new DataControl(getApplicationContext());
        // The four flags are passed to getAllScopes as they stand. The result is copied into maps
        // before the connection is closed.
        List<DataScope> scopes = control.getAllScopes(true, true, false, false);
        control.close();

        for (DataScope a : scopes) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", a.getId());
            map.put("date", a.getDate());
            map.put("size", a.getSize());
            map.put("ptos", a.getPtos());
            map.put("local", a.getLocal());
            listScope.add(map);
        }


        // Each key in the string array is bound to the view id at the same position in the int
        // array.
        SpecialAdptCalPage adptCalPage = new SpecialAdptCalPage(this, listScope, R.layout.list_item_cal,
                new String[]{"id", "date", "size", "ptos" , "local"},
                new int[]{R.id.id, R.id.date, R.id.size, R.id.ptos, R.id.local});
        lstview.setAdapter(adptCalPage);

        lstview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap reads the values back from the row's text views rather than from
                // listScope.
                TextView idView = (TextView) view.findViewById(R.id.id);
                TextView ptosView = (TextView) view.findViewById(R.id.ptos);
                TextView localView = (TextView) view.findViewById(R.id.local);
                TextView dateView = (TextView) view.findViewById(R.id.date);
                TextView sizeView = (TextView) view.findViewById(R.id.size);

                openNextPage(String.valueOf(idView.getText()), String.valueOf(ptosView.getText()),
                        String.valueOf(sizeView.getText()), String.valueOf(localView.getText()),
                        String.valueOf(dateView.getText()));

            }
        });

        // Long presses on the list call onCreateContextMenu.
        registerForContextMenu(lstview);
    }

    private void openNextPage(String id, String ptos,
                              String size, String local, String date){
        Intent myIntent = new Intent(getApplicationContext(),
                UniCalibFinalPage.class);
        myIntent.putExtra("pts", ptos);
        myIntent.putExtra("size", size);
        myIntent.putExtra("local", local);
        myIntent.putExtra("date", date);
        myIntent.putExtra("idRef", id);
        startActivity(myIntent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is built only for the list. Each item's id equals its index, which is how
        // onContextItemSelected tells them apart.
        if (v.getId() == R.id.lstview) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle("Options");
            String[] menuItems = {"Open item", "Send item", "Delete item", "Edit item"};
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        // info.position is the adapter position, which matches listScope's order because the
        // adapter was built from that list.
        HashMap<String, String> selectedItem = listScope.get(info.position);
        listItemId = selectedItem.get("id");
        listItemLocal = selectedItem.get("local");
        // 0 opens, 1 sends, 2 deletes, and any other id, which can only be 3 here, edits.
        if (menuItemIndex == 0) {
            openNextPage(listItemId, selectedItem.get("ptos"), selectedItem.get("size"), listItemLocal, selectedItem.get("date"));
        } else if (menuItemIndex == 1) {
            sendItem(listItemId, selectedItem.get("ptos"), selectedItem.get("size"), listItemLocal, selectedItem.get("date"));
        } else if (menuItemIndex == 2) {
            deleteItem();
        } else{
            editItem(listItemId, selectedItem.get("ptos"), selectedItem.get("size"), listItemLocal, selectedItem.get("date"));
        }
        return true;
    }

    /**
     * ctrl is 0 and final carries the UniCalibFinalPage class as a Serializable extra, both for
     * UniEditPage to read.
     */
    private void editItem(String id, String pts, String size, String local, String date){
        Intent myIntent = new Intent(getApplicationContext(),
                UniEditPage.class);
        myIntent.putExtra("ctrl", 0);
        myIntent.putExtra("final", UniCalibFinalPage.class);
        myIntent.putExtra("idRef", id);
        myIntent.putExtra("pts", pts);
        myIntent.putExtra("size", size);
        myIntent.putExtra("local", local);
        myIntent.putExtra("date", date);
        startActivity(myIntent);
    }

    /**
     * Uses listItemId and listItemLocal, so it must run after onContextItemSelected has set them.
     */
    private void deleteItem(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Bye bye");
        alertDialogBuilder.setMessage("Are you sure removing calibration "+ listItemLocal +" ?");
        alertDialogBuilder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                DataControl control = new DataControl(getApplicationContext());

                DataCal cal = new DataCal();
                cal.setRef(listItemId);
                // The list is refreshed only when deleteCal reports success. Otherwise the user is
                // told to delete saved analyses first.
                if (control.deleteCal(cal)){
                    populaLista();
                } else {
                    MessageBox("Error, delete saved analysis first!");
                }
                control.close();

                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {

                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Orders the maps by numeric id, largest first. For example, ids "2", "10" and "7" sort to 10,
     * 7, 2. An id that is not an integer makes parseInt throw.
     */
    private void sortDesc(ArrayList<HashMap<String, String>> list) {
        Collections.sort(list, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> h1, HashMap<String, String> h2) {
                return Integer.compare(Integer.parseInt(h2.get("id")), Integer.parseInt(h1.get("id")));
            }
        });
    }

    /**
     * Formats myCalendar as two-digit day, two-digit month and four-digit year, separated by
     * slashes.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        txtDate.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * DatePicker's month is zero-based, like Calendar.MONTH, so it is stored without adjustment.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Shows a short toast using the application context.
     */
    private void MessageBox(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // super is not called: UniPage is started and this activity finishes.
        startActivity(new Intent(getApplicationContext(), UniPage.class));
        finish();
    }

    private void sendItem(String id, String pts, String size, String local, String date){
        // Nothing is sent unless a network is available and the preferences hold a valid email.
        // Each failed check shows its own toast.
        if (Tool.isNetworkOnline(getApplicationContext())) {
            SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
            String email = settings.getString("email", "");
            if (Tool.isEmailValid(email)) {
                try {
                    String payload="";
                    // pts gives the number of columns. A non-numeric value throws, and the catch
                    // below shows the error message.
                    int length = Integer.parseInt(pts);
                    control = new DataControl(getApplicationContext());
                    List<DataCal> cals = control.getAllCals(id);
                    control.close();

                    // One column per calibration sample, with 768 rows in each column.
                    String[] concs = new String[length];
                    String[][] table = new String[768][length];
                    int i = 0;
                    // Each calibration row fills the next column in the order getAllCals returns
                    // them. Its concentration goes into concs at the same index.
                    for (DataCal a : cals) {
                        // Only the first 768 entries of the converted R, G, B array are placed
                        // into the table.
                        String[] intSep = Tool.ConvertStringToStrArray(a.getR(), a.getG(), a.getB());
                        concs[i] = a.getConc();
                        for (int j = 0; j < 768; j++) {
                            table[j][i] = intSep[j];
                        }
                        i++;
                    }
                    // The header row labels each column with a 1-based index and its
                    // concentration. For pts "2" it reads "cal_1 - c1\tcal_2 - c2\t".
                    for (int a = 0; a < length; a++) {
                        payload += "cal_" + String.valueOf(a + 1) + " - " + concs[a] + "\t";
                    }
                    payload += "\n";
                    // Each of the 768 rows is written as tab-separated values across every column,
                    // ending in a newline.
                    for (int b = 0; b < 768; b++) {
                        for (int c = 0; c < length; c++) {
                            payload += table[b][c] + "\t";
                        }
                        payload += "\n";
                    }

                    // The heading text for the message gives the sample count, the region size as
                    // "size x size", the location and the date.
                    String identext = "RGB Histogram\n"
                            + "# Calibration: " + pts + "\n";
                    identext += "Size: " + size + "x" + size + "\n";
                    identext += "Local: " + local + "\n";
                    identext += "Date: " + date + "\n";

                    HttpAsyncTask httpAsyncTask = new HttpAsyncTask() {
                        @Override
                        protected void onPostExecute(String reply) {
                            // The upload's reply comes back on the UI thread when it ends. Any
                            // reply containing "Ok" counts as sent; any other reply text is shown
                            // to the user as it is.
                            if (reply.contains("Ok")){
                                MessageBox("Email sent to " + email);
                            } else {
                                MessageBox(reply);
                            }
                        }
                    };
                    // The arguments go to HttpAsyncTask in this order: endpoint, table payload,
                    // recipient email, subject and heading text.
                    httpAsyncTask.execute("https://calibration-upload.example/enviaCal.php", payload, email, "Univariate channels calibration", identext);

                    // Relaxes every thread policy check for the current thread.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);


                } catch (Exception ex) {
                    // Any exception thrown while building or starting the upload is shown as a
                    // toast of its message.
                    MessageBox(ex.getMessage());
                }
            } else {
                MessageBox("Please go to Settings and inform email account!");
            }
        } else {
            MessageBox("Please check your network connection!");
        }
    }

}
