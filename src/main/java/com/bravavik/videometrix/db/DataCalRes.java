/*
 * Carries one calibration line between the database layer and the pages as strings, either built
 * empty and filled through setters or built at once through the full constructor. No field is
 * parsed or checked, so callers convert slope, intercept, regr and the blank values themselves;
 * DataControl stores, edits, lists and deletes these lines.
 */
package com.bravavik.videometrix.db;

/**
 * One calibration line of a channel: slope, intercept, r and, for the vector method, the blank R, G, B. Every value is kept as text, as the
 * database stores it.
 */
public class DataCalRes {

    private String id;
    private String refSc;
    private String refSp;
    private String conc;
    private String chan;
    private String slope;
    private String inter;
    private String regr;
    /**
     * The three blank fields stay null when the no-argument constructor is used and no setter
     * fills them.
     */
    private String blankR;
    private String blankG;
    private String blankB;
    private String enable;

    public DataCalRes() {
    }

    /**
     * Arguments follow the field order id, refSc, refSp, conc, chan, slope, inter, regr, blankR,
     * blankG, blankB, enable; since all twelve are strings, swapping two still compiles, so match
     * positions carefully.
     */
    public DataCalRes(String id, String refSc, String refSp, String conc, String chan, String slope, String inter, String regr, String blankR, String blankG, String blankB, String enable) {
        this.id = id;
        this.refSc = refSc;
        this.refSp = refSp;
        this.conc = conc;
        this.chan = chan;
        this.slope = slope;
        this.inter = inter;
        this.regr = regr;
        this.blankR = blankR;
        this.blankG = blankG;
        this.blankB = blankB;
        this.enable = enable;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRefSc() {
        return refSc;
    }

    public void setRefSc(String refSc) {
        this.refSc = refSc;
    }

    public String getRefSp() {
        return refSp;
    }

    public void setRefSp(String refSp) {
        this.refSp = refSp;
    }

    public String getConc() {
        return conc;
    }

    public void setConc(String conc) {
        this.conc = conc;
    }

    public String getChan() {
        return chan;
    }

    public void setChan(String chan) {
        this.chan = chan;
    }

    public String getSlope() {
        return slope;
    }

    public void setSlope(String slope) {
        this.slope = slope;
    }

    public String getInter() {
        return inter;
    }

    public void setInter(String inter) {
        this.inter = inter;
    }

    public String getRegr() {
        return regr;
    }

    public void setRegr(String regr) {
        this.regr = regr;
    }

    public String getBlankR() {
        return blankR;
    }

    public void setBlankR(String blankR) {
        this.blankR = blankR;
    }

    public String getBlankG() {
        return blankG;
    }

    public void setBlankG(String blankG) {
        this.blankG = blankG;
    }

    public String getBlankB() {
        return blankB;
    }

    public void setBlankB(String blankB) {
        this.blankB = blankB;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
