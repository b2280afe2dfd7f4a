/*
 * Builds the note bands used as pitch questions for an instrument and converts between MIDI
 * numbers and names like C4. Preset bands are used when given. Otherwise the "low~high" range
 * string is parsed and split into low, middle and high bands of major-scale notes. Bands whose
 * names start with 弦 are string-position bands and are kept apart from range bands.
 */
@file:JvmName("音准出题Kt")

package com.alsanex.ui.screens

import kotlin.math.max
import kotlin.math.min

/** 音名数组 */
private val 音名表 = listOf("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B")

/** 大调音级（C D E F G A B） */
private val 大调音级 = setOf(0, 2, 4, 5, 7, 9, 11)

/** 将MIDI音符数字转换为音名字符串（如60→"C4"） */
fun midi转音名(midi: Int): String {
    // mod(12) folds negative remainders back into 0..11, e.g. -1 gives 11 (B).
    val 索引 = (midi % 12).mod(12)
    val 八度 = midi / 12 - 1
    return 音名表[索引] + 八度
}

/** 从乐器数据中提取弦位档，过滤出档名以"弦"开头的档 */
fun 弦位档们(乐器: 乐器项?): List<出题档> {
    return (乐器?.出题音区 ?: emptyList()).filter { it.档.startsWith("弦") }
}

/** 从乐器数据中提取音区档，数据中已设且不含弦位档时直接使用，否则按音域自动生成 */
fun 音区档们(乐器: 乐器项?): List<出题档> {
    val 已设 = 乐器?.出题音区 ?: emptyList()
    if (已设.isNotEmpty()) {
        val 无弦位档 = 已设.none { it.档.startsWith("弦") }
        if (无弦位档) return 已设
    }
    // Clearing the preset list forces 出题档们 to derive bands from the range instead of returning the
    // mixed presets.
    return 出题档们(乐器?.copy(出题音区 = emptyList()))
}

/** 生成出题档：优先使用已设的出题音区，否则以音域中心上下各一个八度分出低、中、高三档，音域无法解析时用默认中音区 */
fun 出题档们(乐器: 乐器项?): List<出题档> {
    val 已设 = 乐器?.出题音区 ?: emptyList()
    if (已设.isNotEmpty()) return 已设
    val 范围串 = 乐器?.音域 ?: return listOf(出题档("中音区", listOf(60, 64, 67)))
    val 两端 = 范围串.split("~")
    if (两端.size != 2) return listOf(出题档("中音区", listOf(60, 64, 67)))
    val a = 音名转midi(两端[0]) ?: return listOf(出题档("中音区", listOf(60, 64, 67)))
    val b = 音名转midi(两端[1]) ?: return listOf(出题档("中音区", listOf(60, 64, 67)))
    val 低音 = min(a, b)
    val 高音 = max(a, b)
    // Example "C3~C6": 48..84, centre 66, middle window 54..78, span 24, split points 62 and 70.
    val 中心 = (低音 + 高音) / 2
    val 中音区下限 = max(低音, 中心 - 12)
    val 中音区上限 = min(高音, 中心 + 12)
    // At least 1 so the thirds stay defined when both range ends are the same note.
    val 中音区间 = max(1, 中音区上限 - 中音区下限)
    val 低音高上 = 中音区下限 + 中音区间 / 3
    val 高音低下 = 中音区下限 + 中音区间 * 2 / 3
    val 档们 = mutableListOf<出题档>()
    档们 += 出题档("低音区", 出题档们取(中音区下限, 低音高上, 3, 0.35))
    档们 += 出题档("中音区", 出题档们取(低音高上, 高音低下, 3, 0.5))
    档们 += 出题档("高音区", 出题档们取(高音低下, 中音区上限, 3, 0.65))
    return 档们
}

/** 从区间内取属于大调音级的音，按比例选出起点，取连续的若干个 */
private fun 出题档们取(低音: Int, 高音: Int, 数量: Int, 比例: Double): List<Int> {
    // Adding 12 before the second modulo keeps negative MIDI numbers in 0..11.
    val 全音 = (低音..高音).filter { (it % 12 + 12) % 12 in 大调音级 }
    if (全音.isEmpty()) return listOf(低音)
    if (全音.size <= 数量) return 全音
    // For 54..62 the scale notes are 55,57,59,60,62; (5−3)×0.35=0.7 gives index 0, so 55,57,59.
    val 起点 = (全音.size - 数量) * 比例
    val 下标 = 起点.toInt().coerceIn(0, 全音.size - 数量)
    return 全音.subList(下标, 下标 + 数量).sorted()
}

/** 解析音名字符串为MIDI音符数字（如"C4"→60, "D#4"→63, "Bb3"→58） */
fun 音名转midi(s: String): Int? {
    val 串 = s.trim()
    if (串.length < 2) return null
    val 首字母 = 串[0].uppercaseChar()
    val 基础半音 = when (首字母) { 'C' -> 0; 'D' -> 2; 'E' -> 4; 'F' -> 5; 'G' -> 7; 'A' -> 9; 'B' -> 11; else -> return null }
    var 偏移 = 0
    var i = 1
    // Sharps and flats accumulate, so "C##4" is +2; a lowercase b after the letter means flat.
    while (i < 串.length && (串[i] == '#' || 串[i] == 'b')) { 偏移 += if (串[i] == '#') 1 else -1; i++ }
    // A signed octave parses too, so "C-1" yields 0.
    val 八度 = 串.substring(i).trim().toIntOrNull() ?: return null
    return (八度 + 1) * 12 + 基础半音 + 偏移
}

/** 获取指定乐器的移调设置，无则返回null */
fun 移调_of(乐器: 乐器项?): Int? {
    return 乐器?.移调
}

/** 返回唱歌用的预定义出题档：女声、男声各一档 */
fun 唱档们(): List<出题档> {
    return listOf(
        出题档("女声", listOf(60, 62, 64, 65, 67)),
        出题档("男声", listOf(48, 50, 52, 53, 55)),
    )
}
