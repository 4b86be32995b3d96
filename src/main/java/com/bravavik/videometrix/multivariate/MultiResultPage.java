/*
 * Lists saved multivariate sample sets read through DataControl and lets the user pick color
 * channels and a method before opening one set in MultiFinalPage. populaLista loads the sets into
 * listScope and the ListView. A tap passes the row's shown values on, and a long press opens a
 * menu whose choice reads the same values from listScope by position. Opening needs the channel
 * string from checkData. Sending builds a tab-separated table and posts it through HttpAsyncTask,
 * deleting asks first and then reloads the list, and editing opens MultiEditPage.
 */
package com.bravavik.videometrix.multivariate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataMult;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MultiResultPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_result_page);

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
		lstView = (ListView) findViewById(R.id.lstview);

		// Both method buttons join radioMethod so that processRadioButtonClick2 can uncheck the
		// other one when either turns on.
		radioMethod.add(rdbAuto);
		radioMethod.add(rdbMean);

		for (RadioButton rbtn : radioMethod) {
			rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						processRadioButtonClick2(buttonView);
					}
				}
			});
		}

		// This runs after the listeners are attached, so checking Mean also unchecks Auto through
		// processRadioButtonClick2; Mean is the starting method.
		rdbMean.setChecked(true);

		populaLista();

	}

	private void populaLista() {
		// Clears the old adapter and rebuilds listScope from scratch, so this can be called again
		// after a delete to refresh the rows.
		lstView.setAdapter(null);
		listScope = new ArrayList<HashMap<String, String>>();
		control = new DataControl(getApplicationContext());
		List<DataScope> contactList = control.getAllScopes(false, false, false,
				false);
		// The scopes are copied into maps afterwards, so the database connection can close right
		// after the read.
		control.close();

		for (DataScope cn : contactList) {
			// montando a HashMap para popular a lista
			itemScope = new HashMap<String, String>();
			itemScope.put("id", cn.getId());
			itemScope.put("date", cn.getDate());
			itemScope.put("size", cn.getSize());
			// size2 repeats the same size value so the row can show it in a second view.
			itemScope.put("size2", cn.getSize());
			itemScope.put("ptos", cn.getPtos());
			itemScope.put("local", cn.getLocal());
			// Adicionando HashList à ArrayList
			listScope.add(itemScope);
		}

		// Montando um Adapter para popular o ListView
		SpecialAdptRes ad = new SpecialAdptRes(
				this, listScope, R.layout.list_item_mult_res,
				new String[] { "id", "date", "size", "size2", "ptos", "local" },
				new int[] { R.id.id, R.id.date, R.id.size, R.id.size2,
						R.id.ptos, R.id.local });

		// Atribuindo o Adapter ao ListView
		lstView.setAdapter(ad);

		// Implementando o click dos itens da lista
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Values come from the tapped row's TextViews, so they are the strings the adapter
			// wrote there, not a lookup in listScope.
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				TextView txvId, txvSize, txvPtos, txvLocal, txvDate;
				// recuperando o valor dos campos do layout
				txvId = (TextView) view.findViewById(R.id.id);
				txvPtos = (TextView) view.findViewById(R.id.ptos);
				txvSize = (TextView) view.findViewById(R.id.size);
				txvLocal = (TextView) view.findViewById(R.id.local);
				txvDate = (TextView) view.findViewById(R.id.date);

				openNextPage(String.valueOf(txvId.getText()),
						String.valueOf(txvPtos.getText()),
						String.valueOf(txvSize.getText()),
						String.valueOf(txvLocal.getText()),
						String.valueOf(txvDate.getText()));

			}
		});
		// Registrar o menu de contexto!
		registerForContextMenu(lstView);

	}

	private void openNextPage(String txvId, String txvPtos, String txvSize,
			String txvLocal, String txvDate) {

		String leitor = checkData();

		// The final page opens only when Tool.SumString of the flag string is above 1; otherwise a
		// message asks for at least two channels.
		if (Tool.SumString(leitor) > 1) {

			Intent intent = new Intent(getApplicationContext(),
					MultiFinalPage.class);
			intent.putExtra("ptos", txvPtos);
			intent.putExtra("size", txvSize);
			intent.putExtra("local", txvLocal);
			intent.putExtra("date", txvDate);
			intent.putExtra("idRef", txvId);
			intent.putExtra("reader", leitor);
			// auto is true when the Auto method is selected and false for Mean.
			intent.putExtra("auto", rdbAuto.isChecked());
			intent.putExtra("ctrl", "1");
			startActivity(intent);
		} else {
			MessageBox("Please, at least two channels are required!");
		}
	}

	// Definindo o menu de contexto
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.lstview) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle("Options");
			String[] menuItems = { "Open item", "Send item", "Delete item",
					"Edit item" };
			for (int i = 0; i < menuItems.length; i++) {
				// Each item's id equals its index, 0 to 3, and onContextItemSelected uses that id
				// to pick the action.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	// tratando o clique no item do menu de contexto
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = item.getItemId();
		// info.position indexes listScope directly, which matches the adapter's row order because
		// the adapter was built from that list.
		HashMap<String, String> itemClick = listScope.get(info.position);
		// Kept in fields because the delete dialog's YES callback reads them later, after this
		// method has returned.
		listItemId = itemClick.get("id");
		String listItemPtos = itemClick.get("ptos");
		String listItemSize = itemClick.get("size");
		listItemLocal = itemClick.get("local");
		String listItemDate = itemClick.get("date");

		if (menuItemIndex == 0) {
			openNextPage(listItemId, listItemPtos, listItemSize, listItemLocal,
					listItemDate);
		} else if (menuItemIndex == 1) {
			sendEmail(listItemId, listItemPtos, listItemSize, listItemLocal,
					listItemDate);
		} else if (menuItemIndex == 2) {
			deleteItem();
		} else {
			// Any id other than 0, 1 or 2, which here means 3, opens the edit page.
			editItem(listItemId, listItemPtos, listItemSize, listItemLocal,
					listItemDate);
		}

		return true;
	}

	private void editItem(String listItemId, String listItemPtos,
			String listItemSize, String listItemLocal, String listItemDate) {
		Intent i = new Intent(getApplicationContext(), MultiEditPage.class);
		// The edit page gets the keys idref and pts, unlike the idRef and ptos that MultiFinalPage
		// receives.
		i.putExtra("idref", listItemId);
		i.putExtra("pts", listItemPtos);
		i.putExtra("size", listItemSize);
		i.putExtra("local", listItemLocal);
		i.putExtra("date", listItemDate);
		startActivity(i);
	}

	@SuppressWarnings("deprecation")
	private void sendEmail(String listItemId, String listItemPtos,
			String listItemSize, String listItemLocal, String listItemDate) {
		SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
		String cMail = "";
		cMail = pref.getString("email", "");
		// Nothing is read from the database or sent unless the saved email passes
		// Tool.isEmailValid.
		boolean emailValid = Tool.isEmailValid(cMail);
		if (emailValid) {
			control = new DataControl(getApplicationContext());
			@SuppressWarnings("rawtypes")
			List contactList = control.getAllMult(listItemId);
			control.close();
			String cHead = "";
			// ptos gives the sample count and so the number of table columns; each sample gets 768
			// slots.
			int samples = Integer.parseInt(listItemPtos);
			String[][] cData = new String[samples][768];
			int ir = 0;
			@SuppressWarnings("rawtypes")
			Iterator crs2 = contactList.iterator();
			while (crs2.hasNext()) {
				DataMult cn = (DataMult) crs2.next();
				cHead += cn.getName() + "\t";
				// Each record fills one row of cData, in list order, with the array built from its
				// R, G and B strings.
				cData[ir] = Tool.ConvertStringToStrArray(cn.getR(), cn.getG(),
						cn.getB());
				ir++;
			}

			String cTxt = (cHead + "\n");

			// Writes the table transposed, one line for each of the 768 positions and one
			// tab-ended column per sample. With 2 samples the text is a header line of two names
			// followed by 768 lines shaped like a\tb\t.
			for (int r = 0; r < 768; r++) {
				for (int c = 0; c < samples; c++) {
					cTxt += cData[c][r] + "\t";
				}
				cTxt += "\n";
			}

			String cBody;
			try {
				cBody = "RGB Histogram\n" + "# Samples: " + samples + "\n";
				// Size is written as a square, so a size of 64 shows as 64x64.
				cBody += "Size: " + listItemSize + "x" + listItemSize + "\n";
				cBody += "Local: " + listItemLocal + "\n";
				cBody += "Date: " + listItemDate + "\n";

				// The reply comes back on the UI thread when the post ends. Any reply that lacks
				// "Ok" is shown to the user as is. An exception from building or starting the
				// request shows its message instead.
				HttpAsyncTask h = new HttpAsyncTask() {
					@Override
					protected void onPostExecute(String reply) {
						if (!reply.contains("Ok")) {
							MessageBox(reply);
						}
					}
				};
				// The table text, the saved address, a title string and the body are passed to the
				// task in that order.
				h.execute("https://upload.example/enviaMulti.php", cTxt,
						cMail, "Multivariate samples", cBody);

				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			} catch (final Exception e) {
				MessageBox(e.getMessage());
			}

		} else {
			MessageBox("Please go to Settings and inform email account!");
		}

	}

	private void deleteItem() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Bye bye");
		alert.setMessage("Are you sure removing samples " + listItemLocal
				+ " ?");
		alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				control = new DataControl(getApplicationContext());
				DataMult ds = new DataMult();
				ds.setRef(listItemId);
				// deleteMult gets a DataMult that carries only the ref of the chosen set.
				boolean deleted = control.deleteMult(ds);
				control.close();
				// On success the list is rebuilt so the removed set disappears; on failure the
				// list stays as it was and a message is shown.
				if (deleted) {
					populaLista();
				} else {
					MessageBox("Error, delete saved analysis first!");
				}
				dialog.dismiss();

			}
		});

		alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		alert.create().show();
	}

	@SuppressWarnings("unused")
	private void sortDesc(ArrayList<HashMap<String, String>> listTask) {
		Collections.sort(listTask,
				new Comparator<HashMap<String, String>>() {
					public int compare(HashMap<String, String> arg0,
							HashMap<String, String> arg1) {
						String arg0Id = arg0.get("id");
						String arg1Id = arg1.get("id");
						// Arguments are swapped for descending order. Ids compare as numbers, so
						// "10" sorts before "9".
						return Integer.compare(Integer.parseInt(arg1Id), Integer.parseInt(arg0Id));
					}
				});
	}

	// Logica dos RadioButton
	private void processRadioButtonClick1(CompoundButton btn) {
		for (RadioButton rbtn : radioChannel) {
			if (rbtn != btn) {
				rbtn.setChecked(false);
			}
		}
	}

	// logica dos RadioButton
	private void processRadioButtonClick2(CompoundButton btn) {
		for (RadioButton rbtn : radioMethod) {
			if (rbtn != btn) {
				rbtn.setChecked(false);
			}
		}
	}

	// Logica do CheckBoxButton
	private void setCkbChecked(boolean b) {
		// Each box is set to the opposite of b, so true clears every box and false checks every
		// one.
		ckbR.setChecked(!b);
		ckbG.setChecked(!b);
		ckbB.setChecked(!b);
		ckbH.setChecked(!b);
		ckbS.setChecked(!b);
		ckbV.setChecked(!b);
		ckbL.setChecked(!b);
		ckbI.setChecked(!b);
	}

	// Montando a string dos canais marcados na tela
	private String checkData() {
		// Builds one digit per box in the fixed order R, G, B, H, S, V, L, I, with 1 for checked
		// and 0 for not. With R and H checked the result is 10010000. The string is also left in
		// the reader field.
		reader = "";
		if (ckbR.isChecked()) {
			reader += "1";
		} else {
			reader += "0";
		}
		if (ckbG.isChecked()) {
			reader += "1";
		} else {
			reader += "0";
		}
		if (ckbB.isChecked()) {
			reader += "1";
		} else {
			reader += "0";
		}
		if (ckbH.isChecked()) {
			reader += "1";
		} else {
			reader += "0";
		}
		if (ckbS.isChecked()) {
			reader += "1";
		} else {
			reader += "0";
		}
		if (ckbV.isChecked()) {
			reader += "1";
		} else {
			reader += "0";
		}
		if (ckbL.isChecked()) {
			reader += "1";
		} else {
			reader += "0";
		}
		if (ckbI.isChecked()) {
			reader += "1";
		} else {
			reader += "0";
		}
		return reader;
	}

	private void MessageBox(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	// Redirecionando a página
	@Override
	public void onBackPressed() {
		// This starts MultiPcaPage instead of calling super, and finishes this activity.
		Intent i = new Intent(getApplicationContext(), MultiPcaPage.class);
		startActivity(i);
		finish();
	}

	// Alterna entre desmarcar e marcar os checkbox
	public void selClick(View v) {
		// flag starts false, so the first click sets it true and unchecks every box, and the next
		// click checks them all again.
		flag = !flag;
		setCkbChecked(flag);
	}

	private ListView lstView;
	private CheckBox ckbR, ckbG, ckbB, ckbH, ckbS, ckbV, ckbI, ckbL;
	/**
	 * Holds only the row map currently being built in populaLista.
	 */
	HashMap<String, String> itemScope;
	String reader = "";
	private RadioButton rdbAuto, rdbMean;
	// declare control class and save list
	ArrayList<HashMap<String, String>> listScope;
	/**
	 * The connection is opened and closed around each database use rather than kept open between
	 * calls.
	 */
	DataControl control;
	String listItemId, listItemLocal;
	List<RadioButton> radioChannel = new ArrayList<RadioButton>();
	List<RadioButton> radioMethod = new ArrayList<RadioButton>();
	boolean flag = false;
}
