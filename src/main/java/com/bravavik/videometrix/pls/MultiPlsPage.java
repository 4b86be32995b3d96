/*
 * Menu page for the PLS part. Each public btn..._Click method takes a View, the signature
 * Android's layout onClick attribute needs, and starts one page with a plain Intent that carries
 * no extras. Back is handled in onBackPressed instead of simply finishing this page.
 */
package com.bravavik.videometrix.pls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.multivariate.MultiHelpPage;
import com.bravavik.videometrix.multivariate.MultiPage;

/**
 * Entry page for PLS: new calibration, calibrations, new sample, saved analyses and help.
 */
public class MultiPlsPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_pls_page);
    }

    public void btnCalib_Click(View view) {
        startActivity(new Intent(view.getContext(), MultiPlsCalibPage.class));
    }

    public void btnCalibResult_Click(View view) {
        startActivity(new Intent(view.getContext(), MultiPlsCalibResult.class));
    }

    public void btnSamp_Click(View view) {
        startActivity(new Intent(view.getContext(), MultiPlsSampPage.class));
    }

    public void btnSaved_Click(View view) {
        startActivity(new Intent(view.getContext(), MultiPlsSavedPage.class));
    }

    public void btnAbout_Click(View view) {
        startActivity(new Intent(view.getContext(), MultiHelpPage.class));
    }

    /**
     * super.onBackPressed is not called, so back never just finishes this page; it always starts
     * MultiPage through the Intent below.
     */
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // like MultiPcaPage: back to MultiPage, dropping the pages above it
        Intent it = new Intent(getApplicationContext(), MultiPage.class);
        // With a MultiPage already in the task, CLEAR_TOP finishes every activity above it, this
        // one included, and brings that MultiPage forward rather than stacking a new one. EXIT
        // goes along as true.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("EXIT", true);
        startActivity(it);
    }
}
