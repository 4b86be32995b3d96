/*
 * Lists saved multichannel analyses and lets the user reopen or delete them. populaLista reads
 * every row through DataControl, turns each into a string map and binds the maps to
 * SpecialAdptMultiSav. A tap or the "Open item" menu entry sends the row's values to
 * MultiFinalPage with ctrl "2". "Delete item" asks for confirmation, deletes the row by id and
 * rebuilds the list. The id field carries the chosen row's id from the context menu into the
 * dialog callback, and Back goes to MultiPcaPage.
 */
package com.bravavik.videometrix.multivariate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataSavMult;
import com.bravavik.videometrix.tools.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MultiSavedPage extends Activity {

    private ListView lstView;
    /**
     * Backing data of the adapter; its positions match list positions, which the context menu
     * relies on.
     */
    ArrayList<HashMap<String, String>> listSaved;
    HashMap<String, String> itemSaved;

    DataControl control;
    /**
     * Id of the row picked in the context menu, read later by the delete confirmation.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_saved_page);

        lstView = (ListView) findViewById(R.id.lstView);

        // Any exception from loading is shown as a toast with its message instead of ending the
        // activity.
        try{
            populaLista();
        } catch (Exception ex) {
            MessageBox( ex.getMessage());
        }
    }

    /**
     * Rebuilds the whole list from storage; it also runs after a delete, so it detaches the old
     * adapter and starts a fresh listSaved.
     */
    private void populaLista(){
        lstView.setAdapter(null);
        listSaved =  new ArrayList<HashMap<String, String>>();
        String channel = "";

        control = new DataControl(getApplicationContext());

        // The connection is closed right after reading; only the returned list is used afterwards.
        List<DataSavMult> saved = control.getAllSavMult();
        control.close();

        for (DataSavMult row : saved) {
            itemSaved = new HashMap<String, String>();

            itemSaved.put("id", row.getId());
            itemSaved.put("ref", row.getRefScope());

            // Keeps the raw channel mask for passing on, while "channel" holds its
            // Tool.parseReader text for display.
            itemSaved.put("reader", row.getChannel());

            channel = Tool.parseReader(row.getChannel());

            itemSaved.put("channel", channel);
            itemSaved.put("date", row.getDate());
            itemSaved.put("size", row.getSize());
            itemSaved.put("sizeText", row.getSize() + " x " + row.getSize());
            itemSaved.put("ptos", row.getPtos());
            itemSaved.put("local", row.getLocal());
            // A stored "true" becomes "Autoscale" and anything else "Mean-center"; openNextPage
            // turns the label back into a boolean by comparing with "Autoscale".
            itemSaved.put("method", row.getAuto().equals("true") ? "Autoscale" : "Mean-center");
            itemSaved.put("tip", row.getTip());
            listSaved.add(itemSaved);
        }

        // The key and view-id arrays pair up by position, e.g. "reader" fills R.id.reader, so both
        // must change together.
        SpecialAdptMultiSav adapter = new SpecialAdptMultiSav(MultiSavedPage.this,
                listSaved,
                R.layout.list_item_multi_saved,
                new String[]{"id", "ref", "reader", "channel", "date", "size", "sizeText", "ptos", "local", "method","tip"},
                new int[]{R.id.id, R.id.ref, R.id.reader, R.id.channel, R.id.date, R.id.size, R.id.sizeText, R.id.ptos, R.id.local, R.id.method, R.id.tip});

        lstView.setAdapter(adapter);

        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tap path reads values back from the row's bound views; the ref view supplies
                // idRef, and the size view holds the plain size rather than the "s x s" text.
                TextView txtId = (TextView) view.findViewById(R.id.ref);
                TextView txtReader = (TextView) view.findViewById(R.id.reader);
                TextView txtDate = (TextView) view.findViewById(R.id.date);
                TextView txtSize = (TextView) view.findViewById(R.id.size);
                TextView txtPtos = (TextView) view.findViewById(R.id.ptos);
                TextView txtMethod = (TextView) view.findViewById(R.id.method);
                TextView txtLocal = (TextView) view.findViewById(R.id.local);

                String ptos = txtPtos.getText().toString();
                String size = txtSize.getText().toString();
                String local = txtLocal.getText().toString();
                String date = txtDate.getText().toString();
                String method = txtMethod.getText().toString();
                String reader = txtReader.getText().toString();
                String idRef = txtId.getText().toString();

                openNextPage(ptos, size, local, date, method, reader, idRef);
            }
        });

        // A long press on the list then shows the menu built in onCreateContextMenu.
        registerForContextMenu(lstView);

    }

    /**
     * idRef is the row's ref value, not its id; this page always sends ctrl as "2".
     */
    private void openNextPage(String ptos, String size, String local, String date, String method, String reader, String idRef){
        Intent intent = new Intent(getApplicationContext(),MultiFinalPage.class);
        intent.putExtra("ptos", ptos);
        intent.putExtra("size", size);
        intent.putExtra("local", local);
        intent.putExtra("date", date);
        intent.putExtra("reader", reader);
        intent.putExtra("auto", method.equals("Autoscale"));
        intent.putExtra("idRef", idRef);
        intent.putExtra("ctrl", "2");
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Menu item ids equal their positions: 0 opens, 1 deletes.
        if (v.getId()==R.id.lstView) {
            AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)menuInfo;
            menu.setHeaderTitle("Options");
            String[] menuItems = {"Open item", "Delete item"};

            for (int i = 0; i<menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        // info.position indexes listSaved directly, which holds because the adapter is built from
        // that same list in that order.
        HashMap<String, String> itemSaved = listSaved.get(info.position);

        // Kept in the field because the delete dialog's click runs later and its own id parameter
        // hides this name.
        id = itemSaved.get("id");
        String ptos = itemSaved.get("ptos");
        String size = itemSaved.get("size");
        String local = itemSaved.get("local");
        String date = itemSaved.get("date");
        String method = itemSaved.get("method");
        String reader = itemSaved.get("reader");
        String idRef = itemSaved.get("ref");
        String tip = itemSaved.get("tip");

        // Any item id other than 0 leads to the delete prompt.
        if (menuItemIndex == 0){
            openNextPage(ptos, size, local, date, method, reader, idRef);
        }
        else
            deleteItem(tip);

        return true;
    }

    /**
     * Only the tip text goes into the prompt; the row removed is the one whose id
     * onContextItemSelected stored.
     */
    private void deleteItem(String tip){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Bye bye");
        alertDialogBuilder.setMessage("Are you sure to delete saved analysis '" + tip + "' ?");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                control = new DataControl(getApplicationContext());
                DataSavMult obj = new DataSavMult();
                // MultiSavedPage.this.id is needed because the callback's int parameter named id
                // hides the field.
                obj.setId(MultiSavedPage.this.id);
                control.deleteSavMult(obj);
                control.close();
                // Reloads from storage so the deleted row disappears from the list.
                populaLista();
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sorts by "id" as a number in descending order, so "10" comes before "9". A row without an id
     * would throw here.
     */
    private void sortDesc( ArrayList<HashMap<String, String>> list) {
        Collections.sort(list, new Comparator<HashMap<String, String>>() {

            @Override
            public int compare(HashMap<String, String> lhs,
                               HashMap<String, String> rhs) {
                String value1 = lhs.get("id");
                String value2 = rhs.get("id");
                return Integer.compare(Integer.parseInt(value2), Integer.parseInt(value1));
            }
        });
    }

    /**
     * Starts MultiPcaPage and finishes this page instead of returning to whatever opened it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),MultiPcaPage.class);
        startActivity(intent);
        finish();
    }

    private void MessageBox(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
