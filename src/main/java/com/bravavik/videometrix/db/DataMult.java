package com.bravavik.videometrix.db;

/**
 * One multivariate (PCA/HCA) frame: scope reference, name and mean R, G, B. Every value is kept as text, as the
 * database stores it.
 */
public class DataMult {

    private String id;
    private String ref;
    private String name;
    private String r;
    private String g;
    private String b;
    private String enable;

    public DataMult() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
