/*
 * Declares start, stop, reset, flush and release operations, plus queries for current state, state
 * slot, request, pending count and supported modes.
 */
package app.render;

import java.util.Set;

public interface CameraStateHost {

    int getCurrentState();

    void releaseHost();

    CaptureRequest getRequest();

    void reset();

    int getPendingCount();

    Set<Integer> getSupportedModes();

    void start();

    void stop();

    int getCurrentStateSlot();

    void flush();
}
