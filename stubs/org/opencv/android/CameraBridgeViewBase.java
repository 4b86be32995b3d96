// Stand-in for OpenCV's Android camera view (not in the openpnp jar): a plain View with no
// camera. enableView() reports a 640x480 camera as started; frames are handed in from outside
// through deliverFrame(Mat), which is how a run or a test plays the camera.
package org.opencv.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends View {

    public interface CvCameraViewFrame {
        Mat rgba();
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    private CvCameraViewListener2 listener;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void enableView() {
        if (listener != null) {
            listener.onCameraViewStarted(640, 480);
        }
    }

    public void disableView() {
        if (listener != null) {
            listener.onCameraViewStopped();
        }
    }

    /** Hands one RGBA frame to the listener and returns the frame it gives back. */
    public Mat deliverFrame(final Mat rgba) {
        if (listener == null) {
            return rgba;
        }
        return listener.onCameraFrame(new CvCameraViewFrame() {
            @Override
            public Mat rgba() {
                return rgba;
            }
        });
    }
}
