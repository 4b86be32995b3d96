package com.bravavik.videometrix.univariate;

import android.content.Context;

import com.bravavik.videometrix.multivariate.SpecialAdptRes;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the calibration rows as SpecialAdptRes shows result rows (same row ids): dark grey background,
 * white text.
 */
public class SpecialAdptCalPage extends SpecialAdptRes {

    public SpecialAdptCalPage(Context context, List<HashMap<String, String>> items, int resource,
                              String[] from, int[] to) {
        super(context, items, resource, from, to);
    }
}
