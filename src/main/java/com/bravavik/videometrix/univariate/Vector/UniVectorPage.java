/*
 * Menu page for the RGB vector method: each btn*_Click method starts one activity (calibrations,
 * samples, saved analyses or help) with the clicked view's context, and back routes through
 * MainPage instead of closing this page.
 */
package com.bravavik.videometrix.univariate.Vector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.MainPage;
import com.bravavik.videometrix.R;

/**
 * Entry page for the RGB vector method: calibrations, samples, saved analyses and help.
 */
public class UniVectorPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_vector_page);
    }

    public void btnCalib_Click(View view) {
        Intent calib = new Intent(view.getContext(), UniVectorCalibPage.class);
        startActivity(calib);
    }

    public void btnSamp_Click(View view) {
        Intent samp = new Intent(view.getContext(), UniVectorSampPage.class);
        startActivity(samp);
    }

    public void btnSaved_Click(View view) {
        Intent saved = new Intent(view.getContext(), UniVectorSavedPage.class);
        startActivity(saved);
    }

    public void btnAbout_Click(View view) {
        Intent help = new Intent(view.getContext(), UniVectorHelpPage.class);
        startActivity(help);
    }

    /**
     * super is not called, so back never simply finishes this page; it always starts MainPage with
     * the EXIT extra set to true.
     */
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // As MultiPage: CLEAR_TOP returns to MainPage, dropping the list pages above it.
        Intent it = new Intent(getApplicationContext(), MainPage.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("EXIT", true);
        startActivity(it);
    }

}
