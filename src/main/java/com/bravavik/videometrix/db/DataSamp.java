/*
 * Carries one sample frame between the database layer and the pages as strings, with a no-argument
 * constructor and a plain getter and setter per field; no value is parsed or checked, so callers
 * convert the colour means themselves.
 */
package com.bravavik.videometrix.db;

/**
 * One sample frame: name, scope reference and mean R, G, B. Every value is kept as text, as the
 * database stores it.
 */
public class DataSamp {

    private String id;
    private String name;
    /**
     * Scope reference of the set; DataControl.deleteSamp reads it to test saved analyses, clear
     * the PLS rows and delete the scope.
     */
    private String ref;
    private String r;
    private String g;
    private String b;
    private String enable;

    public DataSamp() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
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
