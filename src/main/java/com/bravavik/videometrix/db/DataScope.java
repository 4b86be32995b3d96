/*
 * Holds one analysis scope row as a plain bean. It can be built empty and filled through setters,
 * or built in one call with every field. Values are stored and returned as given, with no parsing
 * or checks.
 */
package com.bravavik.videometrix.db;

/**
 * One analysis scope: where and when it was measured, ROI size, number of points and the flags that tell which list it belongs to. Every value is kept as text, as the
 * database stores it.
 */
public class DataScope {

    /**
     * Fields are null until assigned. Numeric-looking values such as size and ptos stay text, so
     * any arithmetic on them needs the caller to parse and guard them.
     */
    private String id;
    private String local;
    private String date;
    private String size;
    private String ptos;
    /**
     * The four flags univar, cal, pls and vector are plain text like the rest. This class neither
     * checks their values nor keeps them consistent with one another, so comparisons against them
     * are the caller's job.
     */
    private String univar;
    private String cal;
    private String pls;
    private String vector;

    public DataScope() {
    }

    /**
     * Arguments map to fields in declaration order: id, local, date, size, ptos, univar, cal, pls,
     * vector. Since all nine are Strings, swapping two still compiles but silently stores values
     * in the wrong fields.
     */
    public DataScope(String id, String local, String date, String size, String ptos, String univar, String cal, String pls, String vector) {
        this.id = id;
        this.local = local;
        this.date = date;
        this.size = size;
        this.ptos = ptos;
        this.univar = univar;
        this.cal = cal;
        this.pls = pls;
        this.vector = vector;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getUnivar() {
        return univar;
    }

    public void setUnivar(String univar) {
        this.univar = univar;
    }

    public String getCal() {
        return cal;
    }

    public void setCal(String cal) {
        this.cal = cal;
    }

    public String getPls() {
        return pls;
    }

    public void setPls(String pls) {
        this.pls = pls;
    }

    public String getVector() {
        return vector;
    }

    public void setVector(String vector) {
        this.vector = vector;
    }
}
