/*
 * Overrides SimpleAdapter's row binding: the superclass fills the row from the item map, then
 * getView recolours five text fields and the row background. Because every call sets the same
 * colours, a recycled convertView ends up looking the same as a freshly inflated row.
 */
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
 * Shows every sample row on the same dark grey background with white text.
 */
public class SpecialAdptSamp extends SimpleAdapter {

    /**
     * Arguments pass unchanged to SimpleAdapter; the resource layout needs the ids id, date,
     * sizeText, pts and local, since getView calls setTextColor on each lookup.
     */
    public SpecialAdptSamp(Context context, List<HashMap<String, String>> items, int resource,
                           String[] from, int[] to) {
        super(context, items, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get reference to Views of current row
        View row = super.getView(position, convertView, parent);
        int cor = Color.WHITE;
        // Opaque grey (100, 100, 100), as in SpecialAdptRes.
        int cor0 = 0xFF646464;

        ((TextView) row.findViewById(R.id.id)).setTextColor(cor);
        ((TextView) row.findViewById(R.id.date)).setTextColor(cor);
        ((TextView) row.findViewById(R.id.sizeText)).setTextColor(cor);
        ((TextView) row.findViewById(R.id.pts)).setTextColor(cor);
        ((TextView) row.findViewById(R.id.local)).setTextColor(cor);

        row.setBackgroundColor(cor0);
        return row;
    }
}
