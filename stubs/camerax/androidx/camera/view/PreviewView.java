/* Stand-in for CameraX (androidx.camera), which this registry does not serve: the members PhotoLiveViewfinder calls, over camerax.StillCamera. */
package androidx.camera.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;
import androidx.camera.core.ViewPort;

/** Shows what the camera sees (the still image) in an ImageView. */
public class PreviewView extends FrameLayout {

    public enum ScaleType { FILL_CENTER, FIT_CENTER }

    private final ImageView image;

    public PreviewView(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScaleType(ScaleType type) {
        image.setScaleType(type == ScaleType.FILL_CENTER ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return frame -> image.setImageBitmap(frame);
    }

    public ViewPort getViewPort() {
        return getWidth() > 0 && getHeight() > 0 ? new ViewPort(getWidth(), getHeight()) : null;
    }
}
