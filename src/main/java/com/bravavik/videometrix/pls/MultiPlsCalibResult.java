/*
 * Lists saved calibration scopes and lets the user open one in MultiPlsCalibFinalPage or act on it
 * through a context menu. The menu can send the scope by email, delete it, edit it, or copy its
 * calibration rows into a new scope. populaLista loads the scopes from DataControl into listScope,
 * which backs both the adapter and the menu's lookups by position. The channel checkboxes and the
 * auto/mean radio pair are read only when an item is opened. onContextItemSelected stores the
 * chosen row's id and local in fields before dispatching, and deleteItem's confirm dialog reads
 * them later.
 */
package com.bravavik.videometrix.pls;

import android.app.AlertDialog;
import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCal;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataMult;
import com.bravavik.videometrix.db.DataPls;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.tools.HttpAsyncTask;
import com.bravavik.videometrix.tools.Tool;
import com.bravavik.videometrix.univariate.SpecialAdptCalPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiPlsCalibResult extends AppCompatActivity {
	
	private ListView lstview;
	private RadioButton rdbAuto, rdbMean;
	private CheckBox ckbR, ckbG, ckbB, ckbH, ckbS, ckbV, ckbL, ckbI;
	
	/**
	 * Holds one map per scope, in the same order as the list rows, so a menu position indexes it
	 * directly.
	 */
	ArrayList<HashMap<String, String>> listScope;
    HashMap<String, String> itemScope;
    /**
     * Shared DataControl handle; populaLista, sendItem and both copy methods assign a new one to
     * it.
     */
    DataControl control;
    
    /**
     * listItemId and listItemLocal are set by onContextItemSelected and read inside deleteItem's
     * dialog.
     */
    String listItemId, listItemLocal, reader = "";
    boolean flag = false;
    
    List<RadioButton> radioChannel = new ArrayList<RadioButton>();
	List<RadioButton> radioMethod = new ArrayList<RadioButton>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_pls_calib_result);
		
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
        
        lstview = (ListView) findViewById(R.id.lstview);
        
        // The two method buttons act as one group: checking either one unchecks the other through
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
		
        // Fills the list at startup; it runs again after each successful delete.
        populaLista();
	}
	
	private void populaLista() {
		// Detaches the old adapter before listScope is replaced and the rows are rebuilt.
		lstview.setAdapter(null);
        listScope = new ArrayList<HashMap<String, String>>();
        control = new DataControl(getApplicationContext());
        // The connection is closed right after the read; the loop below works only on the returned
        // list.
        List<DataScope> scopes = control.getAllScopes(false, true, true, false);
        control.close();
        
        for (DataScope sc : scopes) {
        	HashMap<String, String> itemScope = new HashMap<String, String>();
        	itemScope.put("id", sc.getId());
        	itemScope.put("date", sc.getDate());
        	itemScope.put("size", sc.getSize());
        	itemScope.put("ptos", sc.getPtos());
            itemScope.put("local", sc.getLocal());
        	listScope.add(itemScope);
        }
        // Keys and view ids are paired by index: the value stored under "ptos" belongs to
        // R.id.ptos.
        String nomeCampos[] = new String[]{"id", "date", "size", "ptos", "local"};
		int idViews[] = new int[]{R.id.id, R.id.date, R.id.size, R.id.ptos, R.id.local};
		SpecialAdptCalPage ad = new SpecialAdptCalPage(MultiPlsCalibResult.this, listScope, R.layout.list_item_cal, nomeCampos, idViews);
		
		lstview.setAdapter(ad);
		lstview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Values are read back from the tapped row's TextViews rather than from listScope,
                // so they are the text the adapter displayed.
                TextView itemId = (TextView) view.findViewById(R.id.id);
                TextView itemPts = (TextView) view.findViewById(R.id.ptos);
                TextView itemLoc = (TextView) view.findViewById(R.id.local);
                TextView itemDt = (TextView) view.findViewById(R.id.date);
                TextView itemSz = (TextView) view.findViewById(R.id.size);
                
                openNextPage(String.valueOf(itemId.getText()), String.valueOf(itemPts.getText()), String.valueOf(itemSz.getText()),
						String.valueOf(itemLoc.getText()), String.valueOf(itemDt.getText()));
                
	    	}
        });
		registerForContextMenu(lstview);
	}
	
	/**
	 * Opens MultiPlsCalibFinalPage for one scope with ctrl set to 1, the channel mask and the auto
	 * flag, and idRef set to the scope id. Nothing opens when the mask check fails.
	 */
	private void openNextPage(String itemId, String itemPts, String itemSz, String itemLoc, String itemDt)
	{
		String chkRGB = checkData();
		if(Tool.SumString(chkRGB)>1) {
            Intent intent = new Intent(getApplicationContext(), MultiPlsCalibFinalPage.class);
            intent.putExtra("pts", itemPts);
            intent.putExtra("size", itemSz);
            intent.putExtra("local", itemLoc);
            intent.putExtra("date", itemDt);
            intent.putExtra("idRef", itemId);
            intent.putExtra("auto", rdbAuto.isChecked());
            intent.putExtra("reader", chkRGB);
            intent.putExtra("ctrl", 1);
        	startActivity(intent);
		} else MessageBox("Please, at least two channels are required!");
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the list view gets this menu. Each item's id equals its index in menuItems, and
        // onContextItemSelected relies on that.
        if (v.getId() == R.id.lstview) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            menu.setHeaderTitle("Options");
            String[] menuItems = {"Open item", "Send item", "Delete item", "Edit item", "Copy to PCA", "Copy to Vector_RGB"};
            for (int i = 0; i<menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes listScope, which lines up with the rows because both come from the
        // same populaLista call.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        HashMap<String, String> listItem = listScope.get(info.position);
        listItemId = listItem.get("id");
        listItemLocal = listItem.get("local");
        
        // Ids 0 to 4 choose open, send, delete, edit and the PCA copy; any other id, which here
        // can only be 5, copies to the vector form.
        if (menuItemIndex==0){
        	openNextPage(listItemId, listItem.get("ptos"), listItem.get("size"), listItemLocal, listItem.get("date"));
        	
        } else if (menuItemIndex==1){
        	sendItem(listItem.get("id"), listItem.get("ptos"), listItem.get("size"), listItem.get("local"), listItem.get("date"));
            
        } else if (menuItemIndex==2){
        	deleteItem();
            
        } else if (menuItemIndex==3){
        	editItem(listItemId, listItem.get("ptos"), listItem.get("size"), listItemLocal, listItem.get("date"));
        	
        } else if (menuItemIndex==4){
            copyItemPca(listItemId, listItem.get("ptos"), listItem.get("size"), listItemLocal, listItem.get("date"));
            
        } else {
        	copyItemVector(listItemId, listItem.get("ptos"), listItem.get("size"), listItemLocal, listItem.get("date"));
        }
        // Returns true for every item, marking the selection as handled.
        return true;
    }

	/**
	 * Emails one calibration as a table, and only runs when Tool.isNetworkOnline passes and the
	 * saved email is valid. mPts sets the column count. Each DataCal fills one column with 768
	 * strings from Tool.ConvertStringToStrArray and one concentration label. If there are more
	 * calibration rows than mPts, the index runs past the arrays and the catch shows the exception
	 * message.
	 */
	private void sendItem(String mRef, String mPts, String mSize, String mLocal, String mDate) {
		if(Tool.isNetworkOnline(getApplicationContext())) {
			SharedPreferences prefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			String email = prefs.getString("email", "");
   
			if(Tool.isEmailValid(email)) {
				try {
					
					String[] posi = new String[Integer.parseInt(mPts)];
					
					control = new DataControl(getApplicationContext());
					List<DataCal> cals = control.getAllCals(mRef);
					control.close();
					
					int i;
			        
					String[][] allItens = new String[768][Integer.parseInt(mPts)];
					i=0;
					for (DataCal cr : cals){
						String[] concs = Tool.ConvertStringToStrArray(cr.getR(), cr.getG(), cr.getB());
						posi[i] = cr.getConc();
						for(int k=0; k<768; k++) {
							allItens[k][i] = concs[k];
						}
						i++;
			        }
					
					// The header row has one label per column. With mPts 3 and concentrations a,
					// b, c it reads "cal_1 - a\tcal_2 - b\tcal_3 - c\t".
					String conteudo = "";
					for(i=0; i<Integer.parseInt(mPts); i++) {
						conteudo += "cal_"+String.valueOf(i+1) + " - " +posi[i] + "\t";
					}
					
					conteudo += "\n";
					
					// Then come 768 rows. Row k holds the k-th value of every calibration,
					// separated by tabs, so the table is the per-calibration arrays laid out
					// sideways.
					for(i=0; i<768; i++) {
						for(int j=0; j<Integer.parseInt(mPts); j++) {
							conteudo += allItens[i][j] +"\t";
						}
						conteudo += "\n";
					}
					
					// conteudo2 is a short summary of count, size, local and date, sent as its own
					// argument next to the table.
					String conteudo2 = "RGB Histogram" + "\n";
					conteudo2 += "# Calibration: " +  mPts + "\n";
					conteudo2 += "Size: " + mSize + "x" + mSize + "\n";
					conteudo2 += "Local: " + mLocal + "\n";
					conteudo2 += "Date: " + mDate + "\n";
					
					// The reply comes back on the UI thread when the post ends. A reply containing
					// "Ok" counts as sent; any other reply text is shown as is.
					HttpAsyncTask asy = new HttpAsyncTask() {
						@Override
						protected void onPostExecute(String reply) {
							if(reply.contains("Ok")) MessageBox("Email sent to " + email);
							else MessageBox(reply);
						}
					};
			        // The arguments go in this order: endpoint, table, recipient, subject line,
			        // summary.
			        asy.execute("https://mailer.example/enviaCal.php", conteudo, email, "Multivariate PLS calibration", conteudo2);
			        
			        // Sets a StrictMode policy that permits everything on this thread.
			        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
					
				} catch(Exception e) {
					MessageBox(e.getMessage());
				} 
			} else MessageBox("Please go to Settings and inform email account!");
			
		} else MessageBox("Please check your network connection!");
	}
	
	/**
	 * Asks for confirmation before deleting the PLS calibration whose ref is listItemId. If
	 * delPlsCal returns true the list reloads; if it returns false, a message says saved analyses
	 * must be deleted first.
	 */
	private void deleteItem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bye bye");
        builder.setMessage("Are you sure removing calibration " + listItemLocal + " ?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	// a local: populaLista opens and closes the field's own
            	DataControl control = new DataControl(getApplicationContext());
            	DataPls cal = new DataPls();
            	cal.setRef(listItemId);
            	
            	if(control.delPlsCal(cal)) {
            		populaLista();
    			}
                else MessageBox("Error, delete saved analysis first!");
            	
            	// The dialog is dismissed and the local connection closed on both outcomes.
            	dialog.dismiss();
            	control.close();
            }
        });
         
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
         
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}
	
	/**
	 * Opens MultiPlsEditPage with ctrl set to 0 and the scope's stored values; no channel mask or
	 * method is checked on this path.
	 */
	private void editItem(String mRef, String mPts, String mSize, String mLocal, String mDate) {
		Intent intent = new Intent(getApplicationContext(), MultiPlsEditPage.class);
    	intent.putExtra("ctrl", 0);
    	intent.putExtra("idRef", mRef);
    	intent.putExtra("pts", mPts);
    	intent.putExtra("size", mSize); 
		intent.putExtra("local", mLocal);
		intent.putExtra("date", mDate);
		startActivity(intent);
	}

	private void processRadioButtonClick1(CompoundButton clickedRdb){
        for(RadioButton rdb : radioChannel){
            if(rdb != clickedRdb){
                rdb.setChecked(false); // uncheck all but the clicked one.
            }
        }
    }
	
    /**
     * Unchecking the other button fires its listener with isChecked false, which does nothing, so
     * the two listeners do not call each other again.
     */
    private void processRadioButtonClick2(CompoundButton clickedRdb){
        for(RadioButton rdb : radioMethod){
            if(rdb != clickedRdb){
                rdb.setChecked(false); // uncheck all but the clicked one.
            }
        }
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

	/**
	 * Builds an eight-character 0/1 mask in the order R, G, B, H, S, V, L, I. For example,
	 * checking only H and S gives "00011000".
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
	
    private void MessageBox(String string){
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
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
     * Creates a new scope with " copied" added to its local and all four type flags false. Each
     * calibration row of scope cal is then copied into a DataMult that points at the new scope.
     * The concentration becomes the row's name, and every copied row starts enabled. An exception
     * stops the copy and shows its message instead of the success toast; rows already added stay.
     */
    private void copyItemPca(String cal, String pts, String size, String loc, String date) {
		try {	
			DataScope pca = new DataScope();
			pca.setDate(date);
			pca.setSize(size);
			pca.setPtos(pts);
			pca.setLocal(loc + " copied");
			pca.setUnivar(String.valueOf(false));
			pca.setCal(String.valueOf(false));
			pca.setPls(String.valueOf(false));
			pca.setVector(String.valueOf(false));
			// The value from addScopeId is turned into text and used as the ref of every copied
			// row.
			String pcaStr = String.valueOf(control.addScopeId(pca));
			
			control = new DataControl(getApplicationContext());
        	List<DataCal> allCal = control.getAllCals(cal);

        	for (DataCal mca : allCal) {
            	DataMult sca = new DataMult();
				
				sca.setR(mca.getR());
				sca.setG(mca.getG());
				sca.setB(mca.getB());
				sca.setEnable(String.valueOf(true));
				sca.setName(mca.getConc());
				sca.setRef(pcaStr);	
				control.addMult(sca);
        	} 
		}
		catch(Exception e) {
			MessageBox(e.getMessage());
			return;
		}
		MessageBox("Data copied successfully!");
	}
    
    /**
     * Does the same copy as copyItemPca, but the new scope has univar, cal and vector true and pls
     * false. Its rows are copied as DataCal, keeping each row's concentration and index.
     */
    private void copyItemVector(String cal, String pts, String size, String loc, String date) {
		try {	
			DataScope sca = new DataScope();
			sca.setDate(date);
			sca.setSize(size);
			sca.setPtos(pts);
			sca.setLocal(loc + " copied");
			sca.setUnivar(String.valueOf(true));
			sca.setCal(String.valueOf(true));
			sca.setPls(String.valueOf(false));
			sca.setVector(String.valueOf(true));
			// The value from addScopeId is turned into text and used as the ref of every copied
			// row.
			String scaStr = String.valueOf(control.addScopeId(sca));
			
			control = new DataControl(getApplicationContext());
        	List<DataCal> allCal = control.getAllCals(cal);

        	for (DataCal mca : allCal) {
            	DataCal vec = new DataCal();
				
				vec.setR(mca.getR());
				vec.setG(mca.getG());
				vec.setB(mca.getB());
				vec.setEnable(String.valueOf(true));
				vec.setConc(mca.getConc());
				vec.setIndex(mca.getIndex());
				vec.setRef(scaStr);	
				control.addCal(vec);
        	} 
		}
		catch(Exception e) {
			MessageBox(e.getMessage());
			return;
		}
		MessageBox("Data copied successfully!");
	}
    
}
