/*
 * Routes every database request of the pages through one DatabaseHandler, mostly passing calls
 * straight through, grouped by scopes, calibration points, samples, PLS samples, calibration
 * lines, multivariate frames and saved analyses. The boolean delete methods are the exception:
 * each first checks whether a saved analysis refers to the scope and returns false if one does,
 * then removes the rows of that scope and finally the scope itself through the private
 * deleteScope. A false return leaves every row untouched, so callers should test it.
 */
package com.bravavik.videometrix.db;

import android.content.Context;

import java.util.List;

/**
 * Facade that every page uses for the database. Each call opens what it needs through
 * DatabaseHandler, so the object may be used again after close().
 */
public class DataControl {

    private DatabaseHandler db;

    public DataControl(Context context) {
        db = new DatabaseHandler(context);
    }

    public void close() {
        db.close();
    }

    // Scopes
    public long addScopeId(DataScope scope) {
        return db.addScopeId(scope);
    }

    public DataScope getScope(String id) {
        return db.getScope(id);
    }

    public List<DataScope> getAllScopes(boolean univar, boolean cal, boolean pls, boolean vector) {
        return db.getAllScopes(univar, cal, pls, vector);
    }

    /**
     * Only the id is set on the DataScope handed to the handler; every other field keeps its
     * default.
     */
    private void deleteScope(String id) {
        DataScope scope = new DataScope();
        scope.setId(id);
        db.deleteScope(scope);
    }

    // Calibration points (univariate and PLS)
    public void addCal(DataCal cal) {
        db.addCal(cal);
    }

    public List<DataCal> getAllCals(String scopeRef) {
        return db.getAllCals(scopeRef);
    }

    public int getCountCals(String scopeRef) {
        return db.getCountCals(scopeRef);
    }

    public int getPointsCal(String scopeRef) {
        return db.getPointsCal(scopeRef);
    }

    public List<DataCal> getEditCals(String scopeRef) {
        return db.getEditCals(scopeRef);
    }

    public int editCal(DataCal cal) {
        return db.editCal(cal);
    }

    /** Deletes the calibration of cal.getRef() with its lines, unless a saved analysis uses it. */
    public boolean deleteCal(DataCal cal) {
        // The only guard is isSavUnivRefScope on the reference; when it reports a use, nothing is
        // deleted.
        if (db.isSavUnivRefScope(cal.getRef()))
            return false;
        // Points go first, then every calibration line of the same reference, and the scope row
        // last, after everything that refers to it.
        deleteCalRows(cal.getRef());
        for (DataCalRes res : db.getAllCalRes(cal.getRef()))
            db.deleteCalRes(res);
        deleteScope(cal.getRef());
        return true;
    }

    private void deleteCalRows(String scopeRef) {
        for (DataCal row : db.getAllCals(scopeRef))
            db.deleteCal(row);
    }

    /**
     * Deletes the PLS calibration of cal.getRef() (its points are in the calibration table) with
     * its saved-calibration rows, unless a saved PLS analysis uses it.
     */
    public boolean delPlsCal(DataPls cal) {
        // Any saved PLS sample analysis whose refCal equals this reference blocks the delete;
        // cal.getRef() must be non-null because equals is called on it.
        for (DataSavPlsSamp saved : db.getAllSavPlsSamp())
            if (cal.getRef().equals(saved.getRefCal()))
                return false;
        // Saved PLS calibrations of the scope do not block the delete; they are removed along with
        // it.
        for (DataSavPlsCal saved : db.getAllSavPlsCal())
            if (cal.getRef().equals(saved.getRefScope()))
                db.deleteSavPlsCal(saved);
        // deleteCalRows is shared with deleteCal, and the scope row is removed only after its
        // points.
        deleteCalRows(cal.getRef());
        deleteScope(cal.getRef());
        return true;
    }

    // Samples (univariate and PLS)
    public void addSamp(DataSamp samp) {
        db.addSamp(samp);
    }

    public List<DataSamp> getAllSamp(String scopeRef) {
        return db.getAllSamp(scopeRef);
    }

    public int getPointsSamp(String scopeRef) {
        return db.getPointsSamp(scopeRef);
    }

    public List<DataSamp> getEditSamp(String scopeRef) {
        return db.getEditSamp(scopeRef);
    }

    public int editSamp(DataSamp samp) {
        return db.editSamp(samp);
    }

    /**
     * Deletes the sample set of samp.getRef(), univariate rows or PLS rows, unless a saved
     * analysis uses it.
     */
    public boolean deleteSamp(DataSamp samp) {
        String ref = samp.getRef();
        // A set used by either a saved univariate or a saved PLS analysis is kept.
        if (db.isSavUnivRefSamp(ref) || db.isSavPlsSampRef(ref))
            return false;
        // The given object goes to the handler's deleteSamp, then every PLS row of the same
        // reference is removed one by one before the scope.
        db.deleteSamp(samp);
        for (DataPls row : db.getAllPlsSamp(ref))
            db.deletePlsSamp(row);
        deleteScope(ref);
        return true;
    }

    public void addPlsSamp(DataPls pls) {
        db.addPlsSamp(pls);
    }

    public List<DataPls> getAllPlsSamp(String scopeRef) {
        return db.getAllPlsSamp(scopeRef);
    }

    public int getPointsPls(String scopeRef) {
        return db.getPointsPls(scopeRef);
    }

    public List<DataPls> getEditPls(String scopeRef) {
        return db.getEditPls(scopeRef);
    }

    public int editPls(DataPls pls) {
        return db.editPls(pls);
    }

    // Calibration lines
    public void addCalRes(DataCalRes res) {
        db.addCalRes(res);
    }

    public void editCalRes(DataCalRes res) {
        db.editCalRes(res);
    }

    public DataCalRes getCalRes(String scopeRef) {
        return db.getCalRes(scopeRef);
    }

    public List<DataCalRes> getAllCalRes(String scopeRef) {
        return db.getAllCalRes(scopeRef);
    }

    public int getCountCalRes(String scopeRef) {
        return db.getCountCalRes(scopeRef);
    }

    // Multivariate (PCA and HCA) frames
    public void addMult(DataMult mult) {
        db.addMult(mult);
    }

    public List<DataMult> getAllMult(String scopeRef) {
        return db.getAllMult(scopeRef);
    }

    public int getPointsMult(String scopeRef) {
        return db.getPointsMult(scopeRef);
    }

    public List<DataMult> getEditMult(String scopeRef) {
        return db.getEditMult(scopeRef);
    }

    public int editMult(DataMult mult) {
        return db.editMult(mult);
    }

    /** Deletes the frame set of mult.getRef(), unless a saved PCA analysis uses it. */
    public boolean deleteMult(DataMult mult) {
        // Only saved PCA use is checked; otherwise every frame of the reference is deleted one by
        // one, then the scope.
        if (db.isSavMultRefScope(mult.getRef()))
            return false;
        for (DataMult row : db.getAllMult(mult.getRef()))
            db.deleteMult(row);
        deleteScope(mult.getRef());
        return true;
    }

    // Saved analyses
    public void addSavMult(DataSavMult saved) {
        db.addSavMult(saved);
    }

    public List<DataSavMult> getAllSavMult() {
        return db.getAllSavMult();
    }

    public void deleteSavMult(DataSavMult saved) {
        db.deleteSavMult(saved);
    }

    public void addSavUniv(DataSavUniv saved) {
        db.addSavUniv(saved);
    }

    public List<DataSavUniv> getAllSavUniv() {
        return db.getAllSavUniv();
    }

    public void deleteSavUniv(DataSavUniv saved) {
        db.deleteSavUniv(saved);
    }

    public void addSavPlsCal(DataSavPlsCal saved) {
        db.addSavPlsCal(saved);
    }

    public List<DataSavPlsCal> getAllSavPlsCal() {
        return db.getAllSavPlsCal();
    }

    public void addSavPlsSamp(DataSavPlsSamp saved) {
        db.addSavPlsSamp(saved);
    }

    public List<DataSavPlsSamp> getAllSavPlsSamp() {
        return db.getAllSavPlsSamp();
    }

    public void deleteSavPlsSamp(DataSavPlsSamp saved) {
        db.deleteSavPlsSamp(saved);
    }
}
