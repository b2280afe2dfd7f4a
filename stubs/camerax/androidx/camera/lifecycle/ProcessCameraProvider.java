/* Stand-in for CameraX (androidx.camera), which this registry does not serve: the members PhotoLiveViewfinder calls, over camerax.StillCamera. */
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camerax.StillCamera;

/** Binds use cases to the still camera: the preview shows it, analysis gets a frame every 200 ms, capture takes it. */
public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<UseCase> bound = new ArrayList<>();
    private Thread frames;

    private ProcessCameraProvider() {}

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return CallbackToFutureAdapter.getFuture(c -> {
            if (StillCamera.present()) c.set(INSTANCE);
            else c.setException(new IllegalStateException("没有可用的相机"));
            return "ProcessCameraProvider";
        });
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        // The group's viewport is dropped here, so no crop is applied, unlike CameraX, which fits
        // the use cases' outputs to it.
        return bindToLifecycle(owner, selector, group.getUseCases().toArray(new UseCase[0]));
    }

    /**
     * The owner and selector are ignored, so use cases stay bound until unbindAll whatever the
     * lifecycle state, unlike CameraX, which starts and stops them with the owner's lifecycle.
     */
    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
        for (UseCase u : useCases) {
            if (u instanceof Preview && ((Preview) u).getSurfaceProvider() != null) {
                Preview.SurfaceProvider p = ((Preview) u).getSurfaceProvider();
                main.post(() -> p.show(StillCamera.frame()));
            } else if (u instanceof ImageCapture) {
                ((ImageCapture) u).setShutter(() -> {
                    ImageProxy jpeg = StillCamera.jpeg();
                    if (jpeg == null) throw new ImageCaptureException("相机没有画面");
                    return jpeg;
                });
            } else if (u instanceof ImageAnalysis) {
                startFrames((ImageAnalysis) u);
            }
        }
        return new Camera() {};
    }

    private void startFrames(ImageAnalysis analysis) {
        Thread t = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted() && StillCamera.present()) {
                ImageProxy f = StillCamera.lumaFrame(analysis.getTargetResolution().getWidth(), analysis.getTargetResolution().getHeight());
                if (f != null) analysis.deliver(f);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "StillCameraFrames");
        frames = t;
        t.start();
    }

    public synchronized void unbindAll() {
        for (UseCase u : bound) if (u instanceof ImageCapture) ((ImageCapture) u).setShutter(null);
        bound.clear();
        if (frames != null) frames.interrupt();
        frames = null;
    }
}
