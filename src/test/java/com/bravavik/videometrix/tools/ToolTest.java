/*
 * Checks three helpers directly. Autoscale must refuse input with a constant row, and
 * ConvertStringToStrArray must pad to a fixed length. ProcessingColor.FromRgb must give the
 * expected colour-space values for pure and grey colours.
 */
package com.bravavik.videometrix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ToolTest {

    @Test(expected = ArithmeticException.class)
    public void autoscaleFailsOnConstantChannel() {
        // MultiFinalPage catches this and asks for mean-center
        Tool.Autoscale(new double[][]{{1, 2, 3}, {5, 5, 5}});
    }

    @Test
    public void mailTableAlwaysHas768Rows() {
        // Three values in, 768 entries out: the rest are empty strings, as the last index shows.
        String[] rows = Tool.ConvertStringToStrArray("12.5", "40.0", "200.25");
        assertEquals(768, rows.length);
        assertEquals("12.5", rows[0]);
        assertEquals("40.0", rows[1]);
        assertEquals("200.25", rows[2]);
        assertEquals("", rows[767]);
    }

    @Test
    public void colourSpacesOfPureAndGreyColours() {
        // r, g, b -> H, S, V, L, I
        double[][] cases = {
                {255, 0, 0, 0, 1, 1, 0.5, 1 / 3.0},
                {0, 255, 0, 120, 1, 1, 0.5, 1 / 3.0},
                {0, 0, 255, 240, 1, 1, 0.5, 1 / 3.0},
                {255, 0, 255, 300, 1, 1, 0.5, 2 / 3.0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {51, 51, 51, 0, 0, 0.2, 0.2, 0.2},
                {255, 255, 255, 0, 0, 1, 1, 1}};
        for (double[] c : cases) {
            ProcessingColor p = ProcessingColor.FromRgb(c[0], c[1], c[2]);
            double[] got = {p.H, p.S, p.V, p.L, p.I};
            for (int k = 0; k < 5; k++) {
                // Black, grey and white have no defined hue; this check requires 0 there, not NaN.
                assertFalse(Double.isNaN(got[k]));
                assertEquals(c[3 + k], got[k], 1e-9);
            }
        }
    }
}
