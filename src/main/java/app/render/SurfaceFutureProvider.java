/*
 * Supplies its surface as whatever d0.f_2.c returns for null, creating no Surface itself.
 */
package app.render;

import android.view.Surface;

public final class SurfaceFutureProvider extends SurfaceProvider {

    @Override
    public final j6.a_2<Surface> getSurface() {
        return d0.f_2.c(null);
    }
}
