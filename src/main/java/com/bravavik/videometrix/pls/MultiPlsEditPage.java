/*
 * Edits either the standards of a PLS calibration or the frames of a PLS sample, chosen by the
 * ctrl extra, which defaults to 0. onCreate reads ctrl, the reference id and the header values,
 * and populaLista loads listCal or listPls through DataControl and turns each row into a map with
 * item. editItem opens a dialog filled from the row at the tapped position. OK rejects empty text,
 * writes the change with editCal or editPls, and reloads the list. Every step picks its list by
 * the same ctrl test, so ctrl must stay fixed after onCreate.
 */
package com.bravavik.videometrix.pls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCal;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataPls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ctrl 0 (MultiPlsCalibResult): the points of a PLS calibration, kept in tbDataCal, with their
 * concentrations; ctrl 1 (MultiPlsSampPage): the frames of a PLS sample with their names. Tap an
 * item to change it and whether it is enabled.
 */
public class MultiPlsEditPage extends Activity {

    DataControl control;
    int ctrl;
    String idRef, pts, size, local, date;
    ListView lstView;
    /**
     * Only the list that matches ctrl is filled; the other stays null, which is why every read of
     * them sits behind a ctrl check.
     */
    List<DataCal> listCal;
    List<DataPls> listPls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_edit_page);

        ctrl = getIntent().getIntExtra("ctrl", 0);
        // Intent keys are case-sensitive, so callers must put the id under exactly "idRef" or it
        // is read as null.
        idRef = getIntent().getStringExtra("idRef");
        pts = getIntent().getStringExtra("pts");
        size = getIntent().getStringExtra("size");
        local = getIntent().getStringExtra("local");
        date = getIntent().getStringExtra("date");

        ((TextView) findViewById(R.id.txtInfo)).setText(date + " @ " + local + "\n"
                + (ctrl == 0 ? "Standards: " : "Frames: ") + pts + "  ROI: " + size + " x " + size);
        lstView = (ListView) findViewById(R.id.lstView);

        populaLista();

        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editItem(position);
            }
        });
    }

    private void populaLista() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        control = new DataControl(getApplicationContext());
        // Any ctrl other than 0 takes the sample branch.
        if (ctrl == 0) {
            listCal = control.getEditCals(idRef);
            for (DataCal c : listCal)
                list.add(item(list.size(), "Conc.: " + c.getConc(), c.getEnable()));
        } else {
            listPls = control.getEditPls(idRef);
            for (DataPls p : listPls)
                list.add(item(list.size(), p.getName(), p.getEnable()));
        }
        control.close();

        lstView.setAdapter(new SimpleAdapter(this, list, R.layout.list_item_multi_edit,
                new String[]{"index", "name", "enable"}, new int[]{R.id.index, R.id.name, R.id.enable}));
    }

    /**
     * The enabled label needs the exact text "true"; anything else, null included, shows Disabled.
     */
    private HashMap<String, String> item(int i, String name, String enable) {
        HashMap<String, String> item = new HashMap<>();
        item.put("index", "#" + (i + 1));
        item.put("name", name);
        item.put("enable", "true".equals(enable) ? "Enabled" : "Disabled");
        return item;
    }

    private void editItem(final int position) {
        View form = getLayoutInflater().inflate(R.layout.dialog_multi_edit, null);
        final EditText txtValue = (EditText) form.findViewById(R.id.txtValue);
        final CheckBox ckbEnable = (CheckBox) form.findViewById(R.id.ckbEnable);

        if (ctrl == 0) {
            // The number class with the decimal flag limits entry to digits and a decimal point,
            // with no sign. The value is still saved as the typed text.
            txtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            txtValue.setText(listCal.get(position).getConc());
            ckbEnable.setChecked("true".equals(listCal.get(position).getEnable()));
        } else {
            txtValue.setText(listPls.get(position).getName());
            ckbEnable.setChecked("true".equals(listPls.get(position).getEnable()));
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(ctrl == 0 ? "Concentration" : "Frame name");
        alert.setView(form);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // On empty text this shows a toast and returns without saving. The dialog still
                // closes, because AlertDialog's positive button dismisses it, so the user has to
                // tap the row again.
                if (txtValue.getText().toString().equals("")) {
                    MessageBox(ctrl == 0 ? "Please inform sample concentration!" : "Please inform frame name!");
                    return;
                }
                // Saved as "true" or "false", the same text the enabled checks compare against.
                String enable = String.valueOf(ckbEnable.isChecked());
                control = new DataControl(getApplicationContext());
                if (ctrl == 0) {
                    // position still matches this list, because the list is only rebuilt after a
                    // save.
                    DataCal cal = listCal.get(position);
                    cal.setConc(txtValue.getText().toString());
                    cal.setEnable(enable);
                    control.editCal(cal);
                } else {
                    DataPls pls = listPls.get(position);
                    pls.setName(txtValue.getText().toString());
                    pls.setEnable(enable);
                    control.editPls(pls);
                }
                control.close();
                // Reloading replaces listCal or listPls with fresh rows from the database, so the
                // next tap edits current data.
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

    /**
     * Shows msg as a short toast on the application context.
     */
    private void MessageBox(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
