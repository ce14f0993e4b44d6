// Stand-in for the camera bridge of the OpenCV-style camera SDK the app was built with (not served here), shaped
// like OpenCV's CameraBridgeViewBase: a View that, while enabled, hands camera frames to its listener and draws
// the Mat the listener returns. Frames come from the subclass (AlvorioCameraView).
package com.belvatix.medical.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.alvorio.core.Utils;

import org.opencv.core.Mat;

public abstract class AlvorioCameraBridgeViewBase extends View {

    public interface AlvorioCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(AlvorioCameraViewFrame inputFrame);
    }

    public interface AlvorioCameraViewFrame {
        /** The frame, 8UC4 RGBA. */
        Mat rgba();

        /** The frame, 8UC1. */
        Mat gray();
    }

    protected AlvorioCameraViewListener2 listener;
    protected int cameraIndex = -1;
    protected boolean enabled;
    private Bitmap shown;

    public AlvorioCameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlvorioCameraViewListener(AlvorioCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void setCameraIndex(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }

    public void enableView() {
        if (!enabled) {
            enabled = true;
            connectCamera();
        }
    }

    public void disableView() {
        if (enabled) {
            enabled = false;
            disconnectCamera();
        }
    }

    protected abstract void connectCamera();

    protected abstract void disconnectCamera();

    /** Passes one frame to the listener and shows what it returns. */
    protected void deliverAndDraw(AlvorioCameraViewFrame frame) {
        Mat out = listener == null ? frame.rgba() : listener.onCameraFrame(frame);
        if (out != null && !out.empty()) {
            if (shown == null || shown.getWidth() != out.cols() || shown.getHeight() != out.rows()) {
                shown = Bitmap.createBitmap(out.cols(), out.rows(), Bitmap.Config.ARGB_8888);
            }
            Utils.matToBitmap(out, shown);
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown != null) {
            canvas.drawBitmap(shown, 0, 0, null);
        }
    }
}
