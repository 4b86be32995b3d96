/*
 * Screen that lists saved univariate analyses read through DataControl.getAllSavUniv. Each row's
 * map keeps the analysis id together with the scope and sample references it came from. Tapping a
 * row or choosing Open passes those two references to UniSampFinalPage. Delete removes the
 * analysis by its id after a confirmation naming its tip text, then rebuilds the list. The id
 * chosen in the context menu is kept in a field so the dialog callback can read it.
 */
package com.bravavik.videometrix.univariate.Channel;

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

public class UniSavedPage extends AppCompatActivity{

    DataControl control;
    HashMap<String, String> item;
    ArrayList<HashMap<String, String>> listSaved;
    private ListView lstView;
    /**
     * Set by onContextItemSelected and read later by the delete dialog's YES callback.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_saved_page);

        lstView=(ListView)findViewById(R.id.lstView);

        // Any exception while loading is shown as a toast instead of ending the activity.
        try{
            populaLista();
        }catch(Exception e){
            MessageBox(e.getMessage());
        }
    }

    private void populaLista(){

        //Clean up
        lstView.setAdapter(null);

        listSaved = new ArrayList<HashMap<String, String>>();
        // The connection is closed right after the read because the loop uses only the returned
        // objects.
        control = new DataControl(getApplicationContext());
        List<DataSavUniv> dbList=control.getAllSavUniv();
        control.close();

        //Create list
        for(DataSavUniv dt : dbList)
        {
            // A new map is made for each row, so the item field ends up holding the last row's
            // map.
            item = new HashMap<String, String>();

            item.put("id", dt.getId());
            item.put("ref", dt.getRefScope());
            item.put("samp", dt.getRefSamp());
            item.put("date", dt.getDate());
            item.put("size",dt.getSize());
            item.put("sizeText", dt.getSize() + " x " + dt.getSize());
            item.put("ptos",dt.getPtos());
            item.put("local",dt.getLocal());
            item.put("tip",dt.getTip());

            listSaved.add(item);
        }
        // Keys and view ids pair up by index, as in the sampling list.
        SpecialAdptUniSav adapter = new SpecialAdptUniSav(this, listSaved,
                R.layout.list_item_uni_saved, new String[] {"id", "ref", "samp", "date", "size","sizeText","ptos","local","tip" }, new int[] {R.id.id,
                R.id.ref, R.id.samp, R.id.date, R.id.size,R.id.sizeText,R.id.ptos,R.id.local, R.id.tip});

        lstView.setAdapter(adapter);
        lstView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opening uses the scope and sample references from the row's views, not the
                // analysis id.
                TextView txtRef = (TextView) view.findViewById(R.id.ref);
                TextView txtSamp=(TextView)view.findViewById(R.id.samp);
                openNextPage(txtRef.getText().toString(),txtSamp.getText().toString());
            }
        });
        registerForContextMenu(lstView);
    }

    private void openNextPage(String ID,String Id_samp){
        Intent i = new Intent(getApplicationContext(), UniSampFinalPage.class);
        i.putExtra("idRef", ID);
        i.putExtra("idSamp", Id_samp);
        // ctrl is sent here as the string "1".
        i.putExtra("ctrl", "1");
        startActivity(i);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.lstView) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle("Options");
            // Item ids are 0 for Open and 1 for Delete.
            String[] menuItems = {"Open item","Delete item"};
            for (int i = 0; i<menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Id 0 opens; any other id deletes.
        int menuItemIndex = item.getItemId();

        // The position indexes listSaved, which is in the adapter's row order.
        HashMap<String, String> selectedItem = listSaved.get(info.position);

        id=selectedItem.get("id");

        String ref=selectedItem.get("ref");
        String samp=selectedItem.get("samp");
        String tip=selectedItem.get("tip");

        //Open
        if(menuItemIndex==0)
            openNextPage(ref,samp);
            //Delete
        else
            deleteItem(tip);

        return true;
    }

    private void deleteItem(String text){
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Bye bye");
        ab.setMessage("Are you sure to delete saved analysis '" + text + "' ?");

        ab.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Puts a new connection in the control field, deletes by the stored id alone, and
                // then reloads the list in every case.
                control = new DataControl(getApplicationContext());

                DataSavUniv dt = new DataSavUniv();
                dt.setId(id);
                control.deleteSavUniv(dt);
                control.close();

                populaLista();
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

    @Override
    public void onBackPressed() {
        // Back starts UniPage as a new activity and finishes this one.
        startActivity((new Intent(getApplicationContext(), UniPage.class)));
        finish();
    }

    private void MessageBox(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }
}
