package com.bravavik.videometrix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bravavik.videometrix.multivariate.MultiPage;
import com.bravavik.videometrix.univariate.Channel.UniPage;
import com.bravavik.videometrix.univariate.Vector.UniVectorPage;

/**
 * Launcher: entry to univariate by channel, univariate by RGB vector and multivariate.
 * Settings come from the options menu.
 */
public class MainPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
    }

    public void btnUni_Click(View view) {
        startActivity(new Intent(view.getContext(), UniPage.class));
    }

    public void btnVector_Click(View view) {
        startActivity(new Intent(view.getContext(), UniVectorPage.class));
    }

    public void btnMulti_Click(View view) {
        startActivity(new Intent(view.getContext(), MultiPage.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multi_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item opens SettingsPage; other items go to the default handling.
        if (id == R.id.action_settings) {
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openSettings() {
        Intent it = new Intent(getApplicationContext(), SettingsPage.class );
        startActivity(it);
    }

}
