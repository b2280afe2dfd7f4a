/*
 * Scores a sung pitch during practice by shifting each detected pitch by the current transpose and
 * comparing it with the target, then writing the live note, cents, confidence and hold states. The
 * hold state is the start time of an in-tune streak, and 0 means no streak. A streak lasts only
 * across consecutive in-tune calls, so a wrong note, a low confidence or a reading beyond ±10
 * cents restarts it. Calls made while practicing is false change nothing.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * 练习中每次收到音高：
 * - 置信度不足 → 清空实时显示并重置计时
 * - 音不对 → 显示听到的音名并重置计时
 * - 音对且音分在 ±10 内持续 1200ms → 记一题答对、加 2 分、推进题号并重置
 */
class PitchScoreCoroutine(
    private val `$ctx`: Context,
    private val `$practicing`: MutableState<Boolean>,
    private val `$pcTarget`: State<Int>,
    private val `$pcTranspose`: State<Int?>,
    private val `$pcLiveCents`: MutableState<Double?>,
    private val `$pcLiveConf`: MutableState<Double>,
    private val `$pcLiveNote`: MutableState<String>,
    private val `$pcHoldMs`: MutableState<Long>,
    private val `$correctCount`: MutableIntState,
    private val `$answeredCount`: MutableIntState,
    private val `$userScore`: MutableIntState,
    private val `$feedback`: MutableState<String>,
    private val `$questionNumber`: MutableIntState,
) : suspend (Int, String, Double, Double) -> Unit {
    override suspend operator fun invoke(midiNum: Int, noteName: String, cents: Double, confidence: Double) {
        if (!`$practicing`.value) return
        val target = `$pcTarget`.value
        val transposeNow = `$pcTranspose`.value
        // Subtracting the transpose maps the heard pitch back to the written note; for example,
        // midi 62 with transpose 2 is compared as 60, and a null transpose leaves it unchanged.
        val displayMidi = if (transposeNow != null) (midiNum - transposeNow) else midiNum
        // A confidence of exactly 0.5 still counts as too low.
        if (confidence <= 0.5) {
            `$pcLiveCents`.value = null
            `$pcLiveConf`.value = 0.0
            `$pcLiveNote`.value = ""
            `$pcHoldMs`.value = 0L
        } else if (displayMidi != target) {
            `$pcLiveNote`.value = midi转音名(displayMidi)
            `$pcLiveCents`.value = null
            `$pcLiveConf`.value = confidence
            `$pcHoldMs`.value = 0L
        } else {
            `$pcLiveNote`.value = ""
            val nextConf = confidence
            `$pcLiveConf`.value = nextConf
            // Non-finite cents are shown as null, and the check below then treats them as out of
            // tune, which resets the hold.
            val next: Double? = if (cents.isNaN() || cents.isInfinite()) null else cents
            `$pcLiveCents`.value = next
            // The tolerance is inclusive, so readings of -10.0 and +10.0 cents both count as in
            // tune.
            if (next != null && kotlin.math.abs(next) <= 10.0) {
                val now = System.currentTimeMillis()
                // The first in-tune reading of a streak stores the current wall-clock time as the
                // streak start.
                if (`$pcHoldMs`.value == 0L) `$pcHoldMs`.value = now
                // Success is only seen when a reading arrives; for example, with a start at 1000
                // and readings at 2100 and 2250, only the 2250 reading scores (1250 ≥ 1200).
                if ((now - `$pcHoldMs`.value) >= 1200L) {
                    `$correctCount`.intValue = `$correctCount`.intValue + 1
                    `$answeredCount`.intValue = `$answeredCount`.intValue + 1
                    // The score state takes whatever 音基积分.加 returns after being given the context
                    // and 2.
                    `$userScore`.intValue = 音基积分.加(`$ctx`, 2)
                    `$feedback`.value = "准了！+2 分"
                    `$questionNumber`.intValue = `$questionNumber`.intValue + 1
                    // Clearing the hold makes the next question need a new 1200 ms streak rather
                    // than scoring on the next reading.
                    `$pcHoldMs`.value = 0L
                    `$pcLiveCents`.value = null
                }
            } else {
                `$pcHoldMs`.value = 0L
            }
        }
    }
}
