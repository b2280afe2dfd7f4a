/* Stand-in for CameraX (androidx.camera), which this registry does not serve: the members PhotoLiveViewfinder calls, over camerax.StillCamera. */
package androidx.camera.core;

public final class Preview extends UseCase {
    /** Where the frames are shown; the stand-in shows the still image in it. */
    public interface SurfaceProvider {
        void show(android.graphics.Bitmap frame);
    }

    SurfaceProvider surfaceProvider;

    private Preview() {}

    public void setSurfaceProvider(SurfaceProvider p) {
        surfaceProvider = p;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
