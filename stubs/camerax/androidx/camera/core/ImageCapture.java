/* Stand-in for CameraX (androidx.camera), which this registry does not serve: the members PhotoLiveViewfinder calls, over camerax.StillCamera. */
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {}

        public void onError(ImageCaptureException exception) {}
    }

    /** Set by the provider while the use case is bound: takes one JPEG. */
    public interface Shutter {
        ImageProxy take() throws ImageCaptureException;
    }

    private int rotation;
    private volatile Shutter shutter;

    private ImageCapture() {}

    /**
     * The rotation is stored but never used, and captures report 0 degrees, unlike CameraX, which
     * applies the target rotation to the captured image.
     */
    public void setTargetRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setShutter(Shutter s) {
        shutter = s;
    }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        Shutter s = shutter;
        executor.execute(() -> {
            if (s == null) {
                callback.onError(new ImageCaptureException("相机未绑定"));
                return;
            }
            try {
                callback.onCaptureSuccess(s.take());
            } catch (ImageCaptureException e) {
                callback.onError(e);
            }
        });
    }

    public static final class Builder {
        public Builder setCaptureMode(int mode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
