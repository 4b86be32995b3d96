// Stand-in for OpenCV's Android loader (not in the openpnp jar): the base callback the capture
// pages subclass. Only SUCCESS is ever reported, so the base handling does nothing.
package org.opencv.android;

import android.content.Context;

public class BaseLoaderCallback implements LoaderCallbackInterface {
    public BaseLoaderCallback(Context context) {
    }

    @Override
    public void onManagerConnected(int status) {
    }
}
