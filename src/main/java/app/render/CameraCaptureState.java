/*
 * Exposes one capture's CaptureResult, timestamp, sequence id, output config and related state
 * objects, and accepts a b0.i_2.a_2 listener.
 */
package app.render;

import android.hardware.camera2.CaptureResult;

public interface CameraCaptureState {

    void addCallback(b0.i_2.a_2 listener);

    OutputConfig getOutputConfig();

    long getTimestamp();

    CaptureResult getCaptureResult();

    SimpleServiceTask getMetering();

    StringUtils getAeState();

    PlanAudioTask getAwbState();

    int getSequenceId();
}
