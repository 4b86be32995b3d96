// Stand-in for OpenCV's Android loader (not in the openpnp jar): initAsync loads the real natives
// of org.openpnp:opencv once and reports SUCCESS to the callback at once.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_4_0 = "3.4.0";

    private static boolean loaded = false;

    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        synchronized (OpenCVLoader.class) {
            if (!loaded) {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            }
        }
        callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        return true;
    }
}
