// Stand-in for the camera view of the OpenCV-style camera SDK the app was built with (not served here), shaped
// like OpenCV's JavaCameraView. There is no camera on this host: while enabled and shown (a preview surface
// exists only then) it serves, as a back camera would, frames read from the picture file named by the system
// property "camera.image", one every 100 ms on the main looper (Robolectric: idle the main looper's clock to let
// frames through). The picture is the scene as the user holds the phone (upright); the camera sensor is mounted
// a quarter turn off, so frames are handed out turned a quarter turn counter-clockwise, as ScanActivity expects
// (it turns them back).
// No picture (property unset or unreadable): no frames. No exposure control (maximum compensation 0).
package com.belvatix.medical.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class AlvorioCameraView extends AlvorioCameraBridgeViewBase {
    public static final String IMAGE_PROPERTY = "camera.image";
    private static final long FRAME_MS = 100;

    private final Mat rgba = new Mat();
    private final Mat gray = new Mat();
    private boolean started;
    private int exposureCompensation;
    private final Runnable nextFrame = this::deliverFrame;

    private final AlvorioCameraViewFrame frame = new AlvorioCameraViewFrame() {
        public Mat rgba() {
            return rgba;
        }

        public Mat gray() {
            Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
            return gray;
        }
    };

    public AlvorioCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void connectCamera() {
        post(this::startPreview);
    }

    private void startPreview() {
        String path = System.getProperty(IMAGE_PROPERTY);
        Mat bgr = path == null ? new Mat() : Imgcodecs.imread(path);
        if (!enabled || started || !isShown() || bgr.empty()) {
            return;
        }
        Imgproc.cvtColor(bgr, bgr, Imgproc.COLOR_BGR2RGBA);
        Core.rotate(bgr, rgba, Core.ROTATE_90_COUNTERCLOCKWISE);
        started = true;
        if (listener != null) {
            listener.onCameraViewStarted(rgba.cols(), rgba.rows());
        }
        postDelayed(nextFrame, FRAME_MS);
    }

    /** Serves the next frame now (the camera's own pace is one per 100 ms while enabled). */
    public void deliverFrame() {
        removeCallbacks(nextFrame);
        if (!started) {
            return;
        }
        deliverAndDraw(frame);
        if (started) {
            postDelayed(nextFrame, FRAME_MS);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (enabled) {
            if (isShown()) {
                connectCamera();
            } else {
                disconnectCamera();
            }
        }
    }

    @Override
    protected void disconnectCamera() {
        removeCallbacks(nextFrame);
        if (started) {
            started = false;
            if (listener != null) {
                listener.onCameraViewStopped();
            }
        }
    }

    public void releaseCamera() {
        disableView();
    }

    public int getMaxExposureCompensation() {
        return 0;
    }

    public void setExposureCompensation(int value) {
        exposureCompensation = value;
    }
}
