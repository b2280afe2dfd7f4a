/* Stand-in for CameraX (androidx.camera), which this registry does not serve: the members PhotoLiveViewfinder calls, over camerax.StillCamera. */
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}
