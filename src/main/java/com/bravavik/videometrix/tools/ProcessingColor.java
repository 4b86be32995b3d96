package com.bravavik.videometrix.tools;

/**
 * Colour spaces derived from a mean R, G, B (0..255). Fixed scales (slopes of them are stored):
 * H hue in degrees 0..360; S (HSV saturation), V (HSV value), L (HSL lightness) and
 * I (HSI intensity) in 0..1. Black and grey give hue and saturation 0.
 */
public class ProcessingColor {

    public double H, S, V, L, I;

    public static ProcessingColor FromRgb(double r, double g, double b) {
        ProcessingColor c = new ProcessingColor();
        r /= 255.0;
        g /= 255.0;
        b /= 255.0;
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double delta = max - min;

        if (delta > 0) {
            double h;
            if (max == r)
                h = (g - b) / delta;
            else if (max == g)
                h = (b - r) / delta + 2;
            else
                h = (r - g) / delta + 4;
            c.H = (h * 60 + 360) % 360;
        }
        c.S = max > 0 ? delta / max : 0;
        c.V = max;
        c.L = (max + min) / 2;
        c.I = (r + g + b) / 3;
        return c;
    }
}
