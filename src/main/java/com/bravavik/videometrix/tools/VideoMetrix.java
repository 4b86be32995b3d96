/*
 * Holds analysis state as plain fields on the process-wide Application object. One screen can
 * store results and a later screen can read them without passing them through intents. Values last
 * only as long as the process. invalidate nulls every result field but leaves samp untouched.
 */
package com.bravavik.videometrix.tools;

import android.app.Application;

/**
 * The app's Application: carries state between screens (the chosen sample and the last
 * PCA and PLS results that the plot pages draw).
 */
public class VideoMetrix extends Application {

    /**
     * The chosen sample; invalidate does not clear it.
     */
    private String samp;
    private double[][] conc, pls, plsY, concY;
    private String[] corInfo, domain, nome;
    private double[] rSquared, var;
    /**
     * Setters keep the caller's array reference, not a copy, so a later change to that array is
     * seen by every screen that reads it.
     */
    private double[][] u, vt;

    /** Clears the analysis results when a final page is left. */
    public void invalidate() {
        // Chained assignment sets all six matrices to null, so getters return null until a page
        // stores new results.
        conc = pls = plsY = concY = u = vt = null;
        corInfo = domain = nome = null;
        rSquared = var = null;
    }

    public String getSamp() {
        return samp;
    }

    public void setSamp(String samp) {
        this.samp = samp;
    }

    public double[][] getConc() {
        return conc;
    }

    public void setConc(double[][] conc) {
        this.conc = conc;
    }

    public double[][] getPls() {
        return pls;
    }

    public void setPls(double[][] pls) {
        this.pls = pls;
    }

    public double[][] getPlsY() {
        return plsY;
    }

    public void setPlsY(double[][] plsY) {
        this.plsY = plsY;
    }

    public void setConcY(double[][] concY) {
        this.concY = concY;
    }

    public String[] getCorInfo() {
        return corInfo;
    }

    public void setCorInfo(String[] corInfo) {
        this.corInfo = corInfo;
    }

    public String[] getDomain() {
        return domain;
    }

    public void setDomain(String[] domain) {
        this.domain = domain;
    }

    public String[] getNome() {
        return nome;
    }

    public void setNome(String[] nome) {
        this.nome = nome;
    }

    public void setRSquared(double[] rSquared) {
        this.rSquared = rSquared;
    }

    public double[] getVar() {
        return var;
    }

    public void setVar(double[] var) {
        this.var = var;
    }

    public double[][] getU() {
        return u;
    }

    public void setU(double[][] u) {
        this.u = u;
    }

    public double[][] getVt() {
        return vt;
    }

    public void setVt(double[][] vt) {
        this.vt = vt;
    }
}
