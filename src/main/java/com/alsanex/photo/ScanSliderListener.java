/*
 * One object serves as both slider and frame callback: set hands a SeekBar to the dialog as its
 * contrast bar, b passes a frame to the live viewfinder's analysis, and onValue routes a slider
 * change to brightness (code 1) or contrast (any other code).
 */
package com.alsanex.photo;

import android.view.KeyEvent;
import android.widget.SeekBar;

import x.b0_2;
import x.v0_2;

/** 滑块与取景帧回调的统一实现,按 code 分派 onValue。 */
public final class ScanSliderListener
        implements PhotoScanAdjustDialog.SliderOut, PhotoScanAdjustDialog.SliderCb, b0_2.a_2 {
    public final int code;
    /**
     * Holds either a PhotoScanAdjustDialog or a PhotoLiveViewfinder, and each method casts it to
     * the type it needs, so only the methods matching the stored target may be called.
     */
    public final KeyEvent.Callback target;
    public ScanSliderListener(KeyEvent.Callback target, int code) {
        this.code = code;
        this.target = target;
    }
    @Override
    public void set(SeekBar bar) {
        PhotoScanAdjustDialog.setContrastBar((PhotoScanAdjustDialog) target, bar);
    }
    /** 取景帧回调,交给 {@link PhotoLiveViewfinder} 处理。 */
    @Override
    public void b(v0_2 r) {
        PhotoLiveViewfinder.analyzeFrame((PhotoLiveViewfinder) target, r);
    }
    @Override
    public void d() { }
    @Override
    public void onValue(int v, boolean fromUser) {
        // Only code 1 selects brightness; every other value, 0 included, updates contrast.
        switch (code) {
            case 1: PhotoScanAdjustDialog.onBrightnessChanged((PhotoScanAdjustDialog) target, v, fromUser);
                    break;
            default: PhotoScanAdjustDialog.onContrastChanged((PhotoScanAdjustDialog) target, v, fromUser);
                    break;
        }
    }
}
