package com.bravavik;

/**
 * Matrix helpers of the PLS pages.
 */
public class Tools {

    /** A new array, rows and columns swapped. */
    public static double[][] Transpose(double[][] m) {
        double[][] t = new double[m[0].length][m.length];
        for (int i = 0; i < m.length; i++)
            for (int j = 0; j < m[i].length; j++)
                t[j][i] = m[i][j];
        return t;
    }
}
