package com.bravavik.videometrix.univariate;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravavik.videometrix.R;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the channel equations with black text on alternating grey backgrounds.
 */
public class SpecialAdptEq extends SimpleAdapter {

    public SpecialAdptEq(Context context, List<HashMap<String, String>> items, int resource,
                         String[] from, int[] to) {
        super(context, items, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get reference to Views of current row
        View row = super.getView(position, convertView, parent);
        TextView txtCanal = (TextView) row.findViewById(R.id.canal);
        TextView txtEquation = (TextView) row.findViewById(R.id.equation);

        int cor = Color.BLACK;
        txtCanal.setTextColor(cor);
        txtEquation.setTextColor(cor);

        // Even positions get LTGRAY and odd ones 0xFFEEEEEE, as in SpecialAdptPca.
        if (position % 2 == 0)
            row.setBackgroundColor(Color.LTGRAY);
        else
            row.setBackgroundColor(0xFFEEEEEE);
        return row;
    }
}
