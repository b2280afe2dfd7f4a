/*
 * Plays four 60 ms tones spaced 120 ms apart, then pauses 300 ms before releasing it.
 */
package com.alsanex.ui.screens

import android.media.AudioManager
import android.media.ToneGenerator
import kotlinx.coroutines.delay

/**
 * 提示音：响四声短促的拍子，再停一会儿。
 * 播放中出错则静默结束，最后总会释放 ToneGenerator。
 */
private suspend fun playSequenceBeeps() {
    val tg = ToneGenerator(AudioManager.STREAM_MUSIC, 80)
    try {
        repeat(4) {
            tg.startTone(44, 60)
            delay(120)
        }
        delay(300)
    } catch (_: Throwable) {
        // 播放出错就不再继续
    } finally {
        try {
            // Runs even when delay is cancelled, so the generator is freed.
            tg.release()
        } catch (_: Throwable) {
        }
    }
}
