/*
 * Carries one calibration point between the database layer and the pages as strings, with a
 * no-argument constructor and a plain getter and setter per field and no parsing or validation, so
 * callers convert the numbers themselves.
 */
package com.bravavik.videometrix.db;

/**
 * One calibration point: scope reference, index, concentration and mean R, G, B. Every value is kept as text, as the
 * database stores it.
 */
public class DataCal {

    private String id;
    /**
     * The scope reference groups the points of one calibration; DataControl.deleteCal and
     * delPlsCal read it to find and delete every row of that scope.
     */
    private String ref;
    private String index;
    private String conc;
    private String r;
    private String g;
    private String b;
    private String enable;

    public DataCal() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getConc() {
        return conc;
    }

    public void setConc(String conc) {
        this.conc = conc;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
