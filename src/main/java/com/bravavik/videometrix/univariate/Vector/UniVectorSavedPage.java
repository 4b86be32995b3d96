/*
 * Lists saved univariate analyses and lets the user open or delete them. populaLista reads the
 * records returned by getAllSavUniv into maps keyed by id, ref, samp, date, size, sizeText, ptos,
 * local and tip, and binds them with SpecialAdptUniSav. Opening sends the scope and sample
 * references to UniVectorSampFinalPage. Deleting asks for confirmation first, and its dialog reads
 * the row id that onContextItemSelected stored in the id field.
 */
package com.bravavik.videometrix.univariate.Vector;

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

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataSavUniv;
import com.bravavik.videometrix.univariate.SpecialAdptUniSav;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class UniVectorSavedPage extends AppCompatActivity {
    private ListView lstView;
    /**
     * Row maps in the order getAllSavUniv returned them; onContextItemSelected reads it by adapter
     * position.
     */
    ArrayList<HashMap<String, String>> listSaved;
    /**
     * Reassigned to a new map on each loop pass, so no two rows share a map.
     */
    HashMap<String, String> item;
    DataControl control;
    /**
     * Set by onContextItemSelected and read later by the YES handler in deleteItem's dialog.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_saved_page);

        lstView = (ListView) findViewById(R.id.lstView);
        // Errors during the first build show as a toast rather than ending the activity.
        try {
            populaLista();
        } catch (Exception e) {
            MessageBox(e.getMessage());
        }
    }

    private void populaLista() {
        //populate saved list
        lstView.setAdapter(null);
        listSaved = new ArrayList<>();
        control = new DataControl(getApplicationContext());
        List<DataSavUniv> listOri = control.getAllSavUniv();
        // Closed before the loop because the maps are filled from the DataSavUniv objects already
        // read.
        control.close();
        for (DataSavUniv itemSav : listOri) {
            item = new HashMap<>();
            item.put("id", itemSav.getId());
            item.put("ref", itemSav.getRefScope());
            item.put("samp", itemSav.getRefSamp());
            item.put("date", itemSav.getDate());
            item.put("size", itemSav.getSize());
            item.put("sizeText", itemSav.getSize() + " x " + itemSav.getSize());
            item.put("ptos", itemSav.getPtos());
            item.put("local", itemSav.getLocal());
            item.put("tip", itemSav.getTip());
            listSaved.add(item);
        }

        SpecialAdptUniSav sAdapt = new SpecialAdptUniSav(UniVectorSavedPage.this, listSaved, R.layout.list_item_uni_saved,
                new String[]{"id", "ref", "samp", "date", "size", "sizeText", "ptos", "local", "tip"},
                new int[]{R.id.id, R.id.ref, R.id.samp, R.id.date, R.id.size, R.id.sizeText, R.id.ptos, R.id.local, R.id.tip});

        lstView.setAdapter(sAdapt);
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // processa ao clicar no item
                TextView txt1 = view.findViewById(R.id.ref);
                // The scope and sample references come from the row's ref and samp text views, not
                // from listSaved.
                TextView txt2 = view.findViewById(R.id.samp);
                openNextPage(txt1.getText().toString(), txt2.getText().toString());
            }
        });
        registerForContextMenu(lstView);
    }

    private void openNextPage(String ref, String samp) {
        final Intent go = new Intent(getApplicationContext(), UniVectorSampFinalPage.class);
        go.putExtra("idRef", ref);
        go.putExtra("idSamp", samp);
        // ctrl is a String extra here, so the receiving screen can only read it as a String.
        go.putExtra("ctrl", "1");
        startActivity(go);
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.lstView) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle("Options");
            // Item ids equal their indexes: 0 opens the row, and any other id is handled as
            // delete.
            String[] menuItems = {"Open item", "Delete item"};
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        HashMap<String, String> itemSel = listSaved.get(info.position);
        id = itemSel.get("id");
        String ref = itemSel.get("ref");
        String samp = itemSel.get("samp");
        String tip = itemSel.get("tip");
        if (menuItemIndex == 0) {//open item
            openNextPage(ref, samp);
        } else {//delete
            // The analysis type in tip is only used in the confirmation message; the record to
            // delete is chosen by id.
            deleteItem(tip);
        }
        return true;
    }

    private void deleteItem(String tipo) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(UniVectorSavedPage.this);
        alerta.setTitle("Bye bye");
        alerta.setMessage("Are you sure to delete saved analysis '" + tipo + "' ?");
        alerta.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataControl control = new DataControl(getApplicationContext());
                DataSavUniv sampItem = new DataSavUniv();
                sampItem.setId(id);
                // The list is rebuilt after the delete call whatever that call returns.
                control.deleteSavUniv(sampItem);
                populaLista();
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
     * Sorts rows by id, highest first, as integers; every id must parse as an int, or parseInt
     * throws.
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

    /**
     * Starts UniVectorPage and finishes this screen instead of calling the default back behaviour.
     */
    public void onBackPressed() {
        final Intent devolve;
        devolve = new Intent(getApplicationContext(), UniVectorPage.class);
        startActivity(devolve);
        finish();
    }

    private void MessageBox(String message) {
        Toast toast = Toast.makeText(getApplicationContext(),
                message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
