/*
 * Screen that lists recorded sampling sessions and starts new ones. The form on top picks frames
 * per second, a region size from Tool.roi, a place and a date, preselects the spinner positions
 * stored in the "UserInfo" preferences, and passes the choices to UniSampCapture as intent extras.
 * populaLista rebuilds the list from DataControl in onCreate and after a successful delete, and
 * listSamp must stay in the adapter's row order because context-menu actions look rows up by
 * position. From the context menu a row can be opened in the calibration page, edited, deleted
 * after confirmation, or sent as a tab-separated table to the user's stored email address through
 * an HTTP task.
 */
package com.bravavik.videometrix.univariate.Channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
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

public class UniSampPage extends Activity {

    private Spinner spinnerRoi, spinnerFrame;
    private EditText txtLocal, txtDate;
    private ListView lstview;

    ArrayList<String> listFrame;
    ArrayList<String> listRoi;
    ArrayList<HashMap<String, String>> listSamp;
    String listItemId, listItemLocal;
    DataControl control;

    /**
     * Holds the date shown in txtDate; it starts at the current time and only the picker callback
     * below changes it.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Copies the chosen day into myCalendar and rewrites txtDate; monthOfYear is zero-based like
     * Calendar.MONTH, so it is stored without adjustment.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_samp_page);

        txtLocal = (EditText) findViewById(R.id.txtLocal);
        txtDate = (EditText) findViewById(R.id.txtDate);
        lstview = (ListView) findViewById(R.id.lstview);

        spinnerFrame = (Spinner) findViewById(R.id.spinnerFrame);
        spinnerRoi = (Spinner) findViewById(R.id.spinnerRoi);

        //Populate Number Frame per second
        listFrame = new ArrayList<String>();
        // Entries are the strings "1" to "10", so position 0 means one frame per second; the
        // selected text, not the position, goes to the capture page.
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
        ArrayAdapter<String> dataAdapterFrame = new ArrayAdapter<String>(
                this,R.layout.simple_spinner_item, listFrame);
        spinnerFrame.setAdapter(dataAdapterFrame);

        //Populate Roi size
        listRoi = new ArrayList<String>();
        // Labels are built as "N x N" in the same order as Tool.roi, which lets the capture button
        // map the selected position back to the raw Tool.roi value.
        for (String aRoi : Tool.roi) listRoi.add(aRoi +" x "+aRoi);

        ArrayAdapter<String> dataAdapterRoi = new ArrayAdapter<String>(
                this,R.layout.simple_spinner_item, listRoi);
        spinnerRoi.setAdapter(dataAdapterRoi);

        SharedPreferences prefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Stored values are spinner positions, not sizes; with nothing stored, the fourth region
        // entry and the first frame entry are selected.
        spinnerRoi.setSelection(prefs.getInt("roi",3));
        spinnerFrame.setSelection(prefs.getInt("frame",0));

        //Insert date
        updateLabel();

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date held in myCalendar, so it reopens at the last
                // chosen day.
                new DatePickerDialog(UniSampPage.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //Go to Capture Activity
        Button btnPhoto = (Button) findViewById(R.id.btnCapture);
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All four extras are strings: the fps label, the raw region value, and whatever
                // text the place and date fields hold, even if empty.
                Intent i = new Intent(v.getContext(), UniSampCapture.class);
                i.putExtra("fps", spinnerFrame.getSelectedItem().toString());
                i.putExtra("size", Tool.roi[spinnerRoi.getSelectedItemPosition()]);
                i.putExtra("local", txtLocal.getText().toString());
                i.putExtra("date", txtDate.getText().toString());
                startActivity(i);
            }
        });

        //Populate ListView with previous records
        populaLista();
    }

    private void populaLista() {

        //Clean up
        lstview.setAdapter(null);
        listSamp = new ArrayList<HashMap<String, String>>();
        // The connection stays open through the loop because getPointsSamp is queried once per
        // record, and it is closed only after the last row is built.
        control = new DataControl(getApplicationContext());

        List<DataScope> dbList = control.getAllScopes(true,false,false,false);

        for (DataScope sc : dbList){

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("id", sc.getId());
            map.put("date", sc.getDate());
            map.put("size", sc.getSize());
            map.put("sizeText", sc.getSize()+" x "+sc.getSize());
            // Number of enabled samples for this record, as shown and passed to the edit page.
            map.put("pts", String.valueOf(control.getPointsSamp(sc.getId())));
            map.put("local", sc.getLocal());

            listSamp.add(map);
        }
        control.close();

        // The key array and the view id array pair up by index, so each map value lands in the
        // view at the same position; a new field needs an entry in both.
        SpecialAdptSamp adapter = new SpecialAdptSamp(this, listSamp,
                R.layout.list_item_samp, new String[] {"id", "date", "size","sizeText","pts","local" }, new int[] {R.id.id,
                R.id.date, R.id.size, R.id.sizeText, R.id.pts, R.id.local});

        lstview.setAdapter(adapter);
        lstview.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A row click takes the id from the row's id TextView, not from listSamp.
                TextView txtId = (TextView) view.findViewById(R.id.id);
                openNextPage(String.valueOf(txtId.getText()));
            }
        });
        // Runs on every rebuild and registers the same ListView each time.
        registerForContextMenu(lstview);
    }

    /**
     * The chosen id reaches the calibration page through the application object's setSamp, not as
     * an intent extra.
     */
    private void openNextPage(String ID) {
        ((VideoMetrix) getApplicationContext()).setSamp(ID);
        startActivity((new Intent(getApplicationContext(), UniSampCalibPage.class)));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId()==R.id.lstview) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle("Options");
            // Item ids are the array indexes 0 to 3, and onContextItemSelected picks the action by
            // id, so reordering this array changes which action each label runs.
            String[] menuItems = {"Open item","Send item","Delete item","Edit item"};
            for (int i = 0; i<menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Ids 0, 1 and 2 open, send and delete; every other id, including 3, falls to the final
        // edit branch.
        int menuItemIndex = item.getItemId();

        // info.position indexes listSamp directly, which holds because the adapter was built over
        // this same list in the same order.
        HashMap<String, String> selectedItem = listSamp.get(info.position);
        // Kept in fields because the delete dialog's YES callback reads them later, after this
        // method has returned.
        listItemId = selectedItem.get("id");
        listItemLocal = selectedItem.get("local");

        //Open
        if(menuItemIndex==0)
            openNextPage(listItemId);
        //Delete
        else if(menuItemIndex==2)
            deleteItem();
            //Send
        else if(menuItemIndex==1)
            sendItem(listItemId,selectedItem.get("size"),selectedItem.get("local"),selectedItem.get("date"));
        //Edit
        else
            editItem(listItemId,selectedItem.get("pts"),selectedItem.get("size"),selectedItem.get("local"),selectedItem.get("date"));

        return true;
    }

    private void editItem(String id, String pts, String size, String local, String date) {
        Intent i = new Intent(getApplicationContext(), UniEditPage.class);
        // ctrl is put as the int 1, and pts is the enabled-sample count taken when the list was
        // last built.
        i.putExtra("ctrl", 1);
        i.putExtra("idRef", id);
        i.putExtra("pts", pts);
        i.putExtra("size", size);
        i.putExtra("local", local);
        i.putExtra("date", date);
        startActivity(i);
    }

    private void deleteItem() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Bye bye");
        ab.setMessage("Are you sure removing sample " + listItemLocal + " ?");

        ab.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Opens its own connection and closes it whether or not the delete succeeds.
                DataControl control = new DataControl(getApplicationContext());

                DataSamp dt = new DataSamp();
                dt.setRef(listItemId);
                // On success the list is rebuilt so the removed row disappears; a false result
                // leaves the list as it is and shows a toast saying saved analyses must be deleted
                // first.
                if(control.deleteSamp(dt))
                    populaLista();
                else
                    MessageBox("Error, delete saved analysis first!");

                control.close();
                arg0.dismiss();
            }
        });

        ab.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        AlertDialog alert = ab.create();
        alert.show();
    }

    private void sortDesc(ArrayList<HashMap<String, String>> list) {
        Collections.sort(list, new Comparator<HashMap<String, String>>() {
            public int compare(HashMap<String, String> map1,
                               HashMap<String, String> map2) {
                String id1 = map1.get("id");
                String id2 = map2.get("id");
                return Integer.compare(Integer.parseInt(id2), Integer.parseInt(id1));
            }
        });
    }

    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";

        // Gives a two-digit day and month and a four-digit year separated by slashes; this text is
        // what goes to the capture page and is never parsed back here.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        txtDate.setText(sdf.format(myCalendar.getTime()));
    }

    private void MessageBox(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back starts UniPage as a new activity and finishes this one.
        startActivity((new Intent(getApplicationContext(), UniPage.class)));
        finish();
    }

    /**
     * Checks the network, then checks for a valid email in preferences, reads the record's
     * samples, builds the table and the summary text, and posts them in the background; each
     * failed check shows a toast instead.
     */
    private void sendItem(String ref, String size, String local, String date) {

        if(Tool.isNetworkOnline(getApplicationContext()))
        {
            SharedPreferences prefs=getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            String email=prefs.getString("email","");
            //Send mail
            if(Tool.isEmailValid(email)){
                try
                {
                    control=new DataControl(getApplicationContext());
                    // The enabled samples as the database has them now, not as the list row last showed them.
                    int ptos=control.getPointsSamp(ref);

                    //Get table
                    String table,content;
                    // The loop below skips any sample whose enable flag is not the string "true",
                    // so only as many columns are filled as ptos counts.
                    List<DataSamp> dbList = control.getAllSamp(ref);
                    control.close();
                    // One column per enabled sample (ptos counts those) and 768 rows.
                    String[] names = new String[ptos];
                    String[][] matriz = new String[768][ptos];

                    //Criando uma matriz do tipo histograma
                    int counter=0;
                    for (DataSamp samp : dbList) {
                        if (!samp.getEnable().equals("true"))
                            continue;
                        // The three channel strings become one string array whose first 768
                        // entries fill this sample's column.
                        String[] arrayUm = Tool.ConvertStringToStrArray(samp.getR(),samp.getG(),samp.getB());
                        names[counter]=samp.getName();
                        for (int row = 0; row < 768; row++)
                            matriz[row][counter]=arrayUm[row];
                        // counter rises only for kept samples, so columns stay packed from the
                        // left in the order the database returned them.
                        counter++;
                    }

                    //Get array names
                    table = "";
                    // Example with ptos=2: the header is "name_1 - A\tname_2 - B\t" and is followed
                    // by 768 lines of two tab-separated values each.
                    for(int i = 0; i < ptos; i++)
                        table+="name_"+(i+1)+" - "+names[i]+ "\t";
                    table += "\n";

                    //Describe array
                    for (int row = 0; row < 768; row++) {
                        for (int col = 0; col < ptos; col++)
                            table += matriz[row][col] + "\t";
                        table += "\n";
                    }

                    //Get detail
                    content = "RGB Histogram\n";
                    // The summary gives the sample count, the size as NxN without spaces, and the
                    // place and date as they came from the list row.
                    content+="# Sampling: "+ptos+"\n";
                    content+="Size: "+size+"x"+size+"\n";
                    content+="Local: "+local+"\n";
                    content+="Date: "+date+"\n";

                    //Post Values
                    HttpAsyncTask task=new HttpAsyncTask(){
                        // The task's reply comes back on the UI thread when it ends. A reply
                        // containing "Ok" counts as success; any other reply is shown as is.
                        @Override
                        protected void onPostExecute(String reply) {
                            //Receive Callback
                            if(reply.contains("Ok"))
                                MessageBox("Email sent to "+email);
                            else
                                MessageBox(reply);
                        }
                    };
                    // Arguments go in order: endpoint, table, recipient address, subject line and
                    // summary text.
                    task.execute("https://mail-service.example/enviaCal.php",table,email,"Univariate sampling",content);

                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                }
                catch(Exception e)
                {
                    // Errors while reading or building the table end here and show only the
                    // exception message.
                    MessageBox(e.getMessage());
                }
            } else
                MessageBox("Please go to Settings and inform email account!");
        }
        else
            MessageBox("Please check your network connection!");
    }
}
