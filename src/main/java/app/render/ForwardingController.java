/*
 * Passes every SessionController call unchanged to the wrapped delegate and adds no state or
 * behaviour of its own. All methods except submitRequests are final, so a subclass can change only
 * that one.
 */
package app.render;

import android.graphics.Rect;

import java.util.List;

public class ForwardingController implements SessionController {

    /**
     * Set once by the constructor and never checked for null; a null delegate fails with
     * NullPointerException at the first forwarded call.
     */
    public final SessionController delegate;

    public ForwardingController(SessionController delegate) {
        this.delegate = delegate;
    }

    @Override
    public final SessionInfo getCurrentInfo() {
        return delegate.getCurrentInfo();
    }

    @Override
    public j6.a_2<List<Void>> submitRequests(
            List<PanelRefreshTask> cameraRequests, int i, int i1) {
        return delegate.submitRequests(cameraRequests, i, i1);
    }

    @Override
    public final void applyConfig(CaptureRequest.Callback camera2Config) {
        delegate.applyConfig(camera2Config);
    }

    @Override
    public final void setSessionConfig(SessionInfo sessionConfig) {
        delegate.setSessionConfig(sessionConfig);
    }

    @Override
    public final void setFormat(int value) {
        delegate.setFormat(value);
    }

    @Override
    public final Rect getViewport() {
        return delegate.getViewport();
    }

    @Override
    public final void release() {
        delegate.release();
    }
}
