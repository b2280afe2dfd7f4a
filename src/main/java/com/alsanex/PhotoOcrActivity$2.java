package com.alsanex;

import android.graphics.Bitmap;

import com.alsanex.photo.PhotoLiveViewfinder;

/** Capture callbacks from the live viewfinder, handled on the UI thread. */
class PhotoOcrActivity$2 implements PhotoLiveViewfinder.CaptureCb {
    /**
     * Activity whose views these callbacks update.
     */
    final PhotoOcrActivity this$0;

    @Override // com.alsanex.photo.PhotoLiveViewfinder.CaptureCb
    public void onError(final String msg) {
        // The callback may arrive on another thread, so the view update is posted to the UI
        // thread.
        this.this$0.runOnUiThread(new Runnable() {
            public void run() {
                PhotoOcrActivity.access$getStatusView$p(PhotoOcrActivity$2.this.this$0).setText("⚠️ 抓拍失败：" + msg + "（可改用「🖼 从相册选图」）");
            }
        });
    }

    @Override // com.alsanex.photo.PhotoLiveViewfinder.CaptureCb
    public void onJpeg(final android.graphics.Bitmap bitmap) {
        // Once the activity is closing, the capture is dropped without touching its views.
        if (this.this$0.isFinishing()) {
            return;
        }
        this.this$0.runOnUiThread(new Runnable() {
            public void run() {
                // A null bitmap means the capture failed, so there is no scan step.
                if (bitmap == null) {
                    PhotoOcrActivity.access$getStatusView$p(PhotoOcrActivity$2.this.this$0).setText("⚠️ 抓拍失败，请重试");
                    return;
                }
                // The note is "" when there is no viewfinder, else "<viewport state> · <last
                // crop>". It is stored before the log line below reads it back.
                PhotoOcrActivity.access$setLiveCaptureNote$p(PhotoOcrActivity$2.this.this$0, PhotoOcrActivity.access$getViewfinder$p(PhotoOcrActivity$2.this.this$0) == null ? "" : PhotoOcrActivity.access$getViewfinder$p(PhotoOcrActivity$2.this.this$0).getViewPortStateText() + " · " + PhotoOcrActivity.access$getViewfinder$p(PhotoOcrActivity$2.this.this$0).getLastCropText());
                PhotoOcrActivity.access$resetUserMeter(PhotoOcrActivity$2.this.this$0);
                // Adds the bitmap size, e.g. "… · 抓拍位图 1080×1440".
                RunLog.get().chain("D", "拍照识谱-取景一致", PhotoOcrActivity.access$getLiveCaptureNote$p(PhotoOcrActivity$2.this.this$0) + " · 抓拍位图 " + bitmap.getWidth() + "×" + bitmap.getHeight());
                PhotoOcrActivity.access$showScanAdjust(PhotoOcrActivity$2.this.this$0, bitmap);
            }
        });
    }

    public PhotoOcrActivity$2(PhotoOcrActivity this$0) {
        this.this$0 = this$0;
    }
}
