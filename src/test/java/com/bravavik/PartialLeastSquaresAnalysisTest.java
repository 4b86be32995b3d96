/*
 * Checks the PLS fit on six points lying exactly on a plane in three channels. With three factors,
 * both with and without autoscaling, the regression must reproduce every response and reach a
 * coefficient of determination of 1. It must also report per-factor proportions whose running sums
 * match the cumulative ones and end at 1. With zero factors there are no proportions and the model
 * gives the mean response.
 */
package com.bravavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PartialLeastSquaresAnalysisTest {

    // 6 points x 3 channels, y = 2*x0 - 3*x1 + 0.5*x2 + 10
    private static final double[][] X = {
            {10, 200, 3}, {20, 180, 9}, {35, 150, 4}, {40, 120, 12}, {55, 90, 6}, {70, 60, 1}};

    private static double[][] y() {
        double[][] y = new double[X.length][1];
        // Row 0, for example, gives 2*10 - 3*200 + 0.5*3 + 10 = -568.5.
        for (int i = 0; i < X.length; i++)
            y[i][0] = 2 * X[i][0] - 3 * X[i][1] + 0.5 * X[i][2] + 10;
        return y;
    }

    @Test
    public void exactLinearDataIsReproducedAndProportionsAddUp() {
        double[][] y = y();
        for (boolean autoscale : new boolean[]{true, false}) {
            PartialLeastSquaresAnalysis pls = new PartialLeastSquaresAnalysis(X, y, 3, autoscale);
            MultivariateLinearRegression mlr = pls.CreateRegression(3, autoscale);
            double[][] predicted = mlr.Compute(X);
            for (int i = 0; i < X.length; i++) {
                assertEquals(y[i][0], predicted[i][0], 1e-6);
                // The single-row Compute overload must agree with the matrix one.
                assertEquals(y[i][0], mlr.Compute(X[i])[0], 1e-6);
            }
            assertEquals(1.0, mlr.CoefficientOfDetermination(X, y, false)[0], 1e-9);

            double[] pX = pls.getComponentProportionX(), pY = pls.getComponentProportionY();
            double[] cX = pls.getCumulativeProportionX(), cY = pls.getCumulativeProportionY();
            assertEquals(3, pX.length);
            double sX = 0, sY = 0;
            for (int a = 0; a < 3; a++) {
                sX += pX[a];
                sY += pY[a];
                assertEquals(sX, cX[a], 1e-12);
                assertEquals(sY, cY[a], 1e-12);
            }
            assertEquals(1.0, cX[2], 1e-9); // 3 factors span the whole X
            assertEquals(1.0, cY[2], 1e-9);
            // fewer factors explain less, never more than all
            assertTrue(cY[0] < 1.0 && cY[0] > 0);
            // One factor on the same data must leave part of the response unexplained.
            assertTrue(pls.CreateRegression(1, autoscale).CoefficientOfDetermination(X, y, false)[0] < 1.0);
        }
    }

    @Test
    public void zeroFactorsPredictTheMean() {
        double[][] y = y();
        PartialLeastSquaresAnalysis pls = new PartialLeastSquaresAnalysis(X, y, 0, true);
        assertEquals(0, pls.getComponentProportionX().length);
        assertEquals(0, pls.getCumulativeProportionY().length);
        double mean = 0;
        for (double[] r : y)
            mean += r[0] / y.length;
        // The six responses sum to -1862.5, so the expected prediction is about -310.417 whichever
        // row is given.
        assertEquals(mean, pls.CreateRegression(0, true).Compute(X[2])[0], 1e-9);
    }
}
