/*
 * Moves plot data between activities as a Parcelable. writeToParcel writes the fields in a fixed
 * order and the Parcel constructor reads them back in that same order, so the two must always
 * change together. Two-dimensional arrays go through writeMatrix and readMatrix, which keep a null
 * matrix apart from an empty one. One-dimensional arrays and the name array use Parcel's own array
 * methods, and CREATOR is the hook Android uses to rebuild the object on the receiving side.
 */
package com.bravavik.videometrix.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data handed from a final page to its plot page through an Intent extra ("data").
 * Fields that a page leaves unset travel as null.
 */
public class SharedPlotData implements Parcelable {

    private String pts;
    private String idRef;
    /**
     * An int cannot travel as null, so an unset flag arrives as 0.
     */
    private int flag;
    private double[][] curva;
    private double[][] listEq;
    private double[][] resX;
    private String[] name;
    private double[] curvaVect;
    private double[] listEqVect;
    private double[] res;

    public SharedPlotData() {
    }

    /**
     * Each read must mirror writeToParcel field for field. Adding, dropping or reordering a field
     * on only one side shifts every later read and yields wrong values or a read failure.
     */
    protected SharedPlotData(Parcel in) {
        pts = in.readString();
        idRef = in.readString();
        flag = in.readInt();
        curva = readMatrix(in);
        listEq = readMatrix(in);
        resX = readMatrix(in);
        name = in.createStringArray();
        curvaVect = in.createDoubleArray();
        listEqVect = in.createDoubleArray();
        res = in.createDoubleArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pts);
        dest.writeString(idRef);
        dest.writeInt(flag);
        writeMatrix(dest, curva);
        writeMatrix(dest, listEq);
        writeMatrix(dest, resX);
        dest.writeStringArray(name);
        dest.writeDoubleArray(curvaVect);
        dest.writeDoubleArray(listEqVect);
        dest.writeDoubleArray(res);
    }

    // A matrix is its row count (-1 for null) followed by each row.
    private static void writeMatrix(Parcel dest, double[][] m) {
        // For {{1,2},{3}} this writes 2, then the two rows. A null matrix writes -1 and no rows,
        // and an empty matrix writes 0, so readMatrix can return null and new double[0][]
        // respectively.
        dest.writeInt(m == null ? -1 : m.length);
        if (m != null)
            for (double[] row : m)
                dest.writeDoubleArray(row);
    }

    private static double[][] readMatrix(Parcel in) {
        int n = in.readInt();
        // A negative count means the writer had null. A count of 0 gives an empty array, not null.
        if (n < 0)
            return null;
        double[][] m = new double[n][];
        // Rows are read with the counterpart of writeDoubleArray, so each row keeps its own length
        // and ragged matrices survive the round trip.
        for (int i = 0; i < n; i++)
            m[i] = in.createDoubleArray();
        return m;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android looks up a public static final field named CREATOR to unparcel this type, so the
     * field's name and modifiers must stay as they are.
     */
    public static final Creator<SharedPlotData> CREATOR = new Creator<SharedPlotData>() {
        @Override
        public SharedPlotData createFromParcel(Parcel in) {
            return new SharedPlotData(in);
        }

        @Override
        public SharedPlotData[] newArray(int size) {
            return new SharedPlotData[size];
        }
    };

    public String getPts() {
        return pts;
    }

    public void setPts(String pts) {
        this.pts = pts;
    }

    public String getIdRef() {
        return idRef;
    }

    public void setIdRef(String idRef) {
        this.idRef = idRef;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public double[][] getCurva() {
        return curva;
    }

    public void setCurva(double[][] curva) {
        this.curva = curva;
    }

    public double[][] getListEq() {
        return listEq;
    }

    public void setListEq(double[][] listEq) {
        this.listEq = listEq;
    }

    public double[][] getResX() {
        return resX;
    }

    public void setResX(double[][] resX) {
        this.resX = resX;
    }

    public String[] getName() {
        return name;
    }

    public void setName(String[] name) {
        this.name = name;
    }

    public double[] getCurvaVect() {
        return curvaVect;
    }

    public void setCurvaVect(double[] curvaVect) {
        this.curvaVect = curvaVect;
    }

    public double[] getListEqVect() {
        return listEqVect;
    }

    public void setListEqVect(double[] listEqVect) {
        this.listEqVect = listEqVect;
    }

    public double[] getRes() {
        return res;
    }

    public void setRes(double[] res) {
        this.res = res;
    }

    // The list a page shows beside the plot; the plot pages do not read it back.
    public void setList(ArrayList<HashMap<String, String>> list) {
    }
}
