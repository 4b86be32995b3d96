/*
 * Holds one saved PLS prediction row as a plain bean. It has one no-argument constructor and a
 * getter and setter per field, with no checks or conversion, so callers fill it field by field and
 * read back exactly the text they stored.
 */
package com.bravavik.videometrix.db;

/**
 * A saved PLS prediction: calibration and sample scopes, channel mask and scaling. Every value is kept as text, as the
 * database stores it.
 */
public class DataSavPlsSamp {

    /**
     * Every field starts as null until its setter runs. Nothing here parses or validates the text,
     * so a caller that needs a number must convert it and handle null or malformed values itself.
     */
    private String id;
    /**
     * refCal and refSamp are separate fields, so one saved prediction can point at a calibration
     * scope and a sample scope independently.
     */
    private String refCal;
    private String refSamp;
    private String channel;
    private String local;
    private String date;
    private String size;
    private String ptos;
    private String auto;
    private String tip;

    /**
     * The only constructor is empty, so an instance is always built blank and then filled through
     * the setters.
     */
    public DataSavPlsSamp() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRefCal() {
        return refCal;
    }

    public void setRefCal(String refCal) {
        this.refCal = refCal;
    }

    public String getRefSamp() {
        return refSamp;
    }

    public void setRefSamp(String refSamp) {
        this.refSamp = refSamp;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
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

    public String getAuto() {
        return auto;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
