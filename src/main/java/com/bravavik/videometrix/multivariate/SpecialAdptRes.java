/*
 * Renders result rows with white id, date, size, ptos and local text on one opaque dark grey,
 * 0xFF646464, the same shade the saved-analysis list uses. Binding of the values is left to
 * SimpleAdapter.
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

public class SpecialAdptRes extends SimpleAdapter {

    public SpecialAdptRes(Context context, List<HashMap<String, String>> items, int resource,
                          String[] from, int[] to) {
        super(context, items, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get reference to Views of current row
        View row = super.getView(position, convertView, parent);
        TextView txtId = (TextView) row.findViewById(R.id.id);
        TextView txtDate = (TextView) row.findViewById(R.id.date);
        TextView txtSize = (TextView) row.findViewById(R.id.size);
        TextView txtPtos = (TextView) row.findViewById(R.id.ptos);
        TextView txtLocal = (TextView) row.findViewById(R.id.local);

        // Colors are reapplied on every call because SimpleAdapter may hand back a recycled row
        // styled by an earlier call.
        int cor = Color.WHITE;
        int cor0 = 0xFF646464;

        txtId.setTextColor(cor);
        txtDate.setTextColor(cor);
        txtSize.setTextColor(cor);
        txtPtos.setTextColor(cor);
        txtLocal.setTextColor(cor);

        row.setBackgroundColor(cor0);
        return row;
    }
}
