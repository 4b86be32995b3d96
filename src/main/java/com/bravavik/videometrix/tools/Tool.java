package com.bravavik.videometrix.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

/**
 * Static helpers shared by the pages.
 */
public class Tool {

    // ROI side lengths in pixels; spinners show "N x N" and position 3 (64) is the default.
    public static final String[] roi = {"8", "16", "32", "64", "128", "256"};

    // Date patterns that name each captured frame, picked by the "dt" setting (default 2).
    public static final String[] pattern = {"HH:mm", "HH:mm:ss", "HH:mm:ss.SSS", "dd/MM/yyyy HH:mm:ss"};

    // Sobra da loja (in-app billing); nenhuma chave aqui.
    public static final String KEY = "";

    // Channel order of the 8-character mask.
    private static final String[] CHANNELS = {"R", "G", "B", "H", "S", "V", "L", "I"};

    /** true when a network is connected. */
    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Number of '1' in the channel mask: "11000100" -> 3. */
    public static int SumString(String mask) {
        int n = 0;
        for (char c : mask.toCharArray())
            if (c == '1')
                n++;
        return n;
    }

    public static int[] ConvertToIntArray(String[] values) {
        int[] r = new int[values.length];
        for (int i = 0; i < values.length; i++)
            r[i] = Integer.parseInt(values[i]);
        return r;
    }

    /** Readable list of the mask's channels: "11000100" -> "R, G, V". */
    public static String parseReader(String mask) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mask.length() && i < CHANNELS.length; i++) {
            if (mask.charAt(i) == '1') {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(CHANNELS[i]);
            }
        }
        return sb.toString();
    }

    /** R, G and B values (comma or blank separated) one after the other, padded to 3 x 256 rows. */
    public static String[] ConvertStringToStrArray(String r, String g, String b) {
        String[] out = new String[768];
        java.util.Arrays.fill(out, "");
        int k = 0;
        for (String s : new String[]{r, g, b}) {
            if (s == null)
                continue;
            for (String v : s.trim().split("[,;\\s]+"))
                if (k < out.length)
                    out[k++] = v;
        }
        return out;
    }

    public static double getMin(double[] a) {
        double min = a[0];
        for (double v : a)
            min = Math.min(min, v);
        return min;
    }

    public static double First(double[] a) {
        return a[0];
    }

    public static double Last(double[] a) {
        return a[a.length - 1];
    }

    public static double[] getRow(double[][] m, int row) {
        return m[row].clone();
    }

    /** New matrix without the given row; the input stays as it is. */
    public static double[][] removeRow(double[][] m, int row) {
        double[][] r = new double[m.length - 1][];
        for (int i = 0, k = 0; i < m.length; i++)
            if (i != row)
                r[k++] = m[i].clone();
        return r;
    }

    public static double[] getColumn(double[][] m, int col) {
        double[] r = new double[m.length];
        for (int i = 0; i < m.length; i++)
            r[i] = m[i][col];
        return r;
    }

    public static double Euclidean(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++)
            sum += (a[i] - b[i]) * (a[i] - b[i]);
        return Math.sqrt(sum);
    }

    /** data[channel][frame]: each row minus its mean. */
    public static double[][] MeanCenter(double[][] data) {
        double[][] r = new double[data.length][];
        for (int i = 0; i < data.length; i++) {
            double mean = SumDoubleArray(data[i]) / data[i].length;
            r[i] = new double[data[i].length];
            for (int j = 0; j < data[i].length; j++)
                r[i][j] = data[i][j] - mean;
        }
        return r;
    }

    /** Each row centred and divided by its standard deviation; a constant row throws. */
    public static double[][] Autoscale(double[][] data) {
        double[][] r = MeanCenter(data);
        for (double[] row : r) {
            double ss = 0;
            for (double v : row)
                ss += v * v;
            double sd = Math.sqrt(ss / (row.length - 1));
            if (!(sd > 0))
                throw new ArithmeticException("Constant channel: standard deviation is zero");
            for (int j = 0; j < row.length; j++)
                row[j] /= sd;
        }
        return r;
    }

    /** PCA scores T[i][k] = V[i][k] * s[k]. */
    public static double[][] getScores(double[][] v, double[] s) {
        double[][] t = new double[v.length][s.length];
        for (int i = 0; i < v.length; i++)
            for (int k = 0; k < s.length; k++)
                t[i][k] = v[i][k] * s[k];
        return t;
    }

    public static double SumDoubleArray(double[] a) {
        double sum = 0;
        for (double v : a)
            sum += v;
        return sum;
    }
}
