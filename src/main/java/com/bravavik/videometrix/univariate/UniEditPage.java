/*
 * Loads one stored set by idRef from DataControl and builds one editable row per item in lstEdit.
 * On save, each row is written back onto the item at the same index. Rows are added in list order,
 * so row i always maps to listCal or listSamp element i. The ctrl extra picks which list both
 * onCreate and btnSave_Click use.
 */
package com.bravavik.videometrix.univariate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCal;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataSamp;

import java.util.List;

/**
 * Edits a stored set, one row per point: ctrl 0 a calibration (concentration and enabled), ctrl 1
 * a sample (frame name and enabled). Shared by the channel and the vector pages.
 */
public class UniEditPage extends Activity {

    /**
     * 0 means calibration and any other value means sample; a missing extra gives 0.
     */
    int ctrl;
    String idRef, pts, size, local, date;
    LinearLayout lstEdit;
    List<DataCal> listCal;
    List<DataSamp> listSamp;
    /**
     * Opened and closed separately in onCreate and btnSave_Click, not held open between them.
     */
    DataControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_edit_page);

        ctrl = getIntent().getIntExtra("ctrl", 0);
        idRef = getIntent().getStringExtra("idRef");
        pts = getIntent().getStringExtra("pts");
        size = getIntent().getStringExtra("size");
        local = getIntent().getStringExtra("local");
        date = getIntent().getStringExtra("date");

        ((TextView) findViewById(R.id.txtTitle)).setText((ctrl == 0 ? "Calibration " : "Sample ") + idRef
                + ": " + date + " @ " + local + " (" + pts + " pts, " + size + " x " + size + ")");
        lstEdit = (LinearLayout) findViewById(R.id.lstEdit);

        control = new DataControl(getApplicationContext());
        if (ctrl == 0) {
            listCal = control.getEditCals(idRef);
            // Calibration labels use each point's stored index, while sample labels number rows by
            // position from 1.
            for (DataCal c : listCal)
                addRow("#" + c.getIndex() + " Conc.:", c.getConc(), c.getEnable());
        } else {
            listSamp = control.getEditSamp(idRef);
            for (int i = 0; i < listSamp.size(); i++)
                addRow("#" + (i + 1) + " Name:", listSamp.get(i).getName(), listSamp.get(i).getEnable());
        }
        // The loaded DataCal and DataSamp objects stay in memory after closing and are reused when
        // saving.
        control.close();
    }

    private void addRow(String label, String value, String enable) {
        // attachToRoot false returns the row itself, which addRow then appends.
        View row = getLayoutInflater().inflate(R.layout.list_item_edit, lstEdit, false);
        ((TextView) row.findViewById(R.id.index)).setText(label);
        ((EditText) row.findViewById(R.id.value)).setText(value);
        ((CheckBox) row.findViewById(R.id.enable)).setChecked(enable.equals("true"));
        // Row order matches list order, which btnSave_Click relies on to map row i to element i.
        lstEdit.addView(row);
    }

    public void btnSave_Click(View view) {
        // First pass only validates and counts ticked rows; it stops at the first empty value
        // before anything is written.
        int enabled = 0;
        for (int i = 0; i < lstEdit.getChildCount(); i++) {
            View row = lstEdit.getChildAt(i);
            if (((EditText) row.findViewById(R.id.value)).getText().toString().equals("")) {
                MessageBox(ctrl == 0 ? "Please inform sample concentration!" : "Please inform frame name!");
                return;
            }
            if (((CheckBox) row.findViewById(R.id.enable)).isChecked())
                enabled++;
        }
        // As on the calibration page, a calibration needs at least two points.
        if (ctrl == 0 && enabled < 2) {
            // Example: three rows with one ticked give enabled 1, so nothing is saved.
            MessageBox("Please, at least two samples are required!");
            return;
        }

        control = new DataControl(getApplicationContext());
        // Second pass writes every row, ticked or not.
        for (int i = 0; i < lstEdit.getChildCount(); i++) {
            View row = lstEdit.getChildAt(i);
            String value = ((EditText) row.findViewById(R.id.value)).getText().toString();
            // Flags are stored as the strings "true" and "false".
            String enable = String.valueOf(((CheckBox) row.findViewById(R.id.enable)).isChecked());
            if (ctrl == 0) {
                DataCal cal = listCal.get(i);
                cal.setConc(value);
                cal.setEnable(enable);
                control.editCal(cal);
            } else {
                DataSamp samp = listSamp.get(i);
                samp.setName(value);
                samp.setEnable(enable);
                control.editSamp(samp);
            }
        }
        control.close();
        // The Toast uses the application context, so it stays on screen after finish.
        MessageBox("Success on saving data!");
        // A calibration opens its final page ("final", given by its list), which refits and
        // stores the lines of the edited points; then back to the list that opened this page.
        if (ctrl == 0)
            startActivity(new Intent(getApplicationContext(), (Class<?>) getIntent().getSerializableExtra("final"))
                    .putExtras(getIntent()));
        // Runs in both modes, so the page closes after any successful save.
        finish();
    }

    private void MessageBox(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
