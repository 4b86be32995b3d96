/*
 * Shows the static multivariate help layout; the activity keeps no state and handles no input or
 * navigation itself.
 */
package com.bravavik.videometrix.multivariate;

import android.app.Activity;
import android.os.Bundle;

import com.bravavik.videometrix.R;

public class MultiHelpPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_help_page);
        
    }


}
