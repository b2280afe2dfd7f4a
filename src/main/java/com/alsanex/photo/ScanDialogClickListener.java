/*
 * Forwards a view click to a static handler chosen by code: 0 to 3 go to the scan-adjust dialog's
 * page-mode, retake, black-and-white and reset handlers, and any other code closes the publish
 * activity.
 */
package com.alsanex.photo;

import android.view.View;

/** 按 code 把点击转发到 {@link PhotoScanAdjustDialog} 或 {@link PhotoPublishActivity} 的静态处理方法。 */
public final class ScanDialogClickListener implements View.OnClickListener {
    public final int code;
    /**
     * Must be a PhotoScanAdjustDialog for codes 0 to 3 and a PhotoPublishActivity otherwise; the
     * cast happens at click time.
     */
    public final Object target;
    public ScanDialogClickListener(int code, Object target) {
        this.code = code;
        this.target = target;
    }
    @Override
    public void onClick(View v) {
        switch (code) {
            case 0: PhotoScanAdjustDialog.onPageModeClick((PhotoScanAdjustDialog) target, v);
                    break;
            case 1: PhotoScanAdjustDialog.onRetakeClick((PhotoScanAdjustDialog) target, v);
                    break;
            case 2: PhotoScanAdjustDialog.onBwClick((PhotoScanAdjustDialog) target, v);
                    break;
            case 3: PhotoScanAdjustDialog.onResetClick((PhotoScanAdjustDialog) target, v);
                    break;
            // Every code other than 0 to 3 lands here, so the target must be a
            // PhotoPublishActivity.
            default: PhotoPublishActivity.closeActivity((PhotoPublishActivity) target, v);
                    break;
        }
    }
}
