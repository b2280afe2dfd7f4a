/* Stand-in for CameraX (androidx.camera), which this registry does not serve: the members PhotoLiveViewfinder calls, over camerax.StillCamera. */
package androidx.camera.core;

/** The visible part of the preview: its size. */
public final class ViewPort {
    public final int width, height;

    public ViewPort(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
