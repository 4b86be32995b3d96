/*
 * Menu screen for PCA: its handlers open the sampling, results, saved-runs and help pages, and the
 * action-bar menu opens settings. Back returns to MultiPage with clear-top and an EXIT extra
 * instead of the default finish.
 */
package com.bravavik.videometrix.multivariate;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.SettingsPage;

public class MultiPcaPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_pca_page);
    }

    /**
     * The sampling and results pages are started for a result with request code 0; saved runs and
     * help are started plainly.
     */
    public void btnSampl_Click(View view) {

        Intent video = new Intent(view.getContext(), MultiSampPage.class );
        startActivityForResult(video, 0);

    }

    public void btnResult_Click(View view) {

        Intent video = new Intent(view.getContext(), MultiResultPage.class);
        startActivityForResult(video, 0);

    }

    public void btnSaved_Click(View view) {

        Intent video = new Intent(view.getContext(), MultiSavedPage.class);
        startActivity(video);

    }

    public void btnAbout_Click(View view) {
        Intent help = new Intent(view.getContext(), MultiHelpPage.class);
        startActivity(help);
    }


    private void MessageBox(String msg) {
        Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * No super call; CLEAR_TOP removes the activities above an existing MultiPage in the task,
     * which also receives EXIT=true.
     */
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        Intent it = new Intent(getApplicationContext(), MultiPage.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("EXIT", true);
        startActivity(it);
    }


    /**
     * Returning true shows the inflated menu_multi_page items in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multi_page, menu);
        return true;
    }

    /**
     * Only action_settings is handled here; any other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the settings page on top of this one without waiting for a result.
     */
    private void openSettings() {
        Intent it = new Intent(getApplicationContext(), SettingsPage.class );
        startActivity(it);
    }

}
