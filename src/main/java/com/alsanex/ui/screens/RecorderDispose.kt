/*
 * On disposal, stops the recorder only if isRecording is true. Any Exception thrown while stopping
 * is caught inside dispose.
 */
package com.alsanex.ui.screens

import com.alsanex.audio.AudioRecorder

private class RecorderDispose(private val rec: AudioRecorder) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() { try { if (rec.isRecording) rec.stopRecording() } catch (e: Exception) {} }
}
