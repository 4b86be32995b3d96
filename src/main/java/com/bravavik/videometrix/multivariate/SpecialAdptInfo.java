/*
 * Colors each list row with the color given in its cor view and picks black or white for the index
 * and nome text by that color's brightness.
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

public class SpecialAdptInfo extends SimpleAdapter {

    public SpecialAdptInfo(Context context, List<HashMap<String, String>> items, int resource,
                       String[] from, int[] to) {
        super(context, items, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get reference to Views of current row
        View row = super.getView(position, convertView, parent);
        TextView txtIndex = (TextView) row.findViewById(R.id.index);
        TextView txtNome = (TextView) row.findViewById(R.id.nome);
        TextView txtCor = (TextView) row.findViewById(R.id.cor);

        // The cor text must be in a form Color.parseColor accepts, such as "#RRGGBB", or parsing
        // throws.
        String cor = String.valueOf(txtCor.getText());
        int greyScale = 255;
        int mediaCor = 0;

        int colorInt = Color.parseColor(cor);

        // Brightness is the plain mean of red, green and blue, ignoring alpha; with greyScale 255
        // the cutoff is 127, so "#303030" (mean 48) gets white text and "#808080" (mean 128) gets
        // black.
        int r = colorInt >> 16 & 0xFF;
        int g = colorInt >> 8 & 0xFF;
        int b = colorInt >> 0 & 0xFF;
        mediaCor = ((r + g + b) / 3);

        if (mediaCor < (greyScale / 2)) {
            txtIndex.setTextColor(Color.WHITE);
            txtNome.setTextColor(Color.WHITE);
        }
        else{
            txtIndex.setTextColor(Color.BLACK);
            txtNome.setTextColor(Color.BLACK);
        }
        // Set on every call, since a recycled row would otherwise keep the previous row's
        // background.
        row.setBackgroundColor(colorInt);
        return row;
    }
}
