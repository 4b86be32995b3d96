/*
 * Shows and stores the app settings in the private "UserInfo" preferences. onCreate binds the
 * fields, fills the ROI, frame and date-pattern spinners and loads each stored value or its
 * default, and saveClick writes them all back. Spinners are stored by position, so a stored index
 * refers to the order of Tool.roi, the 1 to 10 frame list and Tool.pattern. Font sizes are parsed
 * as integers before anything else is saved.
 */
package com.bravavik.videometrix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bravavik.videometrix.tools.Tool;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings kept in the "UserInfo" preferences: e-mail, default number of standards, ROI size,
 * frames, date pattern and the plot font sizes.
 */
public class SettingsPage extends Activity {

    EditText txtEmail, txtPts, txtTit, txtAxis, txtTick, txtLabel, txtSize;
    Spinner spinnerRoi, spinnerFrame, spinnerDt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_page);

        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPts = (EditText) findViewById(R.id.txtPts);
        txtTit = (EditText) findViewById(R.id.txtTit);
        txtAxis = (EditText) findViewById(R.id.txtAxis);
        txtTick = (EditText) findViewById(R.id.txtTick);
        txtLabel = (EditText) findViewById(R.id.txtLabel);
        txtSize = (EditText) findViewById(R.id.txtSize);
        spinnerRoi = (Spinner) findViewById(R.id.spinnerRoi);
        spinnerFrame = (Spinner) findViewById(R.id.spinnerFrame);
        spinnerDt = (Spinner) findViewById(R.id.spinnerDt);

        // As nas outras páginas: ROI como "N x N", frames de "1" a "10"; the positions are stored.
        ArrayList<String> listRoi = new ArrayList<String>();
        // Each ROI size becomes a square label, so an entry "32" is shown as "32 x 32".
        for (String item : Tool.roi) {
            listRoi.add(item + " x " + item);
        }
        ArrayList<String> listFrame = new ArrayList<String>();
        // Position 0 holds "1", so the stored frame position is the frame count minus one.
        for (int i = 1; i <= 10; i++) {
            listFrame.add(String.valueOf(i));
        }
        spinnerRoi.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, listRoi));
        spinnerFrame.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, listFrame));
        spinnerDt.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, Arrays.asList(Tool.pattern)));

        // Mostra os valores salvos, ou os padrões que as páginas usam.
        SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Each key falls back to the default shown when nothing was saved yet; the ROI, frame and
        // date-pattern defaults are spinner positions 3, 0 and 2.
        txtEmail.setText(pref.getString("email", ""));
        // Points are kept as a string, unlike the font sizes, which are ints rendered as text.
        txtPts.setText(pref.getString("pts", "5"));
        spinnerRoi.setSelection(pref.getInt("roi", 3));
        spinnerFrame.setSelection(pref.getInt("frame", 0));
        spinnerDt.setSelection(pref.getInt("dt", 2));
        txtTit.setText(String.valueOf(pref.getInt("tit", 42)));
        txtAxis.setText(String.valueOf(pref.getInt("axis", 40)));
        txtTick.setText(String.valueOf(pref.getInt("tick", 38)));
        txtLabel.setText(String.valueOf(pref.getInt("label", 36)));
        txtSize.setText(String.valueOf(pref.getInt("size", 34)));
    }

    public void saveClick(View view) {
        SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
        // The five font sizes are parsed first; an empty or non-numeric field shows a message and
        // returns before commit, so no value is written, not even those already put on the editor.
        try {
            editor.putInt("tit", Integer.parseInt(txtTit.getText().toString()));
            editor.putInt("axis", Integer.parseInt(txtAxis.getText().toString()));
            editor.putInt("tick", Integer.parseInt(txtTick.getText().toString()));
            editor.putInt("label", Integer.parseInt(txtLabel.getText().toString()));
            editor.putInt("size", Integer.parseInt(txtSize.getText().toString()));
        } catch (NumberFormatException e) {
            MessageBox("Please inform the font sizes!");
            return;
        }
        // The e-mail is trimmed, while the points text is stored as typed with no number check.
        editor.putString("email", txtEmail.getText().toString().trim());
        editor.putString("pts", txtPts.getText().toString());
        // Positions, not labels, are stored, so they keep their meaning only while Tool.roi, the
        // frame list and Tool.pattern keep their order.
        editor.putInt("roi", spinnerRoi.getSelectedItemPosition());
        editor.putInt("frame", spinnerFrame.getSelectedItemPosition());
        editor.putInt("dt", spinnerDt.getSelectedItemPosition());
        // commit writes synchronously; its boolean result is not checked, so the confirmation
        // shows either way.
        editor.commit();
        MessageBox("Settings saved!");
    }

    private void MessageBox(String msg) {
        Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }
}
