/*
 * Lists the stored scopes so the user can pick one for the current sample. populaLista reads the
 * scopes from DataControl and turns each into a map of display strings. It sorts them by numeric
 * id, highest first, and binds them through SpecialAdptSampCal. Tapping a row opens
 * UniVectorSampFinalPage with the sample id held by the application object and the tapped row's
 * id. Back starts UniVectorSampPage and finishes this screen.
 */
package com.bravavik.videometrix.univariate.Vector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.tools.VideoMetrix;
import com.bravavik.videometrix.univariate.SpecialAdptSampCal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UniVectorSampCalibPage extends Activity {

	// ListView 
	private ListView lstView;
	HashMap<String,String> itemScope;
	ArrayList<HashMap<String,String>> listScope;
	DataControl dc;
	String idRefSamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uni_samp_calib_page);
		
		lstView = (ListView) findViewById(R.id.lstView);
		
		// The sample id is read once here, and every row click reuses it.
		VideoMetrix vmtx = (VideoMetrix) getApplicationContext();
		idRefSamp = vmtx.getSamp();
		
		populaLista();
	}

	private void populaLista() {
		// The old adapter is dropped before the list is rebuilt from the database.
		lstView.setAdapter(null);
		
		//list
		listScope = new ArrayList<>();
		
		
		dc = new DataControl(this.getApplicationContext());
		
		// The four flags are passed to DataControl as they stand; the connection is closed as soon
		// as the list is read.
		List<DataScope> scope = dc.getAllScopes(true, true, false, true);
		dc.close();
		
		Iterator iterator = scope.iterator();
		
		while(iterator.hasNext()) {
			DataScope sp = (DataScope) iterator.next();
			
			itemScope = new HashMap<>();
			itemScope.put("id", sp.getId());
			itemScope.put("date", sp.getDate());
			// A single size value is shown twice, e.g. 5 becomes "5 x 5".
			itemScope.put("size", sp.getSize() + " x " +sp.getSize());
			itemScope.put("ptos", sp.getPtos());
			itemScope.put("local", sp.getLocal());
			
			listScope.add(itemScope);
		}
		
		// Ids are compared as numbers. A row without an id would fail in
		// the comparator.
		sortDesc(listScope); //sort descending by id
		
		SpecialAdptSampCal adapter = new SpecialAdptSampCal(
				UniVectorSampCalibPage.this,
				listScope,
				R.layout.list_item_samp_cal,
				new String[] {"id", "date", "size","ptos","local"}, //map keys
				new int[] {R.id.id, R.id.date, R.id.size,R.id.ptos, R.id.local});//layout org
		
		lstView.setAdapter(adapter);
				
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The id comes from the tapped row's own TextView, so it matches what is displayed
			// whatever the sort order; ctrl is always sent as "0".
			public void onItemClick(AdapterView<?> parent, View lstView,
						int itemPos, long id) {
				
				//trata clique da lista de acordo com view  
	        	TextView _id = (TextView) lstView.findViewById(R.id.id);
							
				Intent intSampFinal = new Intent(getApplicationContext(), UniVectorSampFinalPage.class);
				intSampFinal.putExtra("idSamp", idRefSamp);
				
				intSampFinal.putExtra("idRef", String.valueOf(_id.getText()));
				intSampFinal.putExtra("ctrl", "0");
				startActivity(intSampFinal);
				
			}
			
		}); //lstview	
		
	} //populaList
	
	/**
	 * Sorts in place by parsing each id as an int, so "3", "12", "7" become 12, 7, 3; a
	 * non-numeric id throws NumberFormatException.
	 */
	private void sortDesc(ArrayList<HashMap<String,String>> listScope2) {
		Collections.sort(listScope2, new Comparator<HashMap<String,String>>() {

	        @Override
	        public int compare(HashMap<String,String> list1,
	            HashMap<String,String> list2) {

	            String lst1 = list1.get("id");
	            String lst2 = list2.get("id");

	            //descending
	            return Integer.compare(Integer.parseInt(lst2), Integer.parseInt(lst1));
	        }
	    });
			
	}

	/**
	 * Back starts a fresh UniVectorSampPage and then finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		
		Intent backuniface = new Intent(getApplicationContext(), UniVectorSampPage.class);
		
		startActivity(backuniface);
		finish();
	}

	/**
	 * Shows the text as a short toast in the application context.
	 */
	private void MessageBox(String string) {
		Context context = getApplicationContext();
	    CharSequence text = string;
	    int duration = Toast.LENGTH_SHORT;
        
	    Toast toast = Toast.makeText(context, text, duration);
	    toast.show();
		
	}

}
