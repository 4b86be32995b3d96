/*
 * Styles each saved-analysis row with white text on one dark grey background, leaving data binding
 * to SimpleAdapter. Only colors change here; the shown values come from the maps the list page
 * builds.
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

public class SpecialAdptMultiSav extends SimpleAdapter {

    public SpecialAdptMultiSav(Context context, List<HashMap<String, String>> items, int resource,
                       String[] from, int[] to) {
        super(context, items, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get reference to Views of current row
        View row = super.getView(position, convertView, parent);
        TextView txtId = (TextView) row.findViewById(R.id.id);
        TextView txtRef = (TextView) row.findViewById(R.id.ref);
        TextView txtChannel = (TextView) row.findViewById(R.id.channel);
        TextView txtReader = (TextView) row.findViewById(R.id.reader);
        TextView txtSizeText = (TextView) row.findViewById(R.id.sizeText);
        TextView txtDate = (TextView) row.findViewById(R.id.date);
        TextView txtSize = (TextView) row.findViewById(R.id.size);
        TextView txtPtos = (TextView) row.findViewById(R.id.ptos);
        TextView txtLocal = (TextView) row.findViewById(R.id.local);
        TextView txtMethod = (TextView) row.findViewById(R.id.method);
        TextView txtTip = (TextView) row.findViewById(R.id.tip);

        // Every row gets this one opaque grey, whatever its position.
        int corZebra = 0xFF646464;
        // Opaque white goes to the listed text views; the reader and size views are not recolored
        // and keep their layout colors.
        int cor = Color.parseColor("#FFFFFF");
        txtId.setTextColor(cor);
        txtRef.setTextColor(cor);
        txtChannel.setTextColor(cor);
        txtDate.setTextColor(cor);
        txtSizeText.setTextColor(cor);
        txtPtos.setTextColor(cor);
        txtLocal.setTextColor(cor);
        txtMethod.setTextColor(cor);
        txtTip.setTextColor(cor);
        // Applied on each call because convertView may be a recycled row still styled by an
        // earlier call.
        row.setBackgroundColor(corZebra);
        return row;
    }
}
