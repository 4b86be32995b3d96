package com.bravavik.videometrix.univariate.Channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.MainPage;
import com.bravavik.videometrix.R;

/**
 * Entry page for the univariate analysis by channel: calibrations, samples, saved analyses and
 * help.
 */
public class UniPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_page);
    }

    public void btnCalib_Click(View view) {
        startActivity(new Intent(view.getContext(), UniCalibPage.class));
    }

    public void btnSamp_Click(View view) {
        startActivity(new Intent(view.getContext(), UniSampPage.class));
    }

    public void btnSaved_Click(View view) {
        startActivity(new Intent(view.getContext(), UniSavedPage.class));
    }

    public void btnAbout_Click(View view) {
        startActivity(new Intent(view.getContext(), UniHelpPage.class));
    }

    @Override
    public void onBackPressed() {
        // The list pages start a new UniPage on back, so CLEAR_TOP drops them all on the way to
        // MainPage.
        Intent it = new Intent(getApplicationContext(), MainPage.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }
}
