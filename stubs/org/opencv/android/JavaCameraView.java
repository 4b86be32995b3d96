// Stand-in for OpenCV's Android camera view (not in the openpnp jar): the concrete class the
// layouts name; everything is in CameraBridgeViewBase.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

public class JavaCameraView extends CameraBridgeViewBase {
    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
