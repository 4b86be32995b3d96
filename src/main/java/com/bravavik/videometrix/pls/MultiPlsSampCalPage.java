/*
 * Lists the saved calibrations from DataControl.getAllSavPlsCal, highest id first, with one string
 * map per row bound to list_item_pls_samp_cal. Tapping a row reads its values back from the row's
 * TextViews and starts MultiPlsSampFinalPage with them, plus idRefSamp and ctrl forwarded from
 * this activity's own intent.
 */
package com.bravavik.videometrix.pls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataSavPlsCal;
import com.bravavik.videometrix.tools.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MultiPlsSampCalPage extends AppCompatActivity {
	private ListView lstView;
	ArrayList<HashMap<String, String>> listSaved;
	HashMap<String, String> item;
	DataControl control;
	/**
	 * Both come from the incoming intent and are only passed on to the next page.
	 */
	String idRefSamp;
	int ctrl = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_pls_samp_cal_page);
		lstView = (ListView) findViewById(R.id.lstView);
		idRefSamp = getIntent().getStringExtra("idRefSamp");
		ctrl = getIntent().getIntExtra("ctrl", 0);
		populaLista();
	}

	private void populaLista() {
		// The adapter is detached before the list is rebuilt from the database.
		lstView.setAdapter(null);
		listSaved = new ArrayList<HashMap<String, String>>();
		control = new DataControl(getApplicationContext());
		List<DataSavPlsCal> DatSaved = control.getAllSavPlsCal();
		// The database handle is closed as soon as the list is fetched, before any rows are built.
		control.close();
		String ref, reader, date, size, ptos, local, auto, tip, channel;

		for (DataSavPlsCal dat : DatSaved) {
			item = new HashMap<String, String>();
			// "id" is the key that sortDesc parses as an integer; ref is reused afterwards for the
			// scope reference.
			ref = dat.getId();
			item.put("id", ref);

			ref = dat.getRefScope();
			item.put("ref", ref);

			reader = dat.getChannel();
			item.put("reader", reader);

			// channel is derived from the reader string by Tool.parseReader; both are stored for
			// the row.
			channel = Tool.parseReader(reader);
			item.put("channel", channel);

			date = dat.getDate();
			item.put("date", date);

			size = dat.getSize();
			item.put("size", size);

			// A size of "5" is shown as "5 x 5".
			item.put("sizeText", size + " x " + size);

			ptos = dat.getPtos();
			item.put("ptos", ptos);

			local = dat.getLocal();
			item.put("local", local);

			auto = dat.getAuto();
			// Only the exact string "true" gives Autoscale; any other value, "TRUE" included,
			// gives Mean-center, and a null auto would throw.
			if (auto.equals("true"))
				item.put("method", "Autoscale");
			else
				item.put("method", "Mean-center");

			tip = dat.getTip();
			item.put("tip", tip);
			listSaved.add(item);
		}

		sortDesc(listSaved);

		// The key array and the view-id array run in matching order, eleven entries each, so a
		// change to one needs the same change to the other.
		SpecialAdptPlsSampCal adapterSavedList = new SpecialAdptPlsSampCal(
				this, listSaved, R.layout.list_item_pls_samp_cal,
				new String[] { "id", "ref", "reader", "channel", "date", "size",
						"sizeText", "ptos", "local", "method", "tip" },

				new int[] { R.id.id, R.id.ref, R.id.reader, R.id.channel,
						R.id.date, R.id.size, R.id.sizeText, R.id.ptos,
						R.id.local, R.id.method, R.id.tip });
		
		lstView.setAdapter(adapterSavedList);

		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// Values come from the row's TextViews rather than from listSaved, so only what
				// the adapter wrote there is forwarded; id and tip are not sent on.
				TextView ref = (TextView) view.findViewById(R.id.ref);
				TextView reader = (TextView) view.findViewById(R.id.reader);
				TextView channel = (TextView) view.findViewById(R.id.channel);
				TextView method = (TextView) view.findViewById(R.id.method);
				TextView ptos = (TextView) view.findViewById(R.id.ptos);
				TextView size = (TextView) view.findViewById(R.id.size);
				TextView local = (TextView) view.findViewById(R.id.local);
				TextView date = (TextView) view.findViewById(R.id.date);

				Intent i = new Intent(getApplicationContext(),
						MultiPlsSampFinalPage.class);

				i.putExtra("pts", ptos.getText().toString());
				i.putExtra("size", size.getText().toString());
				i.putExtra("local", local.getText().toString());
				i.putExtra("date", date.getText().toString());
				// The flag is rebuilt from the displayed text: "Mean-center" contains "center" and
				// gives false, while "Autoscale" gives true.
				boolean auto = true;
				if (method.getText().toString().contains("center"))
					auto = false;
				i.putExtra("auto", auto);
				i.putExtra("reader", reader.getText().toString());
				i.putExtra("channel", channel.getText().toString());
				// The sample id arrives as idRefSamp and leaves as idSampRef; the tapped row's ref
				// goes out as idCalRef.
				i.putExtra("idSampRef", idRefSamp);
				i.putExtra("idCalRef", ref.getText().toString());
				i.putExtra("ctrl", ctrl);
				startActivity(i);
			}
		});
	}

	private void sortDesc(ArrayList<HashMap<String, String>> items) {
		Collections.sort(items, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> a,
					HashMap<String, String> b) {
				String mapKey = "id";
				String valA = a.get(mapKey);
				String valB = b.get(mapKey);
				// Sorts ids descending as numbers, so "10" comes before "9". An item without an id
				// would throw here.
				return Integer.compare(Integer.parseInt(valB), Integer.parseInt(valA));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// This starts MultiPlsSampPage without calling super, and then finishes this activity.
		Intent i = new Intent(getApplicationContext(),
				MultiPlsSampPage.class);
		startActivity(i);
		finish();
	}

	private void MessageBox(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}
}
