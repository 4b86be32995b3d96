// Stand-in for OpenCV's Android loader (not in the openpnp jar): the callback that initAsync
// reports to.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
