/*
 * Shows the frames of one multivariate sample set and lets the user rename a frame or switch it on
 * or off. onCreate reads the set's id and descriptive values from the Intent and shows them in a
 * header. populaLista then loads the frames through DataControl and binds them to the list.
 * Tapping a row opens a dialog in editItem, and OK writes the changed DataMult back and calls
 * populaLista again, so both the list and listMult are rebuilt from the database after each edit.
 */
package com.bravavik.videometrix.multivariate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataMult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Frames of one PCA/HCA sample set: tap a frame to change its name and whether it is enabled.
 */
public class MultiEditPage extends Activity {

    DataControl control;
    String idRef, pts, size, local, date;
    ListView lstView;
    /**
     * Rows here are in the same order as the adapter's items, so a click position indexes this
     * list directly. The list is replaced on every populaLista call.
     */
    List<DataMult> listMult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_edit_page);

        // MultiResultPage e MultiHcaPage mandam "idref" (r minúsculo)
        idRef = getIntent().getStringExtra("idref");
        pts = getIntent().getStringExtra("pts");
        size = getIntent().getStringExtra("size");
        local = getIntent().getStringExtra("local");
        date = getIntent().getStringExtra("date");

        ((TextView) findViewById(R.id.txtInfo)).setText(date + " @ " + local + "\nFrames: " + pts
                + "  ROI: " + size + " x " + size);
        lstView = (ListView) findViewById(R.id.lstView);

        // Runs before the click listener is attached, so listMult is already loaded when the first
        // tap arrives.
        populaLista();

        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editItem(listMult.get(position));
            }
        });
    }

    private void populaLista() {
        // A DataControl is opened for each load and closed right after, so no database handle
        // outlives the call.
        control = new DataControl(getApplicationContext());
        listMult = control.getEditMult(idRef);
        control.close();

        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (DataMult m : listMult) {
            HashMap<String, String> item = new HashMap<>();
            // list.size() is read before the add, giving 1-based numbers: the first frame shows #1
            // and the third #3.
            item.put("index", "#" + (list.size() + 1));
            item.put("name", m.getName());
            // Only the exact text "true" counts as enabled; null or any other value shows
            // Disabled.
            item.put("enable", "true".equals(m.getEnable()) ? "Enabled" : "Disabled");
            list.add(item);
        }
        lstView.setAdapter(new SimpleAdapter(this, list, R.layout.list_item_multi_edit,
                new String[]{"index", "name", "enable"}, new int[]{R.id.index, R.id.name, R.id.enable}));
    }

    /**
     * mult is the object held in listMult, so the OK handler changes it in place before saving.
     * Cancel leaves it untouched.
     */
    private void editItem(final DataMult mult) {
        View form = getLayoutInflater().inflate(R.layout.dialog_multi_edit, null);
        final EditText txtValue = (EditText) form.findViewById(R.id.txtValue);
        final CheckBox ckbEnable = (CheckBox) form.findViewById(R.id.ckbEnable);
        txtValue.setText(mult.getName());
        // Uses the same exact-"true" rule as the list, so the checkbox and the list label always
        // agree.
        ckbEnable.setChecked("true".equals(mult.getEnable()));

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Frame name");
        alert.setView(form);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mult.setName(txtValue.getText().toString());
                // String.valueOf stores "true" or "false", the same text the enabled checks
                // compare against.
                mult.setEnable(String.valueOf(ckbEnable.isChecked()));
                control = new DataControl(getApplicationContext());
                control.editMult(mult);
                control.close();
                // Reloading swaps listMult for fresh objects, so later taps edit what the database
                // now holds.
                populaLista();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }
}
