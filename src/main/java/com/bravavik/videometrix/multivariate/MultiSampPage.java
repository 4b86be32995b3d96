/*
 * Collects the settings for a multichannel capture and hands them to MultiSampCapture. onCreate
 * wires the views, fills the frame spinner with the labels 1 to 10 and the region spinner from
 * Tool.roi, restores both selections from the "UserInfo" preferences and shows the calendar's
 * date. Eight channel checkboxes are folded by checkData into a 0/1 string, which must pass
 * Tool.SumString before the capture activity starts. The two method radio buttons are kept
 * mutually exclusive by hand, and Back goes to MultiPcaPage.
 */
package com.bravavik.videometrix.multivariate;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.tools.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MultiSampPage extends Activity {

    static final String ITEM_SKU = "android.test.purchased";

    /**
     * Last mask built by checkData; it is reset to empty on each call, so it never carries bits
     * from an earlier press.
     */
    String reader = "";
    private Spinner spinnerFrame, spinnerRoi;
    private RadioButton rdbAuto, rdbMean;
    private CheckBox ckbR, ckbG, ckbB, ckbH, ckbS, ckbV, ckbL, ckbI;
    private EditText txtLocal, txtDate;
    ArrayList<String> listFrame;
    ArrayList<String> listRoi;

    /**
     * Date shown in txtDate; starts at the current moment and changes only through the date picker
     * listener, which then refreshes the label.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Method buttons treated as one exclusive group by processRadioButtonClick.
     */
    List<RadioButton> radioMethod = new ArrayList<RadioButton>();
    /**
     * Toggle state for selClick; false at start and flipped before each use.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_samp_page);
        rdbAuto = (RadioButton) findViewById(R.id.rdbAuto);
        rdbMean = (RadioButton) findViewById(R.id.rdbMean);
        ckbR = (CheckBox) findViewById(R.id.ckbR);
        ckbG = (CheckBox) findViewById(R.id.ckbG);
        ckbB = (CheckBox) findViewById(R.id.ckbB);
        ckbH = (CheckBox) findViewById(R.id.ckbH);
        ckbS = (CheckBox) findViewById(R.id.ckbS);
        ckbV = (CheckBox) findViewById(R.id.ckbV);
        ckbL = (CheckBox) findViewById(R.id.ckbL);
        ckbI = (CheckBox) findViewById(R.id.ckbI);

        txtLocal = (EditText) findViewById(R.id.txtLocal);
        txtDate = (EditText) findViewById(R.id.txtDate);

        spinnerFrame = (Spinner) findViewById(R.id.spinnerFrame);
        spinnerRoi = (Spinner) findViewById(R.id.spinnerRoi);

        listFrame = new ArrayList<String>();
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

        // Positions 0 to 9 map to the labels 1 to 10; the capture intent receives the label text
        // as fps, not the position.
        ArrayAdapter<String> adapterFrame = new ArrayAdapter(this, R.layout.simple_spinner_item, listFrame);
        spinnerFrame.setAdapter(adapterFrame);

        listRoi = new ArrayList<String>();
        // Each region size s is shown as "s x s"; listRoi keeps Tool.roi's order, so a spinner
        // position also indexes Tool.roi when the capture starts.
        for(String item : Tool.roi){
            listRoi.add(item + " x " + item);
        }
        ArrayAdapter<String> adapterRoi = new ArrayAdapter(this, R.layout.simple_spinner_item, listRoi);
        spinnerRoi.setAdapter(adapterRoi);

        // Saved spinner positions, not values, are restored; with nothing saved the region spinner
        // opens at position 3 and the frame spinner at position 0, label 1.
        SharedPreferences myPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        spinnerRoi.setSelection(myPreferences.getInt("roi", 3));
        spinnerFrame.setSelection(myPreferences.getInt("frame", 0));

        // Fills the date field before the user picks anything.
        updateLabel();

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the last chosen date because it reads myCalendar, not the
                // current day.
                new DatePickerDialog(MultiSampPage.this, date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        radioMethod.add(rdbAuto);
        radioMethod.add(rdbMean);

        // The listener acts only when a button becomes checked; the unchecks it causes fire with
        // isChecked false, so they do not recurse.
        for (RadioButton rdb: radioMethod) {
            rdb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                        processRadioButtonClick(buttonView);
                }
            });
        }

        Button btnCapture = (Button) findViewById(R.id.btnCapture);

        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mask example: R and B ticked give "10100000"; the capture starts only when
                // Tool.SumString returns more than 1 for it.
                String lector = checkData();

                if (Tool.SumString(lector) > 1){

                    Intent intent = new Intent(v.getContext(),MultiSampCapture.class);
                    intent.putExtra("fps", spinnerFrame.getSelectedItem().toString());
                    // Sends the raw Tool.roi entry at the selected position, not the "s x s"
                    // display text.
                    intent.putExtra("size", Tool.roi[spinnerRoi.getSelectedItemPosition()]);
                    intent.putExtra("local", txtLocal.getText().toString());
                    intent.putExtra("date", txtDate.getText().toString());
                    intent.putExtra("auto", rdbAuto.isChecked());
                    intent.putExtra("reader", lector);
                    startActivity(intent);
                }
                else{
                    MessageBox("Please, at least two channels are required!");
                }
            }
        });

        // Runs after the listeners are attached, so checking Mean also unchecks Auto through
        // processRadioButtonClick, which makes mean-center the starting choice.
        rdbMean.setChecked(true);
        String s = Tool.KEY;
    }

    /**
     * Renders myCalendar in the pattern dd/MM/yyyy; this same text is what the capture intent gets
     * as its "date" extra.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        txtDate.setText(sdf.format(myCalendar.getTime()));
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker months are zero-based like Calendar.MONTH, so the values are stored
            // without adjustment.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    private void MessageBox(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call flips flag and gives every channel box the inverse: the first call (flag becomes
     * true) unticks all eight, the next ticks all eight, whatever the boxes' individual states
     * were.
     */
    public void selClick(View view) {
        flag = !flag;
        setCkbChecked(flag);
    }

    /**
     * Leaves btn itself untouched, so after a call only the button that was just checked remains
     * checked.
     */
    private void processRadioButtonClick(CompoundButton btn)
    {
        //Iterate through all the other rdbuttons in the array and uncheck them
        for(RadioButton r:radioMethod)
        {
            if(r != btn) r.setChecked(false);
        }
    }

    /**
     * Writes the inverse of its argument to all eight boxes; the parameter hides the field of the
     * same name.
     */
    private void setCkbChecked(boolean flag){
        ckbR.setChecked(!flag);
        ckbG.setChecked(!flag);
        ckbB.setChecked(!flag);
        ckbH.setChecked(!flag);
        ckbS.setChecked(!flag);
        ckbV.setChecked(!flag);
        ckbL.setChecked(!flag);
        ckbI.setChecked(!flag);
    }

    /**
     * Builds an eight-character mask, one digit per box in the fixed order R, G, B, H, S, V, L, I:
     * 1 when ticked, 0 otherwise; the result is also kept in reader.
     */
    private String checkData(){
        reader = "";
        if (ckbR.isChecked()){
            reader = reader + "1";
        }
        else
            reader = reader + "0";
        if (ckbG.isChecked()){
            reader = reader + "1";
        }
        else
            reader = reader + "0";
        if (ckbB.isChecked()){
            reader = reader + "1";
        }
        else
            reader = reader + "0";
        if (ckbH.isChecked()){
            reader = reader + "1";
        }
        else
            reader = reader + "0";
        if (ckbS.isChecked()){
            reader = reader + "1";
        }
        else
            reader = reader + "0";
        if (ckbV.isChecked()){
            reader = reader + "1";
        }
        else
            reader = reader + "0";
        if (ckbL.isChecked()){
            reader = reader + "1";
        }
        else
            reader = reader + "0";
        if (ckbI.isChecked()){
            reader = reader + "1";
        }
        else
            reader = reader + "0";

        return reader;
    }

    /**
     * Starts MultiPcaPage and finishes this page so it leaves the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),MultiPcaPage.class);
        startActivity(intent);
        finish();
    }

}
