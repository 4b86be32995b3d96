/*
 * Evaluates a linear model with one column per output: every prediction starts from the intercepts
 * and adds each input times its coefficient, and a batch is predicted row by row through the
 * single-row Compute. CoefficientOfDetermination predicts X that way and scores each output column
 * of Y by one minus the residual over the total sum of squares, optionally adjusted for the number
 * of inputs.
 */
package com.bravavik;

/**
 * Linear model y = x * coefficients + intercepts (one column per output).
 */
public class MultivariateLinearRegression {

    /**
     * coefficients[j][o] links input j to output o, so it needs at least input.length rows, each
     * at least intercepts.length wide.
     */
    private final double[][] coefficients; // [input][output]
    private final double[] intercepts;

    public MultivariateLinearRegression(double[][] coefficients, double[] intercepts) {
        this.coefficients = coefficients;
        this.intercepts = intercepts;
    }

    public double[] Compute(double[] input) {
        // Cloning starts each output at its intercept without changing the stored array.
        double[] y = intercepts.clone();
        for (int o = 0; o < y.length; o++)
            for (int j = 0; j < input.length; j++)
                y[o] += input[j] * coefficients[j][o];
        return y;
    }

    public double[][] Compute(double[][] inputs) {
        double[][] y = new double[inputs.length][];
        for (int i = 0; i < inputs.length; i++)
            y[i] = Compute(inputs[i]);
        return y;
    }

    /** R2 of each output column against Y (adjusted for the number of inputs when asked). */
    public double[] CoefficientOfDetermination(double[][] X, double[][] Y, boolean adjust) {
        double[][] pred = Compute(X);
        int n = Y.length;
        double[] r2 = new double[intercepts.length];
        for (int o = 0; o < r2.length; o++) {
            double mean = 0, sse = 0, sst = 0;
            for (double[] row : Y)
                mean += row[o] / n;
            for (int i = 0; i < n; i++) {
                sse += Math.pow(Y[i][o] - pred[i][o], 2);
                sst += Math.pow(Y[i][o] - mean, 2);
            }
            // A constant Y column makes sst zero, so r2 becomes NaN or negative infinity rather
            // than an exception.
            r2[o] = 1 - sse / sst;
            if (adjust)
                r2[o] = 1 - (1 - r2[o]) * (n - 1) / (n - X[0].length - 1);
        }
        return r2;
    }
}
