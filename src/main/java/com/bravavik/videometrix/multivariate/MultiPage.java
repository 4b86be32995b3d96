/*
 * Hub screen for multivariate analyses. On creation it starts the Mobile Ads SDK and loads one
 * banner, and its click handlers open the PCA, PLS and HCA pages. Back skips the default behavior
 * and returns to MainPage with clear-top and an EXIT flag.
 */
package com.bravavik.videometrix.multivariate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.MainPage;
import com.bravavik.videometrix.R;
import com.bravavik.videometrix.hca.visualization.MultiHcaPage;
import com.bravavik.videometrix.pls.MultiPlsPage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MultiPage extends AppCompatActivity {

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_page);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Reports RESULT_OK to any caller that started this page for a result.
        setResult(RESULT_OK);
    }

    /**
     * PCA and PLS are started for a result with request code 0; HCA is started plainly.
     */
    public void btnPCA_Click(View view) {
        Intent vai = new Intent(view.getContext(), MultiPcaPage.class);
        startActivityForResult(vai, 0);
    }

    public void btnPLS_Click(View view) {
        Intent vai = new Intent(view.getContext(), MultiPlsPage.class);
        startActivityForResult(vai, 0);
    }

    public void btnHCA_Click(View view) {
        Intent tree = new Intent(view.getContext(), MultiHcaPage.class);
        startActivity(tree);
    }


    private void MessageBox(String msg) {
        Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * super is not called and no finish() runs here. CLEAR_TOP removes the activities above an
     * existing MainPage in the task, and MainPage receives EXIT=true.
     */
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        Intent it = new Intent(getApplicationContext(), MainPage.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("EXIT", true);
        startActivity(it);
    }


}
