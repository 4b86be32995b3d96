/*
 * Collects the settings for a new multivariate PLS calibration run and hands them to
 * MultiPlsCalibCapture. onCreate binds the views and fills the ROI spinner from Tool.roi. It
 * restores the point count and ROI position from the "UserInfo" preferences. It then wires up the
 * date picker, the auto/mean radio pair and the capture button. The capture button checks the
 * point count and the channel mask from checkData before it fills the intent. myCalendar holds the
 * chosen date and is shared by the picker listener and updateLabel, so the date field shows the
 * calendar's value after every pick.
 */
package com.bravavik.videometrix.pls;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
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

public class MultiPlsCalibPage extends Activity {
	
	private EditText txtLocal, txtDate, txtPts;
	private Spinner spinnerRoi;
	
	/**
	 * Last channel mask built by checkData; it is reset to empty at the start of each call.
	 */
	String reader = "";
	
	/**
	 * Starts at the current date and time; the picker opens on it and updateLabel formats it.
	 */
	Calendar myCalendar = Calendar.getInstance();
	
	private RadioButton rdbAuto, rdbMean;
	private CheckBox ckbR, ckbG, ckbB, ckbH, ckbS, ckbV, ckbL, ckbI;
	
	ArrayList<String> listRoi;
	
	List<RadioButton> radioChannel = new ArrayList<RadioButton>();
	List<RadioButton> radioMethod = new ArrayList<RadioButton>();
	
	/**
	 * Flipped by selClick. Its first flip makes it true, which clears every channel box through
	 * setCkbChecked.
	 */
	boolean flag = false;
	
	/**
	 * Receives the day picked in the dialog opened from txtDate. monthOfYear is zero-based like
	 * Calendar.MONTH, so it is stored unchanged before the label is refreshed.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_pls_calib_page);
		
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
		spinnerRoi = (Spinner) findViewById(R.id.spinnerRoi);
		txtDate = (EditText) findViewById(R.id.txtDate); 
		txtPts = (EditText) findViewById(R.id.txtPts);
		
		listRoi = new ArrayList<String>();
		// Each entry is shown as "n x n". The list keeps Tool.roi's order, so a spinner position
		// maps straight back to a Tool.roi index when the capture intent is built.
		for (String roi: Tool.roi) { 
			listRoi.add(roi+" x "+roi);
		}
		ArrayAdapter<String> dataAdapterRoi = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, listRoi);
		spinnerRoi.setAdapter(dataAdapterRoi);
		
		SharedPreferences prefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		
		// The defaults apply only when the keys are absent: five points and spinner position 3.
		txtPts.setText(prefs.getString("pts", "5"));
		spinnerRoi.setSelection(prefs.getInt("roi", 3));
                
		
		// Tapping the point field empties it so a new count can be typed at once.
		txtPts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
            	EditText txt = (EditText)view;
            	txt.setText("");

		}
        });
		
		// Fills the date field from myCalendar, which still holds the current date at this point.
		updateLabel();

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            	// The dialog opens on the calendar's stored day and reports the choice to the date
            	// listener.
            	new DatePickerDialog(MultiPlsCalibPage.this,
		                date,
		                myCalendar.get(Calendar.YEAR),
		                myCalendar.get(Calendar.MONTH),
		                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
		}
        });
		
		// rdbAuto and rdbMean act as one group: checking either one unchecks the other through
		// processRadioButtonClick2.
		radioMethod.add(rdbAuto);
		radioMethod.add(rdbMean);
		for (RadioButton rdb : radioMethod) {
			rdb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						processRadioButtonClick2(buttonView);
					}
				}
			});
		}
		
		Button btnCapture = (Button) findViewById(R.id.btnCapture);
		btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
            	// Only one to nine digits pass, so the parseInt below cannot overflow: the largest
            	// accepted value is 999999999. "3a" or "-4" fails here and shows the
            	// invalid-number message.
            	if(txtPts.getText().toString().matches("\\d{1,9}")) {
	            	// The count must be above 2, so three samples is the smallest accepted value.
	            	// An empty field, or more than nine digits, is rejected by the check above.
	            	if(Integer.parseInt(txtPts.getText().toString())>2) {
	            	
	            		// The mask is passed to Tool.SumString, and capture starts only when that
	            		// returns more than 1; otherwise the two-channel message appears.
	            		String chkRGB = checkData();
	            		if(Tool.SumString(chkRGB)>1) {
	            			Intent intent = new Intent(view.getContext(), MultiPlsCalibCapture.class);
			            	intent.putExtra("pts", txtPts.getText().toString());
			            	// size carries the raw Tool.roi entry, not the "n x n" label shown in
			            	// the spinner.
			            	intent.putExtra("size", Tool.roi[spinnerRoi.getSelectedItemPosition()]);
			            	intent.putExtra("local", txtLocal.getText().toString());
			            	intent.putExtra("date", txtDate.getText().toString());
			            	// auto is false whenever rdbAuto is unchecked, including when neither
			            	// method button is checked.
			            	intent.putExtra("auto", rdbAuto.isChecked());
			            	intent.putExtra("reader", chkRGB);
			            	startActivity(intent);
	            		} else MessageBox("Please, at least two channels are required!");
	            	
	            	} else MessageBox("Please, at least three samples are required!");
            	} else MessageBox("Please, insert a valid number!");
		    }
        });
	}

	
	
	/**
	 * Writes a two-digit day and month and a four-digit year; a month index of 2 prints as "03".
	 */
	private void updateLabel() {
		 String myFormat = "dd/MM/yyyy";
	     SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
	     txtDate.setText(sdf.format(myCalendar.getTime()));
	}
	
	private void MessageBox(String message){
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	private void processRadioButtonClick1(CompoundButton clickedRdb){
        for(RadioButton rdb : radioChannel){
            if(rdb != clickedRdb){
                rdb.setChecked(false); // uncheck all but the clicked one.
            }       
        }
    }
	
    /**
     * Runs only when a button becomes checked. Unchecking the other button fires its listener with
     * isChecked false, which does nothing, so the two listeners do not call each other again.
     */
    private void processRadioButtonClick2(CompoundButton clickedRdb){
        for(RadioButton rdb : radioMethod){
            if(rdb != clickedRdb){
                rdb.setChecked(false); // uncheck all but the clicked one.
            }       
        }
    }

    /**
     * Builds an eight-character 0/1 mask in the fixed order R, G, B, H, S, V, L, I. For example,
     * checking R, G and V gives "11000100".
     */
    private String checkData() { 
		reader = "";
    	if(ckbR.isChecked()) reader += "1"; else reader += "0";
    	if(ckbG.isChecked()) reader += "1"; else reader += "0";
    	if(ckbB.isChecked()) reader += "1"; else reader += "0";
    	if(ckbH.isChecked()) reader += "1"; else reader += "0";
    	if(ckbS.isChecked()) reader += "1"; else reader += "0";
    	if(ckbV.isChecked()) reader += "1"; else reader += "0";
    	if(ckbL.isChecked()) reader += "1"; else reader += "0";
    	if(ckbI.isChecked()) reader += "1"; else reader += "0";
    	
		return reader;
	}
    
    /**
     * Back starts MultiPlsPage and finishes this page, instead of returning through the back
     * stack.
     */
    @Override
    public void onBackPressed() {
    	startActivity(new Intent(getApplicationContext(), MultiPlsPage.class));
    	finish();
    } 
    
	/**
	 * Sets every box to the opposite of value: true clears all eight boxes and false checks all
	 * eight.
	 */
	private void setCkbChecked(boolean value) {
		ckbR.setChecked(!value);
    	ckbG.setChecked(!value);
    	ckbB.setChecked(!value);
    	ckbH.setChecked(!value);
    	ckbS.setChecked(!value);
    	ckbV.setChecked(!value);
    	ckbL.setChecked(!value);
    	ckbI.setChecked(!value);
	}
	
	/**
	 * Each call flips flag. Starting from false, the first call clears all boxes and the second
	 * checks them all.
	 */
	public void selClick(View v) {
		flag = !flag;
        setCkbChecked(flag);
    }
}
