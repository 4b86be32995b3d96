/*
 * Robolectric tests of DataControl against the app's SQLite database. Scopes are created through a
 * helper that turns four flags into "true"/"false" strings, and getAllScopes must list a scope
 * only under its exact flags. Each delete must refuse, returning false and keeping the rows, while
 * a saved analysis still refers to the scope, and must succeed once that saved row is gone.
 * Further tests rebuild the tables through DatabaseHandler.onUpgrade and round-trip SharedPlotData
 * through a Parcel.
 */
package com.bravavik.videometrix.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataControlTest {

    private DataControl control;

    @Before
    public void setUp() {
        // A fresh DataControl per test on the Robolectric application context.
        control = new DataControl(RuntimeEnvironment.getApplication());
    }

    private String scope(boolean univar, boolean cal, boolean pls, boolean vector) {
        // The id argument is null; the id addScopeId returns, made a string, is what the other
        // calls use as a reference.
        DataScope s = new DataScope(null, "Lab", "2026-01-01", "64", "3", String.valueOf(univar),
                String.valueOf(cal), String.valueOf(pls), String.valueOf(vector));
        return String.valueOf(control.addScopeId(s));
    }

    /**
     * Linear scan comparing ids as strings, matching the text the helper returns.
     */
    private static boolean listed(List<DataScope> scopes, String id) {
        for (DataScope s : scopes)
            if (s.getId().equals(id))
                return true;
        return false;
    }

    @Test
    public void scopeIsListedOnlyUnderItsFlags() {
        // uniCal and vecCal differ only in the fourth flag, which is enough to keep each out of
        // the other's list.
        String uniCal = scope(true, true, false, false);
        String vecCal = scope(true, true, false, true);
        String pcaSamp = scope(false, false, false, false);

        assertTrue(listed(control.getAllScopes(true, true, false, false), uniCal));
        assertFalse(listed(control.getAllScopes(true, true, false, false), vecCal));
        assertTrue(listed(control.getAllScopes(true, true, false, true), vecCal));
        assertFalse(listed(control.getAllScopes(true, true, false, true), uniCal));
        assertTrue(listed(control.getAllScopes(false, false, false, false), pcaSamp));
        // The all-false scope must not appear under a different flag set.
        assertFalse(listed(control.getAllScopes(false, true, true, false), pcaSamp));
    }

    @Test
    public void deleteIsRefusedWhileSavedAnalysisUsesItAndOtherwiseRemovesRows() {
        String cal = scope(true, true, false, false);
        String samp = scope(true, false, false, false);
        // Two calibration rows and two sample rows, then one saved univariate analysis tying both
        // scopes together.
        for (int i = 0; i < 2; i++) {
            DataCal c = new DataCal();
            c.setRef(cal);
            c.setIndex(String.valueOf(i));
            c.setConc(String.valueOf(i));
            c.setR("10"); c.setG("20"); c.setB("30");
            c.setEnable("true");
            control.addCal(c);
            DataSamp s = new DataSamp();
            s.setRef(samp);
            s.setName("Time " + i);
            s.setR("10"); s.setG("20"); s.setB("30");
            s.setEnable("true");
            control.addSamp(s);
        }
        DataSavUniv saved = new DataSavUniv();
        saved.setRefScope(cal);
        saved.setRefSamp(samp);
        control.addSavUniv(saved);
        control.close();

        // The delete requests set only the scope reference.
        DataCal delCal = new DataCal();
        delCal.setRef(cal);
        DataSamp delSamp = new DataSamp();
        delSamp.setRef(samp);
        // While the saved analysis refers to them, both deletes return false and the calibration
        // rows stay.
        assertFalse(control.deleteCal(delCal));
        assertFalse(control.deleteSamp(delSamp));
        assertEquals(2, control.getCountCals(cal));

        // With the saved analysis removed both deletes succeed and empty the rows; the last two
        // checks show the scopes are gone too.
        control.deleteSavUniv(control.getAllSavUniv().get(0));
        assertTrue(control.deleteCal(delCal));
        assertTrue(control.deleteSamp(delSamp));
        assertEquals(0, control.getCountCals(cal));
        assertEquals(0, control.getAllSamp(samp).size());
        assertFalse(listed(control.getAllScopes(true, true, false, false), cal));
        assertFalse(listed(control.getAllScopes(true, false, false, false), samp));
    }

    @Test
    public void pcaAndPlsDeletesFollowTheirSavedChecks() {
        String mult = scope(false, false, false, false);
        DataMult m = new DataMult();
        m.setRef(mult); m.setName("Time"); m.setR("1"); m.setG("2"); m.setB("3"); m.setEnable("true");
        control.addMult(m);
        DataSavMult sm = new DataSavMult();
        sm.setRefScope(mult);
        control.addSavMult(sm);
        // Same rule for PCA: a saved row with this refScope blocks deleteMult until it is removed.
        assertFalse(control.deleteMult(m));
        control.deleteSavMult(control.getAllSavMult().get(0));
        assertTrue(control.deleteMult(m));
        assertEquals(0, control.getAllMult(mult).size());

        String plsSamp = scope(false, false, true, false);
        DataPls p = new DataPls();
        p.setRef(plsSamp); p.setName("Time"); p.setR("1"); p.setG("2"); p.setB("3"); p.setEnable("true");
        control.addPlsSamp(p);
        DataSavPlsSamp sp = new DataSavPlsSamp();
        sp.setRefSamp(plsSamp);
        control.addSavPlsSamp(sp);
        DataSamp del = new DataSamp();
        del.setRef(plsSamp);
        // PLS sample scopes are deleted with deleteSamp, which a saved PLS sample row with this
        // refSamp blocks.
        assertFalse(control.deleteSamp(del));
        control.deleteSavPlsSamp(control.getAllSavPlsSamp().get(0));
        assertTrue(control.deleteSamp(del));
        assertEquals(0, control.getAllPlsSamp(plsSamp).size());

        String plsCal = scope(false, true, true, false);
        DataCal c = new DataCal();
        c.setRef(plsCal); c.setIndex("1"); c.setConc("1"); c.setR("1"); c.setG("2"); c.setB("3"); c.setEnable("true");
        control.addCal(c);
        DataSavPlsCal pc = new DataSavPlsCal();
        pc.setRefScope(plsCal);
        control.addSavPlsCal(pc);
        DataSavPlsSamp used = new DataSavPlsSamp();
        used.setRefCal(plsCal);
        control.addSavPlsSamp(used);
        DataPls delCal = new DataPls();
        delCal.setRef(plsCal);
        // A saved PLS sample row naming this calibration in refCal blocks delPlsCal, and the
        // calibration row stays.
        assertFalse(control.delPlsCal(delCal));
        assertEquals(1, control.getCountCals(plsCal));
        // its saved-calibration row alone does not hold it, and goes with it
        control.deleteSavPlsSamp(control.getAllSavPlsSamp().get(0));
        assertTrue(control.delPlsCal(delCal));
        assertEquals(0, control.getCountCals(plsCal));
        assertEquals(0, control.getAllSavPlsCal().size());
    }

    @Test
    public void upgradeRebuildsEveryTable() {
        DatabaseHandler handler = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Runs onUpgrade from version 1 to 2 directly; the counts that follow show the saved PCA
        // and PLS sample tables take rows again after the rebuild.
        handler.onUpgrade(handler.getWritableDatabase(), 1, 2);
        handler.close();
        DataSavMult sm = new DataSavMult();
        sm.setRefScope("1");
        control.addSavMult(sm);
        assertEquals(1, control.getAllSavMult().size());
        DataPls p = new DataPls();
        p.setRef("1"); p.setName("Time"); p.setR("1"); p.setG("2"); p.setB("3"); p.setEnable("true");
        control.addPlsSamp(p);
        assertEquals(1, control.getAllPlsSamp("1").size());
    }

    @Test
    public void sharedPlotDataKeepsArraysAndNullsThroughParcel() {
        SharedPlotData d = new SharedPlotData();
        d.setPts("3");
        d.setFlag(2);
        d.setCurva(new double[][]{{1, 2}, {3, 4, 5}});
        d.setListEqVect(new double[]{0.5, 1.5, 0.99});
        d.setName(new String[]{"a", "b"});
        Parcel p = Parcel.obtain();
        d.writeToParcel(p, 0);
        // Rewinds so reading starts at the first field written.
        p.setDataPosition(0);
        SharedPlotData back = SharedPlotData.CREATOR.createFromParcel(p);
        assertEquals("3", back.getPts());
        assertEquals(2, back.getFlag());
        // Rows of the 2-D array keep their own lengths, 2 and 3, across the parcel.
        assertArrayEquals(new double[]{3, 4, 5}, back.getCurva()[1], 0);
        assertArrayEquals(new double[]{0.5, 1.5, 0.99}, back.getListEqVect(), 0);
        assertArrayEquals(new String[]{"a", "b"}, back.getName());
        // Fields never set come back as null rather than empty values.
        assertNull(back.getIdRef());
        assertNull(back.getResX());
        assertNull(back.getListEq());
        assertNull(back.getRes());
    }
}
