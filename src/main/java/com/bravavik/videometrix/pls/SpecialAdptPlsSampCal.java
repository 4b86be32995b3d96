/*
 * Binds each calibration map through SimpleAdapter, then restyles the resulting row view with
 * white text on nine fixed TextViews and an opaque grey background, so every row looks the same
 * whatever its data.
 */
package com.bravavik.videometrix.pls;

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
 * Saved PLS calibrations to pick for a sample: every row dark grey with white text, like
 * SpecialAdptMultiSav.
 */
public class SpecialAdptPlsSampCal extends SimpleAdapter {

    public SpecialAdptPlsSampCal(Context context, List<HashMap<String, String>> items, int resource,
                                 String[] from, int[] to) {
        super(context, items, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super fills the row, which may be a recycled view, so both colours are set again on
        // every call.
        View row = super.getView(position, convertView, parent);
        int cor = Color.WHITE;
        int[] ids = {R.id.id, R.id.ref, R.id.channel, R.id.date, R.id.sizeText, R.id.ptos,
                R.id.local, R.id.method, R.id.tip};
        // Each id must be a TextView in the row layout, or findViewById returns null and
        // setTextColor throws.
        for (int id : ids)
            ((TextView) row.findViewById(id)).setTextColor(cor);
        // ARGB value with alpha FF, so the grey is fully opaque.
        row.setBackgroundColor(0xFF646464);
        return row;
    }
}
