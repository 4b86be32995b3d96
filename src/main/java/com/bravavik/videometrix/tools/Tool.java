package com.bravavik.videometrix.tools;

/**
 * Static helpers shared by the pages.
 */
public class Tool {

    // ROI side lengths in pixels; spinners show "N x N" and position 3 (64) is the default.
    public static final String[] roi = {"8", "16", "32", "64", "128", "256"};

    // Date patterns that name each captured frame, picked by the "dt" setting (default 2).
    public static final String[] pattern = {"HH:mm", "HH:mm:ss", "HH:mm:ss.SSS", "dd/MM/yyyy HH:mm:ss"};
}
