/*
 * Holds one saved univariate analysis row as a plain bean with a getter and setter per field. It
 * does no validation or conversion, so the stored text comes back unchanged.
 */
package com.bravavik.videometrix.db;

/**
 * A saved univariate analysis: calibration scope and sample scope. Every value is kept as text, as the
 * database stores it.
 */
public class DataSavUniv {

    /**
     * Fields are null until set. A caller that needs one as a number must parse it and deal with a
     * null or malformed value.
     */
    private String id;
    private String refScope;
    private String refSamp;
    private String local;
    private String date;
    private String size;
    private String ptos;
    private String tip;

    /**
     * No other constructor exists, so every instance starts blank and is filled through the
     * setters.
     */
    public DataSavUniv() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRefScope() {
        return refScope;
    }

    public void setRefScope(String refScope) {
        this.refScope = refScope;
    }

    public String getRefSamp() {
        return refSamp;
    }

    public void setRefSamp(String refSamp) {
        this.refSamp = refSamp;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPtos() {
        return ptos;
    }

    public void setPtos(String ptos) {
        this.ptos = ptos;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
