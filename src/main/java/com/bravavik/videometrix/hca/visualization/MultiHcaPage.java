/*
 * Lists saved multivariate sample sets and lets the user pick colour channels and a linkage method
 * before opening the HCA plot for one set. onCreate binds the eight channel check boxes and the
 * linkage spinner. populaLista then loads every scope from DataControl into listScope and the list
 * adapter. A tap on a row, or Open in the long-press menu, goes through openNextPage, which turns
 * the check boxes into an eight-character mask with checkData and starts MultiHcaPlotPage. The
 * long-press menu can also email a set's values, delete the set after confirmation, or open
 * MultiEditPage, all using the row id and local that onContextItemSelected stores in fields.
 */
package com.bravavik.videometrix.hca.visualization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataMult;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.multivariate.MultiEditPage;
import com.bravavik.videometrix.multivariate.MultiPage;
import com.bravavik.videometrix.multivariate.SpecialAdptRes;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MultiHcaPage extends Activity {

    /**
     * Opened fresh for each database access and closed straight after, so no connection stays open
     * between calls.
     */
    DataControl control;

    private Spinner spinnerLinkage;

    private CheckBox ckbR, ckbG, ckbB;
    private CheckBox ckbH, ckbS, ckbV;
    private CheckBox ckbL, ckbI;

    HashMap<String, String> itemScope;
    ArrayList<HashMap<String, String>> listScope;
    private ListView lstView;

    String listItemId, listItemLocal;
    String reader = "";
    List<RadioButton> radioChannel = new ArrayList<>();
    List<RadioButton> radioMethod = new ArrayList<>();

    /**
     * Order matters: the spinner position sent as "ctrl" is read by MultiHcaPlotPage as 0 average,
     * 1 complete and anything else single linkage.
     */
    String[] link = {"Average Linkage", "Complete Linkage", "Single Linkage"};
    /**
     * Toggle state for selClick; it starts false, so the first tap passes true to setCkbChecked.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hca);

        spinnerLinkage = findViewById(R.id.spinnerLinkage);

        ckbR = (CheckBox) findViewById(R.id.ckbR);
        ckbG = (CheckBox) findViewById(R.id.ckbG);
        ckbB = (CheckBox) findViewById(R.id.ckbB);
        ckbH = (CheckBox) findViewById(R.id.ckbH);
        ckbS = (CheckBox) findViewById(R.id.ckbS);
        ckbV = (CheckBox) findViewById(R.id.ckbV);
        ckbL = (CheckBox) findViewById(R.id.ckbL);
        ckbI = (CheckBox) findViewById(R.id.ckbI);

        lstView = findViewById(R.id.lstview);

        //set spinner linkage methods
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item, link);
        spinnerLinkage.setAdapter(arrayAdapter);

        populaLista();
    }

    /**
     * Rebuilds the list from the database and is called again after a successful delete so the
     * removed set disappears. listScope is replaced rather than cleared, and the same list backs
     * the adapter, so context-menu positions index it directly.
     */
    private void populaLista() {
        //limpa o layout
        lstView.setAdapter(null);
        listScope = new ArrayList<>();

        control = new DataControl(getApplicationContext());

        List<DataScope> dataScopeList = control.getAllScopes(false,false,false,false);

        control.close();

        for (DataScope dataScope : dataScopeList) {

            itemScope = new HashMap<>();
            itemScope.put("id", dataScope.getId());
            itemScope.put("date", dataScope.getDate());
            itemScope.put("size", dataScope.getSize());
            // Size is stored twice so the adapter can fill both the size and size2 views from one
            // value.
            itemScope.put("size2", dataScope.getSize());
            itemScope.put("ptos", dataScope.getPtos());
            itemScope.put("local", dataScope.getLocal());

            listScope.add(itemScope);
        }

        // The key array and the view-id array are matched by position, so each key's value lands
        // in the view at the same index.
        SpecialAdptRes adapter = new SpecialAdptRes(this, listScope,
                R.layout.list_item_mult_res,
                new String[]{"id", "date", "size", "size2", "ptos", "local"},
                new int[]{R.id.id, R.id.date, R.id.size, R.id.size2, R.id.ptos, R.id.local});

        lstView.setAdapter(adapter);

        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Values are read back from the tapped row's views, so they are exactly what the
                // adapter displayed for that row.
                TextView idRef = view.findViewById(R.id.id);
                TextView ptos = view.findViewById(R.id.ptos);
                TextView size = view.findViewById(R.id.size);
                TextView local = view.findViewById(R.id.local);
                TextView date = view.findViewById(R.id.date);

                openNextPage(String.valueOf(idRef.getText()),
                        String.valueOf(ptos.getText()),
                        String.valueOf(size.getText()),
                        String.valueOf(local.getText()),
                        String.valueOf(date.getText()));
            }
        });

        // A long-press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lstView);
    }

    /**
     * The channel mask is rebuilt from the check boxes on every call, so boxes changed after the
     * list loaded still take effect.
     */
    private void openNextPage(String idRef, String ptos, String size,
                              String local, String date) {

        String reader = checkData();

        // The mask's sum from Tool.SumString must exceed 1 for the plot page to open; otherwise
        // the user is told that two channels are needed.
        if (Tool.SumString(reader) > 1) {

            Intent i = new Intent(getApplicationContext(), MultiHcaPlotPage.class);
            i.putExtra("ptos", ptos);
            i.putExtra("size", size);
            i.putExtra("local", local);
            i.putExtra("date", date);
            i.putExtra("idRef", idRef);
            i.putExtra("reader", reader);
            // Spinner index into link, which the plot page turns back into a linkage method.
            i.putExtra("ctrl", spinnerLinkage.getSelectedItemPosition());
            startActivity(i);
        } else
            MessageBox("Please, at least two channels are required!");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (v.getId() == R.id.lstview) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle("Options");
            // Each item's id equals its index here, and onContextItemSelected dispatches on those
            // ids, so reordering this array changes which action runs.
            String[] menuItems = {"Open item", "Send item", "Delete item", "Edit item"};

            for (int i = 0; i < menuItems.length; i++)
                menu.add(ContextMenu.NONE, i, i, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int menuItemIndex = menuItem.getItemId();

        // info.position can index listScope directly because the adapter was built from this same
        // list.
        HashMap<String, String> map = listScope.get(info.position);

        // Kept in fields because deleteItem's confirmation dialog reads them later, after this
        // method has returned.
        listItemId = map.get("id");
        listItemLocal = map.get("local");

        if (menuItemIndex == 0) {

            openNextPage(listItemId,
                    map.get("ptos"),
                    map.get("size"),
                    listItemLocal,
                    map.get("date"));
        } else if (menuItemIndex == 1) {

            sendEmail(listItemId,
                    map.get("ptos"),
                    map.get("size"),
                    listItemLocal,
                    map.get("date"));
        } else if (menuItemIndex == 2) {

            deleteItem();
        } else {
            // Edit record
            editItem(listItemId,
                    map.get("ptos"),
                    map.get("size"),
                    listItemLocal,
                    map.get("date"));
        }

        return true;
    }

    /**
     * MultiEditPage receives the id under "idref" and the point count under "pts", not the
     * "idRef"/"ptos" keys the plot page uses.
     */
    private void editItem(String listItemId, String ptos, String size, String local, String date) {

        Intent i = new Intent(getApplicationContext(), MultiEditPage.class);
        i.putExtra("idref", listItemId);
        i.putExtra("pts", ptos);
        i.putExtra("size", size);
        i.putExtra("local", local);
        i.putExtra("date", date);
        startActivity(i);
    }

    /**
     * Builds a tab-separated table with one column per sample and mails it through HttpAsyncTask
     * to the saved address. The first line lists the sample names. Each following line holds one
     * value from every sample, so the table is the per-sample arrays transposed. With ptos 3, the
     * output is a header of three names followed by 768 lines of three values each.
     */
    private void sendEmail(String listItemId,
                           String ptos, String size, String local, String date) {

        final SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        String email = pref.getString("email", "");
        String strTab = "";

        // Without a valid saved address nothing is read or sent, and the user is pointed to
        // Settings.
        if (Tool.isEmailValid(email)) {

            control = new DataControl(getApplicationContext());

            List<DataMult> dataMult = control.getAllMult(listItemId);

            control.close();

            // One row per sample, as counted by ptos; row advances once for each record getAllMult
            // returns.
            String[][] dado = new String[Integer.parseInt(ptos)][768];

            int i = 0;
            int row = 0;

            for (DataMult s : dataMult) {

                strTab += s.getName() + "\t";

                String r = s.getR();
                String g = s.getG();
                String b = s.getB();

                // Each record's r, g and b strings become one row of values.
                dado[row] = Tool.ConvertStringToStrArray(r, g, b);
                row++;
            }

            strTab += "\n";

            // Walks the value index first and the sample second to write the transposed layout.
            for (i = 0; i < 768; i++) {
                for (row = 0; row < Integer.parseInt(ptos); row++)
                    strTab += dado[row][i] + "\t";
                strTab += "\n";
            }

            //método para email
            try {

                String body = "RGB Histogram" + "\n# Samples: " + Integer.parseInt(ptos) + "\n";
                body += "Size: " + size + "x" + size + "\n";
                body += "Local: " + local + "\n";
                body += "Date: " + date + "\n";

                // The reply comes back on the UI thread when the upload ends. Only a reply
                // containing "Ok" counts as success. Any other reply is shown to the user as the
                // error text.
                HttpAsyncTask task = new HttpAsyncTask() {
                    @Override
                    protected void onPostExecute(String reply) {
                        if (!reply.contains("Ok"))
                            MessageBox(reply);
                    }
                };
                task.execute("https://mailer.example/enviaMulti.php", strTab,
                        email, "Multivariate samples", body);

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

            } catch (Exception ex) {
                MessageBox(ex.getMessage());
            }
        } else
            MessageBox("Please go to Settings and inform email account!");
    }

    /**
     * Asks for confirmation and, on YES, deletes using listItemId and listItemLocal as set by
     * onContextItemSelected.
     */
    private void deleteItem() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MultiHcaPage.this);
        alertDialog.setTitle("Bye bye");
        alertDialog.setMessage("Are you sure removing samples at '" + listItemLocal + "' ?");

        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Remover do banco de dados
                control = new DataControl(getApplicationContext());

                DataMult dataMult = new DataMult();
                dataMult.setRef(listItemId);

                // deleteMult returns false when it does not delete; the message then asks the user
                // to remove saved analyses of the set first.
                boolean deu = control.deleteMult(dataMult);
                control.close();

                if (deu) {
                    populaLista();
                } else
                    MessageBox("Error, delete saved analysis first!");

                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    private void sortDesc(ArrayList<HashMap<String, String>> lista) {

        // Compares ids as numbers in descending order, so "10" sorts before "9". Ids must be
        // non-null.
        Collections.sort(lista, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> first, HashMap<String, String> second) {
                String firstValue = first.get("id");
                String secondValue = second.get("id");
                // ### Descending order
                return Integer.compare(Integer.parseInt(secondValue), Integer.parseInt(firstValue));
            }
        });
    }

    private void processRadioButtonClick1(CompoundButton buttonView) {

        for (RadioButton r : radioChannel) {
            if (r != buttonView)
                r.setChecked(false);
        }
    }

    private void processRadioButtonClick2(CompoundButton buttonView) {

        for (RadioButton r : radioMethod) {
            if (r != buttonView)
                r.setChecked(false);
        }
    }

    /**
     * Sets every box to the opposite of b: true clears all eight and false checks all eight.
     */
    private void setCkbChecked(boolean b) {

        ckbR.setChecked(!b);
        ckbG.setChecked(!b);
        ckbB.setChecked(!b);
        ckbH.setChecked(!b);
        ckbS.setChecked(!b);
        ckbV.setChecked(!b);
        ckbL.setChecked(!b);
        ckbI.setChecked(!b);
    }

    /**
     * Builds an eight-character mask of '1' and '0', one per box in the fixed order R, G, B, H, S,
     * V, L, I; for example, R, G and V checked give "11000100". MultiHcaPlotPage reads position k
     * as channel[k], so this order must match its calcChannel.
     */
    private String checkData() {

        // Reset first so repeated calls do not append to the previous mask.
        reader = "";

        if (ckbR.isChecked())
            reader += "1";
        else
            reader += "0";

        if (ckbG.isChecked())
            reader += "1";
        else
            reader += "0";

        if (ckbB.isChecked())
            reader += "1";
        else
            reader += "0";

        if (ckbH.isChecked())
            reader += "1";
        else
            reader += "0";

        if (ckbS.isChecked())
            reader += "1";
        else
            reader += "0";

        if (ckbV.isChecked())
            reader += "1";
        else
            reader += "0";

        if (ckbL.isChecked())
            reader += "1";
        else
            reader += "0";

        if (ckbI.isChecked())
            reader += "1";
        else
            reader += "0";

        return reader;
    }

    private void MessageBox(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Goes explicitly to MultiPage and finishes, so this page is not kept on the back stack.
        startActivity(new Intent(getApplicationContext(), MultiPage.class));
        finish();
    }

    /**
     * Alternates between clearing and checking all channel boxes: the first tap clears them, the
     * second checks them.
     */
    public void selClick(View view) {
        flag = !flag;
        setCkbChecked(flag);
    }
}
