/*
 * Robolectric checks of the app's start: the launcher intent must resolve to MainPage, whose
 * settings menu item starts SettingsPage. SettingsPage must show defaults on first opening, save
 * typed values into the "UserInfo" preferences on btnSave, and show them again in a fresh
 * instance. The reads use the getter types the pages rely on: strings for email and point count,
 * ints for spinner positions and font sizes.
 */
package com.bravavik.videometrix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIsMainPageAndItsMenuOpensSettings() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bravavik.videometrix");
        assertEquals(MainPage.class.getName(), launch.getComponent().getClassName());

        MainPage main = Robolectric.buildActivity(MainPage.class, launch).setup().get();
        // clickMenuItem passes the item through the activity's menu handling; the intent it starts
        // is then taken from the shadow's queue.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsPage.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsStoreTypedKeysAndShowThemWhenOpenedAgain() {
        SettingsPage page = Robolectric.buildActivity(SettingsPage.class).setup().get();
        // First opening shows the defaults the pages use
        assertEquals("5", text(page, R.id.txtPts));
        assertEquals(3, spinner(page, R.id.spinnerRoi));
        assertEquals(2, spinner(page, R.id.spinnerDt));
        assertEquals("34", text(page, R.id.txtSize));

        ((EditText) page.findViewById(R.id.txtEmail)).setText("a@b.com");
        ((EditText) page.findViewById(R.id.txtPts)).setText("7");
        ((Spinner) page.findViewById(R.id.spinnerRoi)).setSelection(1);
        ((Spinner) page.findViewById(R.id.spinnerFrame)).setSelection(4);
        ((Spinner) page.findViewById(R.id.spinnerDt)).setSelection(0);
        // Font fields in the same order as the keys read back below, filled with 20 to 24.
        int[] fonts = {R.id.txtTit, R.id.txtAxis, R.id.txtTick, R.id.txtLabel, R.id.txtSize};
        for (int i = 0; i < fonts.length; i++)
            ((EditText) page.findViewById(fonts[i])).setText(String.valueOf(20 + i));
        page.findViewById(R.id.btnSave).performClick();
        assertEquals("Settings saved!", ShadowToast.getTextOfLatestToast());

        // Read back with the types the pages use (a wrong type throws ClassCastException)
        SharedPreferences pref = page.getSharedPreferences("UserInfo", 0);
        // Each fallback differs from the value typed, so a passing read proves the value was
        // stored.
        assertEquals("a@b.com", pref.getString("email", ""));
        assertEquals("7", pref.getString("pts", "5"));
        assertEquals(1, pref.getInt("roi", 3));
        assertEquals(4, pref.getInt("frame", 0));
        assertEquals(0, pref.getInt("dt", 2));
        String[] keys = {"tit", "axis", "tick", "label", "size"};
        for (int i = 0; i < keys.length; i++)
            assertEquals(20 + i, pref.getInt(keys[i], 0));

        // A new instance gets no view state from the first, so these values can only come from the
        // saved preferences.
        SettingsPage again = Robolectric.buildActivity(SettingsPage.class).setup().get();
        assertEquals("a@b.com", text(again, R.id.txtEmail));
        assertEquals("7", text(again, R.id.txtPts));
        assertEquals(1, spinner(again, R.id.spinnerRoi));
        assertEquals(4, spinner(again, R.id.spinnerFrame));
        assertEquals(0, spinner(again, R.id.spinnerDt));
        for (int i = 0; i < fonts.length; i++)
            assertEquals(String.valueOf(20 + i), text(again, fonts[i]));
    }

    private static String text(SettingsPage page, int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    /**
     * Spinners are compared by selected position, not by item text.
     */
    private static int spinner(SettingsPage page, int id) {
        return ((Spinner) page.findViewById(id)).getSelectedItemPosition();
    }
}
