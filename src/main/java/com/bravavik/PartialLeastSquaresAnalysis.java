package com.bravavik;

/**
 * PLS regression of one response (NIPALS, PLS1). X is n points x m channels, Y is n x 1.
 * autoscale true standardises X and Y, false only centres them.
 */
public class PartialLeastSquaresAnalysis {

    private final int m;
    private final double[] meanX, sdX;
    private final double meanY, sdY;
    private final double[][] w, p; // [factor][channel]
    private final double[] q;
    private int computed; // factors actually extracted (fewer when Y is already explained)
    private final double[] propX, propY, cumX, cumY;

    public PartialLeastSquaresAnalysis(double[][] X, double[][] Y, int factors, boolean autoscale) {
        int n = X.length;
        m = X[0].length;
        meanX = new double[m];
        sdX = new double[m];
        double[][] e = new double[n][m];
        double[] f = new double[n];

        // pre-processamento
        double[] y = new double[n];
        for (int i = 0; i < n; i++)
            y[i] = Y[i][0];
        double[] my = scale(y, autoscale);
        meanY = my[0];
        sdY = my[1];
        for (int j = 0; j < m; j++) {
            double[] col = new double[n];
            for (int i = 0; i < n; i++)
                col[i] = X[i][j];
            double[] ms = scale(col, autoscale);
            meanX[j] = ms[0];
            sdX[j] = ms[1];
            for (int i = 0; i < n; i++)
                e[i][j] = (X[i][j] - meanX[j]) / sdX[j];
        }
        for (int i = 0; i < n; i++)
            f[i] = (y[i] - meanY) / sdY;

        double ssX = 0, ssY = 0;
        for (int i = 0; i < n; i++) {
            ssY += f[i] * f[i];
            for (int j = 0; j < m; j++)
                ssX += e[i][j] * e[i][j];
        }

        w = new double[factors][];
        p = new double[factors][];
        q = new double[factors];
        propX = new double[factors];
        propY = new double[factors];
        cumX = new double[factors];
        cumY = new double[factors];

        double tiny = 1e-10 * Math.sqrt(ssX * ssY);
        for (int a = 0; a < factors; a++) {
            // weights w = E'f / |E'f|
            double[] wa = new double[m];
            double norm = 0;
            for (int j = 0; j < m; j++) {
                for (int i = 0; i < n; i++)
                    wa[j] += e[i][j] * f[i];
                norm += wa[j] * wa[j];
            }
            norm = Math.sqrt(norm);
            if (!(norm > tiny))
                break; // nothing left to explain: the remaining factors stay zero
            for (int j = 0; j < m; j++)
                wa[j] /= norm;

            // scores t = E w, loadings p = E't / t't, q = f't / t't
            double[] t = new double[n];
            double tt = 0, ft = 0;
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < m; j++)
                    t[i] += e[i][j] * wa[j];
                tt += t[i] * t[i];
                ft += f[i] * t[i];
            }
            double[] pa = new double[m];
            double pp = 0;
            for (int j = 0; j < m; j++) {
                for (int i = 0; i < n; i++)
                    pa[j] += e[i][j] * t[i];
                pa[j] /= tt;
                pp += pa[j] * pa[j];
            }
            double qa = ft / tt;

            // deflation
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < m; j++)
                    e[i][j] -= t[i] * pa[j];
                f[i] -= qa * t[i];
            }

            w[a] = wa;
            p[a] = pa;
            q[a] = qa;
            propX[a] = tt * pp / ssX;
            propY[a] = qa * qa * tt / ssY;
            computed = a + 1;
        }
        for (int a = 0; a < factors; a++) {
            cumX[a] = propX[a] + (a > 0 ? cumX[a - 1] : 0);
            cumY[a] = propY[a] + (a > 0 ? cumY[a - 1] : 0);
        }
    }

    /** {mean, scale}: scale is the standard deviation when autoscaling (1 for a constant column), else 1. */
    private static double[] scale(double[] v, boolean autoscale) {
        double mean = 0;
        for (double x : v)
            mean += x;
        mean /= v.length;
        double sd = 1;
        if (autoscale && v.length > 1) {
            double ss = 0;
            for (double x : v)
                ss += (x - mean) * (x - mean);
            sd = Math.sqrt(ss / (v.length - 1));
            if (!(sd > 0))
                sd = 1;
        }
        return new double[]{mean, sd};
    }

    public double[] getComponentProportionX() {
        return propX;
    }

    public double[] getCumulativeProportionX() {
        return cumX;
    }

    public double[] getComponentProportionY() {
        return propY;
    }

    public double[] getCumulativeProportionY() {
        return cumY;
    }

    /**
     * The regression on the first factors, in original units. The scaling is the one this
     * analysis was built with (callers pass the same autoscale flag).
     */
    public MultivariateLinearRegression CreateRegression(int factors, boolean autoscale) {
        int k = Math.min(Math.max(factors, 0), computed);
        // B = W (P'W)^-1 q, solved on the k x k system
        double[][] a = new double[k][k + 1];
        for (int r = 0; r < k; r++) {
            for (int c = 0; c < k; c++)
                for (int j = 0; j < m; j++)
                    a[r][c] += p[r][j] * w[c][j];
            a[r][k] = q[r];
        }
        double[] c = solve(a);
        double[][] coef = new double[m][1];
        double intercept = meanY;
        for (int j = 0; j < m; j++) {
            double b = 0;
            for (int r = 0; r < k; r++)
                b += w[r][j] * c[r];
            coef[j][0] = b * sdY / sdX[j];
            intercept -= coef[j][0] * meanX[j];
        }
        return new MultivariateLinearRegression(coef, new double[]{intercept});
    }

    /** Gaussian elimination with partial pivoting on an augmented k x (k+1) matrix. */
    private static double[] solve(double[][] a) {
        int k = a.length;
        for (int col = 0; col < k; col++) {
            int piv = col;
            for (int r = col + 1; r < k; r++)
                if (Math.abs(a[r][col]) > Math.abs(a[piv][col]))
                    piv = r;
            double[] tmp = a[col];
            a[col] = a[piv];
            a[piv] = tmp;
            for (int r = col + 1; r < k; r++) {
                double fct = a[r][col] / a[col][col];
                for (int c = col; c <= k; c++)
                    a[r][c] -= fct * a[col][c];
            }
        }
        double[] x = new double[k];
        for (int r = k - 1; r >= 0; r--) {
            double s = a[r][k];
            for (int c = r + 1; c < k; c++)
                s -= a[r][c] * x[c];
            x[r] = s / a[r][r];
        }
        return x;
    }
}
