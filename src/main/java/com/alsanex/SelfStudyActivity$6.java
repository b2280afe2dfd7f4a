/*
 * Bridges note taps on the score page in a WebView to the activity's practice state. onNoteTap is
 * the method exposed to page script, and it posts a SelfStudyTask to val$uiHandler. The posted
 * step ends in applyNoteTap, so views and shared state change on the handler's thread. The
 * one-element arrays and the sets are held by reference. Writes to slot [0] here, such as the
 * running flag, the realtime flag and the target indices, are therefore seen by every other
 * holder, and the same references are passed on to y1. applyNoteTap picks one of three reactions,
 * depending on whether practice is running and in which mode.
 */
package com.alsanex;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Set;

class SelfStudyActivity$6 {
    final SelfStudyActivity this$0;
    final Handler val$uiHandler;
    final List val$noteList;
    final boolean[] val$isRunning;
    final boolean[] val$isRealtime;
    final Button val$btnModeRealtime;
    final Button val$btnModeSingle;
    final int[] val$hoverTargetIdx;
    final TextView[] val$tvStatusRef;
    final Set val$perfectedSet;
    final WebView val$web;
    final int[] val$currentTargetIdx;
    final int[] val$realtimeCursor;
    final long[] val$noteWindowStart;
    final Set val$problemSet;
    final boolean[] val$recentMatches;
    final int[] val$matchWindowIdx;
    final SelfStudyActivity.PitchGaugeView[] val$pitchGaugeRef;
    final Button[] val$btnStartRef;
    final Button[] val$btnStopRef;
    final float val$density;

    public SelfStudyActivity$6(SelfStudyActivity activity, Handler uiHandler, List noteList, boolean[] isRunning, boolean[] isRealtime, Button btnModeRealtime, Button btnModeSingle, int[] hoverTargetIdx, TextView[] tvStatusRef, Set perfectedSet, WebView web, int[] currentTargetIdx, int[] realtimeCursor, long[] noteWindowStart, Set problemSet, boolean[] recentMatches, int[] matchWindowIdx, SelfStudyActivity.PitchGaugeView[] pitchGaugeRef, Button[] btnStartRef, Button[] btnStopRef, float density) {
        this.this$0 = activity;
        this.val$uiHandler = uiHandler;
        this.val$noteList = noteList;
        this.val$isRunning = isRunning;
        this.val$isRealtime = isRealtime;
        this.val$btnModeRealtime = btnModeRealtime;
        this.val$btnModeSingle = btnModeSingle;
        this.val$hoverTargetIdx = hoverTargetIdx;
        this.val$tvStatusRef = tvStatusRef;
        this.val$perfectedSet = perfectedSet;
        this.val$web = web;
        this.val$currentTargetIdx = currentTargetIdx;
        this.val$realtimeCursor = realtimeCursor;
        this.val$noteWindowStart = noteWindowStart;
        this.val$problemSet = problemSet;
        this.val$recentMatches = recentMatches;
        this.val$matchWindowIdx = matchWindowIdx;
        this.val$pitchGaugeRef = pitchGaugeRef;
        this.val$btnStartRef = btnStartRef;
        this.val$btnStopRef = btnStopRef;
        this.val$density = density;
    }

    /**
     * Indices that are negative or at least noteList.size() are ignored without any feedback.
     */
    private void applyNoteTap(int noteIndex) {
        if (noteIndex >= 0 && noteIndex < this.val$noteList.size()) {
            if (!this.val$isRunning[0]) {
                // Not running yet: switch to single-note mode and start practice on the tapped note
                this.val$isRealtime[0] = false;
                SelfStudyActivity.z1(this.this$0, this.val$btnModeRealtime, this.val$btnModeSingle);
                this.val$hoverTargetIdx[0] = noteIndex;
                TextView status = this.val$tvStatusRef[0];
                if (status != null) {
                    // perfectedSet.contains boxes noteIndex to an Integer, so the 已掌握 suffix shows
                    // only when the set holds Integer indices.
                    status.setText(new StringBuilder("🎵 目标: ")
                            .append(SelfStudyActivity.p1(this.this$0, this.val$noteList, noteIndex))
                            .append(this.val$perfectedSet.contains(noteIndex) ? " (已掌握,可复练)" : "")
                            .append(" — 演奏吧").toString());
                }
                // The two writes above happen before this call, so y1 receives isRealtime already
                // false and hoverTargetIdx already set to the tapped note.
                SelfStudyActivity.y1(this.this$0, this.val$web, this.val$noteList, this.val$perfectedSet,
                        this.val$isRunning, this.val$isRealtime, this.val$currentTargetIdx, this.val$realtimeCursor,
                        this.val$hoverTargetIdx, this.val$noteWindowStart, this.val$problemSet, this.val$uiHandler,
                        this.val$recentMatches, this.val$matchWindowIdx, this.val$btnModeRealtime,
                        this.val$btnModeSingle, this.val$tvStatusRef, this.val$pitchGaugeRef, this.val$btnStartRef,
                        this.val$btnStopRef, this.val$density);
                // Afterwards the start button is relabelled 停止 and recoloured. A null slot means
                // there is no button to update.
                Button btnStart = this.val$btnStartRef[0];
                if (btnStart != null) {
                    btnStart.setText("⏹ 停止");
                    this.val$btnStartRef[0].setBackgroundTintList(ColorStateList.valueOf(-48060));
                }
            } else if (!this.val$isRealtime[0]) {
                this.val$hoverTargetIdx[0] = noteIndex;
                this.val$currentTargetIdx[0] = noteIndex;
                TextView status = this.val$tvStatusRef[0];
                if (status != null) {
                    status.setText("🎵 目标: " + SelfStudyActivity.p1(this.this$0, this.val$noteList, noteIndex)
                            + " — 演奏吧");
                }
                // setViewport gets the WebView height and two pixel sizes scaled by density, which
                // are 112 and 240 at density 2.0. focusNote then gets the tapped index. The null
                // callback discards the script result.
                this.val$web.evaluateJavascript("setViewport(" + this.val$web.getHeight() + ","
                        + (int) (56.0F * this.val$density) + "," + (int) (120.0F * this.val$density)
                        + ");focusNote(" + noteIndex + ");", null);
            } else {
                // During realtime practice a tap changes nothing and only shows a short toast
                // (duration 0 is Toast.LENGTH_SHORT).
                Toast.makeText(this.this$0, "实时演奏中，点击停止后再点音精练", 0).show();
            }
        }
    }

    /**
     * Page script reaches this method through the WebView's JavaScript bridge, so it only posts.
     * Range checks happen later in applyNoteTap.
     */
    @JavascriptInterface
    public void onNoteTap(final int noteIndex) {
        this.val$uiHandler.post(new SelfStudyTask(this, noteIndex, this.val$noteList, this.val$isRunning, this.val$isRealtime,
                this.val$btnModeRealtime, this.val$btnModeSingle, this.val$hoverTargetIdx, this.val$tvStatusRef,
                this.val$perfectedSet, this.val$web, this.val$currentTargetIdx, this.val$realtimeCursor, this.val$noteWindowStart,
                this.val$problemSet, this.val$uiHandler, this.val$recentMatches, this.val$matchWindowIdx, this.val$pitchGaugeRef,
                this.val$btnStartRef, this.val$btnStopRef, this.val$density));
    }

    /** The posted step of onNoteTap (SelfStudyTask): the other values are this bridge's own. */
    static void lambda$onStart$0(SelfStudyActivity$6 owner, int noteIndex, List notes, boolean[] running, boolean[] realtime,
            Button btnRealtime, Button btnSingle, int[] hover, TextView[] status, Set perfected, WebView web, int[] current,
            int[] cursor, long[] windowStart, Set problems, Handler handler, boolean[] recent, int[] matchIdx,
            SelfStudyActivity.PitchGaugeView[] gauge, Button[] btnStart, Button[] btnStop, float density) {
        owner.applyNoteTap(noteIndex);
    }

}
