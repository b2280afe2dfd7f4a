/*
 * Forwards a view click to a static handler chosen by the code given at construction: codes 0 to 3
 * go to the scan-adjust dialog's OK, row-mode, compare and auto-detect handlers, and any other
 * code goes to the publish activity's publish handler.
 */
package com.alsanex.photo;

import android.view.View;

/** 按 code 把点击转发到 {@link PhotoScanAdjustDialog} 或 {@link PhotoPublishActivity} 的静态处理方法。 */
public final class ActionClickListener implements View.OnClickListener {
    public final int code;
    /**
     * For codes 0 to 3 the target must be a PhotoScanAdjustDialog, and for other codes a
     * PhotoPublishActivity; a mismatched type throws ClassCastException when the click arrives,
     * not at construction.
     */
    public final Object target;
    public ActionClickListener(int code, Object target) {
        this.code = code;
        this.target = target;
    }
    @Override
    public void onClick(View v) {
        switch (code) {
            case 0: PhotoScanAdjustDialog.onOkClick((PhotoScanAdjustDialog) target, v);
                    break;
            case 1: PhotoScanAdjustDialog.onRowModeClick((PhotoScanAdjustDialog) target, v);
                    break;
            case 2: PhotoScanAdjustDialog.onCompareClick((PhotoScanAdjustDialog) target, v);
                    break;
            case 3: PhotoScanAdjustDialog.onAutoDetectClick((PhotoScanAdjustDialog) target, v);
                    break;
            default: PhotoPublishActivity.onPublishClick((PhotoPublishActivity) target, v);
                    break;
        }
    }
}
