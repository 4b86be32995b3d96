/*
 * Draws rows of the principal-component table with black text on alternating grey backgrounds,
 * leaving the binding of the pc, eigen, var and varacum values to SimpleAdapter.
 */
package com.bravavik.videometrix.multivariate;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravavik.videometrix.R;

import java.util.HashMap;
import java.util.List;

public class SpecialAdptPca extends SimpleAdapter {

    public SpecialAdptPca(Context context, List<HashMap<String, String>> items, int resource,
                       String[] from, int[] to) {
        super(context, items, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get reference to Views of current row
        View row = super.getView(position, convertView, parent);
        TextView txtPc = (TextView) row.findViewById(R.id.pc);
        TextView txtEigen = (TextView) row.findViewById(R.id.eigen);
        TextView txtVar = (TextView) row.findViewById(R.id.var);
        TextView txtVarAcum = (TextView) row.findViewById(R.id.varacum);

        int cor = Color.BLACK;
        int cor0 = Color.LTGRAY;
        int cor1 = 0xFFEEEEEE;

        txtPc.setTextColor(cor);
        txtEigen.setTextColor(cor);
        txtVar.setTextColor(cor);
        txtVarAcum.setTextColor(cor);

        // Even positions get light grey and odd ones 0xFFEEEEEE, so row 0 is the darker shade;
        // both branches set a color, so a recycled row always takes the shade of its new position.
        if(position % 2 == 0)
            row.setBackgroundColor(cor0);
        else
            row.setBackgroundColor(cor1);
        return row;
    }
}
