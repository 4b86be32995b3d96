/*
 * Checks that the edit pages store what a user enters in a row's dialog. Each test seeds rows
 * through DataControl under a scope it creates, opens an edit page with that scope's extras, taps
 * the second row, types a value, clears the enable box and confirms, then reads the rows back from
 * DataControl. On the PCA page the value is a frame's name. On the PLS page it is a calibration
 * point's concentration when "ctrl" is 0 and a sample frame's name when it is 1, and an empty
 * concentration is refused with a toast.
 */
package com.bravavik.videometrix.multivariate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCal;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.db.DataMult;
import com.bravavik.videometrix.db.DataPls;
import com.bravavik.videometrix.db.DataScope;
import com.bravavik.videometrix.pls.MultiPlsEditPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultiEditPageTest {

    /**
     * Database access on the Robolectric application: the tests seed rows through it and read the
     * stored edits back through its getEdit methods.
     */
    private final DataControl control = new DataControl(RuntimeEnvironment.getApplication());

    /**
     * Adds a scope row whose place, date, size and point count match what extras() sends, with the
     * calibration and PLS flags written as "true" or "false". It returns the new id as text, which
     * serves both as the ref of seeded rows and as the id extra.
     */
    private String scope(boolean cal, boolean pls) {
        return String.valueOf(control.addScopeId(new DataScope(null, "Lab", "2026-01-01", "64", "2",
                "false", String.valueOf(cal), String.valueOf(pls), "false")));
    }

    /**
     * idKey differs by page: "idref" for MultiEditPage and "idRef" for MultiPlsEditPage. Without
     * the right key the page would not find the seeded rows.
     */
    private static Intent extras(Class<?> page, String idKey, String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), page);
        i.putExtra(idKey, id);
        i.putExtra("pts", "2");
        i.putExtra("size", "64");
        i.putExtra("local", "Lab");
        i.putExtra("date", "2026-01-01");
        return i;
    }

    // taps the second row, types the value, clears "enabled" and confirms
    private static void editSecond(Class<? extends Activity> page, Intent intent, String value) {
        // Each call builds a fresh activity, so a later call on the same intent sees the rows the
        // earlier call stored.
        ListView list = Robolectric.buildActivity(page, intent).setup().get().findViewById(R.id.lstView);
        // No layout pass runs in the test, so the list's child views exist only after
        // populateItems; without it getChildAt(1) would return null.
        shadowOf(list).populateItems();
        // Row 1 is edited so that row 0 stays untouched and can be checked against it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtValue)).setText(value);
        ((CheckBox) dialog.findViewById(R.id.ckbEnable)).setChecked(false);
        // The positive button stores the edit; idling the main looper runs whatever it posted
        // before the caller reads the database.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pcaFrameNameAndEnabledAreStored() {
        String ref = scope(false, false);
        // Two rows, so the edit of index 1 can be told apart from index 0.
        for (int i = 0; i < 2; i++) {
            DataMult m = new DataMult();
            m.setRef(ref); m.setName("Time " + i); m.setR("10"); m.setG("20"); m.setB("30"); m.setEnable("true");
            control.addMult(m);
        }
        editSecond(MultiEditPage.class, extras(MultiEditPage.class, "idref", ref), "Blank");

        // Index 1 is the row the dialog edited. The new name and the cleared enable flag must both
        // be stored.
        DataMult edited = control.getEditMult(ref).get(1);
        assertEquals("Blank", edited.getName());
        assertEquals("false", edited.getEnable());
        // The first row keeps "true", so the edit reaches only the tapped row.
        assertEquals("true", control.getEditMult(ref).get(0).getEnable());
    }

    @Test
    public void plsPointConcentrationAndSampleFrameAreStored() {
        // The calibration scope has both flags set; the sample scope has only the PLS flag.
        String cal = scope(true, true);
        String samp = scope(false, true);
        // Standard i gets index and concentration i, so row 1 starts at concentration "1" before
        // it is edited to 2.5.
        for (int i = 0; i < 2; i++) {
            DataCal c = new DataCal();
            c.setRef(cal); c.setIndex(String.valueOf(i)); c.setConc(String.valueOf(i)); c.setR("10"); c.setG("20"); c.setB("30"); c.setEnable("true");
            control.addCal(c);
            DataPls p = new DataPls();
            p.setRef(samp); p.setName("Time " + i); p.setR("10"); p.setG("20"); p.setB("30"); p.setEnable("true");
            control.addPlsSamp(p);
        }
        Intent calibration = extras(MultiPlsEditPage.class, "idRef", cal);
        // With "ctrl" 0 the page lists calibration points, and the typed value is a concentration.
        calibration.putExtra("ctrl", 0);
        editSecond(MultiPlsEditPage.class, calibration, "2.5");
        Intent sample = extras(MultiPlsEditPage.class, "idRef", samp);
        // With "ctrl" 1 the page lists sample frames, and the typed value is a name.
        sample.putExtra("ctrl", 1);
        editSecond(MultiPlsEditPage.class, sample, "Unknown");

        assertEquals("2.5", control.getEditCals(cal).get(1).getConc());
        assertEquals("false", control.getEditCals(cal).get(1).getEnable());
        assertEquals("Unknown", control.getEditPls(samp).get(1).getName());
        assertEquals("false", control.getEditPls(samp).get(1).getEnable());

        // An empty concentration on the same calibration row.
        editSecond(MultiPlsEditPage.class, calibration, "");
        assertEquals("Please inform sample concentration!", ShadowToast.getTextOfLatestToast());
        // The stored 2.5 is unchanged, so the refusal happens before anything is written.
        assertEquals("2.5", control.getEditCals(cal).get(1).getConc());
    }
}
