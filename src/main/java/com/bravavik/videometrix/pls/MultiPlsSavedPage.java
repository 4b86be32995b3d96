/*
 * Lists saved analyses read through getAllSavPlsSamp and lets the user open or delete them.
 * populaLista turns each DataSavPlsSamp into a map bound by SpecialAdptPlsSav. A row click reads
 * the values back from the row's TextViews, while the context menu reads them from listSaved; both
 * pass the same values to openNextPage, which starts MultiPlsSampFinalPage. onContextItemSelected
 * stores the row id in the id field, and deleteItem's YES handler deletes by that id and rebuilds
 * the list.
 */
package com.bravavik.videometrix.pls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataSavPlsSamp;
import com.bravavik.videometrix.tools.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MultiPlsSavedPage extends AppCompatActivity {

    // DECLARA OBJETOS GLOBAIS
    DataControl control;
    /**
     * item gets a new map for every row, so rows never share a map; id holds the row chosen in the
     * context menu until the delete dialog uses it.
     */
    HashMap<String,String> item;
    ArrayList<HashMap<String,String>> listSaved;
    String id;

    // DECLARA OBJ
    private ListView lstView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_pls_saved);

        // INSTANCIA OBJ
        lstView = (ListView)findViewById(R.id.lstView);

        // POPULA LISTA
        try { populaLista(); } catch (Exception e) { MessageBox(e.getMessage()); }
    }

    // POPULA LISTA
    private void populaLista() {

        // LIMPA ADAPTER
        lstView.setAdapter(null);
        // Rebuilt on each call, so context menu positions refer to the rows currently shown.
        listSaved = new ArrayList<HashMap<String, String>>();

        // LISTA PLS_SAMP
        control = new DataControl(getApplicationContext());
        List<DataSavPlsSamp> dc = control.getAllSavPlsSamp();
        // All rows are loaded into the list before they are used, so the connection is closed
        // straight after the query.
        control.close();

        for (DataSavPlsSamp d : dc) {

            item = new HashMap<String,String>();
            item.put("id", d.getId());
            item.put("refcal", d.getRefCal());
            item.put("refsamp", d.getRefSamp());
            // "reader" keeps the raw channel value and "channel" holds Tool.parseReader's result
            // for it; openNextPage sends both.
            item.put("reader", d.getChannel());
            item.put("channel", Tool.parseReader(d.getChannel()));
            item.put("date", d.getDate());
            item.put("size", d.getSize());
            item.put("sizeText",  d.getSize() + " x " + d.getSize());
            item.put("ptos", d.getPtos());
            item.put("local", d.getLocal());
            String autoScale = "Mean-center";
            // Only the exact string "true" gives "Autoscale"; any other value shows "Mean-center".
            // A null flag throws, which onCreate's catch turns into a toast.
            if (d.getAuto().equals("true")){
                autoScale = "Autoscale";
            }
            item.put("method", autoScale);
            item.put("tip", d.getTip());
            listSaved.add(item);
        }

        // Keys and view ids pair up by position, twelve each, so both arrays must change together.
        SpecialAdptPlsSav adapter = new SpecialAdptPlsSav(this, listSaved, R.layout.list_item_pls_saved,
                new String[] { "id", "refcal", "refsamp", "reader", "channel", "date", "size", "sizeText", "ptos", "local", "method", "tip"},
                new int[] { R.id.id, R.id.refcal, R.id.refsamp, R.id.reader, R.id.channel, R.id.date, R.id.size, R.id.sizeText, R.id.ptos,
                        R.id.local, R.id.method, R.id.tip });

        lstView.setAdapter(adapter);

        // TRATAR EVENTO CLIQUE
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // CAPTURA ID PARA ENVIAR PARA A PROXIMA TELA
                TextView refCal = (TextView) view.findViewById(R.id.refcal);
                TextView refSamp = (TextView) view.findViewById(R.id.refsamp);
                TextView reader = (TextView) view.findViewById(R.id.reader);
                TextView channel = (TextView) view.findViewById(R.id.channel);
                TextView date = (TextView) view.findViewById(R.id.date);
                TextView size = (TextView) view.findViewById(R.id.size);
                TextView ptos = (TextView) view.findViewById(R.id.ptos);
                TextView method = (TextView) view.findViewById(R.id.method);
                TextView local = (TextView) view.findViewById(R.id.local);

                openNextPage(ptos.getText().toString(), size.getText().toString(), local.getText().toString(),
                        date.getText().toString(), method.getText().toString(), reader.getText().toString(),
                        channel.getText().toString(), refCal.getText().toString(), refSamp.getText().toString());
            }
        });

        // registrar menu de contexto
        this.registerForContextMenu(lstView);
    }

    /**
     * pTipo is the method label; only "Autoscale" becomes auto=true and every other label false.
     * ctrl is 2 here, where the samples page sends 1.
     */
    private void openNextPage(String pPtos, String pSize, String pLocal, String pDate, String pTipo,
                              String pReader, String pChannel, String idCal, String idSamp) {

        // INSTANCIA A INTENT DA ACTIVITY CALL PLS
        Intent intent = new Intent(this.getApplicationContext(), MultiPlsSampFinalPage.class);

        // PASSA PARAMETROS A NOVA ACTIVITY
        intent.putExtra("pts", pPtos);
        intent.putExtra("size", pSize);
        intent.putExtra("local", pLocal);
        intent.putExtra("date", pDate);
        intent.putExtra("channel", pChannel);
        intent.putExtra("reader", pReader);

        if (pTipo.equals("Autoscale")){
            intent.putExtra("auto", true);
        } else {
            intent.putExtra("auto", false);
        }

        intent.putExtra("idCalRef", idCal);
        intent.putExtra("idSampRef", idSamp);
        intent.putExtra("ctrl", 2);

        // CHAMA ACTIVITY PLS
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo m){
        // Two entries with ids 0 and 1; onContextItemSelected treats 0 as open and every other id
        // as delete.
        if (v.getId() == R.id.lstView){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)m;
            menu.setHeaderTitle("Options");
            String[] menuItens = {"Open item","Delete item"};
            for(int i = 0; i<menuItens.length; i++){
                menu.add(Menu.NONE, i, i, menuItens[i] );
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        int menuItemIndex = item.getItemId();
        // info2.position indexes listSaved because the adapter was built from that same list; the
        // id stored from it is read later by the delete dialog.
        HashMap<String,String> listItem = listSaved.get(info2.position);

        // ID REFERENCIA
        id = listItem.get("id");

        // DADOS ANALISE
        String ptos = listItem.get("ptos");
        String size = listItem.get("size");
        String local = listItem.get("local");
        String date = listItem.get("date");
        String method = listItem.get("method");
        String reader = listItem.get("reader");
        String channel = listItem.get("channel");
        String refCal = listItem.get("refcal");
        String refSamp = listItem.get("refsamp");
        String tip = listItem.get("tip");

        switch (menuItemIndex){
            case 0:
                // OPEN ITEM
                openNextPage(ptos, size, local, date, method, reader, channel, refCal, refSamp);
                break;

            // tip only feeds the confirmation text; the row to delete is named by the id field set
            // above.
            default:
                // DELETE ITEM
                deleteItem(tip);
                break;

        }
        return true;
    }

    // DELETA ITEM SELECIONADO NO MENU DE CONTEXTO
    private void deleteItem(String pTip){

        // AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bye bye");
        builder.setMessage("Are you sure to delete saved analysis '" + pTip +"' ?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // OPEN DATABASE (a local: populaLista opens and closes the field's own)
                DataControl control = new DataControl(getApplicationContext());

                // DELETE PLSSAMP
                DataSavPlsSamp dc = new DataSavPlsSamp();
                // id is the field set by onContextItemSelected and is read only when YES is
                // pressed.
                dc.setId(id);
                control.deleteSavPlsSamp(dc);

                // REPOPULA LISTA
                populaLista();

                // FECHA DIALOG
                dialog.dismiss();

                // FECHA DATABASE
                control.close();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sorts descending by the id's number, so "10" sorts before "9".
     */
    private void sortDesc(ArrayList<HashMap<String, String>> pListSamp) {

        Collections.sort(pListSamp, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> item1, HashMap<String, String> item2) {

                String id1 = item1.get("id");
                String id2 = item2.get("id");

                // Integer.parseInt throws NumberFormatException for a missing or non-numeric id,
                // which aborts the whole sort.
                return Integer.compare(Integer.parseInt(id2), Integer.parseInt(id1));
            }
        });
    }

    // SOBREPOSICAO DE BOTAO BACK DO CELULAR
    @Override
    public void onBackPressed() {

        // INSTANCIA A INTENT DA ACTIVITY CALL
        Intent intent = new Intent(getApplicationContext(), MultiPlsPage.class);
        // Back leads to MultiPlsPage, and finish removes this page from the back stack.
        startActivity(intent);
        finish();
    }

    // MOSTRA MENSAGENS NA TELA
    private void MessageBox(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }
}
