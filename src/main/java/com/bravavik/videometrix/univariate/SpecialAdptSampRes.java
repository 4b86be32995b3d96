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
 * Paints each sample result row with the colour named in its "cor" field (#rrggbb) and picks white or
 * black text so it stays readable, as SpecialAdptInfo does.
 */
public class SpecialAdptSampRes extends SimpleAdapter {

    public SpecialAdptSampRes(Context context, List<HashMap<String, String>> items, int resource,
                              String[] from, int[] to) {
        super(context, items, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get reference to Views of current row
        View row = super.getView(position, convertView, parent);
        TextView txtId = (TextView) row.findViewById(R.id.id);
        TextView txtName = (TextView) row.findViewById(R.id.name);
        TextView txtConc = (TextView) row.findViewById(R.id.conc);
        TextView txtCor = (TextView) row.findViewById(R.id.cor);

        int colorInt = Color.parseColor(String.valueOf(txtCor.getText()));
        int r = colorInt >> 16 & 0xFF;
        int g = colorInt >> 8 & 0xFF;
        int b = colorInt & 0xFF;

        // Integer mean of R, G and B against 255 / 2: dark rows get white text.
        int text = ((r + g + b) / 3) < (255 / 2) ? Color.WHITE : Color.BLACK;
        txtId.setTextColor(text);
        txtName.setTextColor(text);
        txtConc.setTextColor(text);
        row.setBackgroundColor(colorInt);
        return row;
    }
}
