/*
 * Lists stored scopes so one can be picked for the current sample. onCreate reads the sample
 * reference from the VideoMetrix application object, then populaLista loads scopes through
 * DataControl, turns each into a map of display strings, sorts them by numeric id in descending
 * order and binds them with SpecialAdptSampCal. Tapping a row opens UniSampFinalPage with the
 * sample reference, the tapped row's id and ctrl "0".
 */
package com.bravavik.videometrix.univariate.Channel;

import android.app.Activity;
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
import java.util.List;

public class UniSampCalibPage extends Activity {

	private ListView lstView;
	ArrayList<HashMap<String, String>> listScope;
	HashMap<String, String> itemScope;
	DataControl control;
	
	String idRefSamp;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uni_samp_calib_page);
		
		lstView = (ListView) findViewById(R.id.lstView);
		VideoMetrix v = (VideoMetrix) getApplicationContext();
		// The sample reference is read once here and reused for every row tap.
		idRefSamp = v.getSamp();
		
		populaLista();
	
	}
	
	// Populate lstView
		private void populaLista() {
			// The adapter is cleared before the list is rebuilt from the database.
			lstView.setAdapter(null);
			listScope = new ArrayList<HashMap<String, String>>();
			control = new DataControl(getApplicationContext());
			List<DataScope> scopes = control.getAllScopes(true, true, false, false);
			control.close();

			for (final DataScope s : scopes) {
				itemScope = new HashMap<String, String>();
				itemScope.put("id", s.getId());
				itemScope.put("date", s.getDate());
				// The size is shown as a square, for example 64 becomes "64 x 64".
				itemScope.put("size", s.getSize()+" x "+s.getSize());
				itemScope.put("ptos", s.getPtos());
				itemScope.put("local", s.getLocal());
				listScope.add(itemScope);
			}

			// Sort list according to ID
			sortDesc(listScope);

			// List Adapter
			SpecialAdptSampCal adapterScope = new SpecialAdptSampCal(this, listScope,
					R.layout.list_item_samp_cal,
					new String[] { "id", "date", "size", "ptos" , "local" },
					new int[] { R.id.id, R.id.date, R.id.size, R.id.ptos, R.id.local});
			lstView.setAdapter(adapterScope);
			lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// The id is read from the tapped row's TextView rather than from listScope by
					// position.
					TextView txt = (TextView) view.findViewById(R.id.id);
					Intent myIntent = new Intent(getApplicationContext(),
							UniSampFinalPage.class);
					myIntent.putExtra("idSamp", idRefSamp);
					myIntent.putExtra("idRef",
							String.valueOf(txt.getText()));
					// ctrl is passed as the string "0".
					myIntent.putExtra("ctrl","0");
					startActivity(myIntent);
				}

			});
		}
		
		// Sort scopes received from db by ID, descending
		private void sortDesc(ArrayList<HashMap<String, String>> list) {
			// Ids are compared as numbers, so "10" comes before "9". A missing id throws a
			// NumberFormatException.
			Collections.sort(list, new Comparator<HashMap<String, String>>() {
				public int compare(final HashMap<String, String> m1,
						final HashMap<String, String> m2) {
					final String id1 = m1.get("id");
					final String id2 = m2.get("id");
					return Integer.compare(Integer.parseInt(id2), Integer.parseInt(id1));
				}
			});
		}
		
		@Override
		public void onBackPressed() {
			// Starts a new UniSampPage instead of calling super, and finishes this page.
			Intent myIntent = new Intent(getApplicationContext(),
					UniSampPage.class);
			startActivity(myIntent);
			// Finishing keeps this page from staying under the new UniSampPage.
			finish();
		}
		
		// Message Box 
		private void MessageBox(String Message) {
			Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT)
					.show();
		}


}
