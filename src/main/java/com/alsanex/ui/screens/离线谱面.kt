/*
 * Holds a built-in library of songs, each a 谱 keyed by a file name ending in ".txt", and turns one
 * into a 谱面 on request. 取 looks the name up and splits the note string into bars and notes. It
 * converts each note name to a MIDI number through midi and the three offset tables, and tracks
 * each note's start beat. It then resolves the tie text into 连音段 entries over a flat note index,
 * attaches per-note marks from 记号, and reads the dynamics text into bar/command pairs. Every call
 * rebuilds the result from the stored strings.
 */
package com.alsanex.ui.screens

object 离线谱面 {
    /**
     * 每首曲目的参数与数据。
     * 连音线格式（以空白分隔）：
     * - 起-止：从第起小节到第止小节的全部音符
     * - 小节:起-止：该小节内第起到第止个音符
     */
    class 谱(
        val 速度: Int,
        val 每小节拍数: Int,
        val 调号: Int,
        val 数据: String,
        val 连音线: String = "",
        val 记号: String = "",
        val 渐强渐弱: String = ""
    )

    /**
     * Keys are the names that 取 accepts and that 文件名 lists. In 数据, "|" separates bars, and "," or
     * spaces separate notes written as name:beats, so "G4:2" is a G4 lasting two beats.
     */
    private val sheetsByFile: Map<String, 谱> = mapOf(
        "小星星.txt" to 谱(
            速度 = 90,
            每小节拍数 = 2,
            调号 = 0,
            连音线 = "2-3 5-6",
            记号 = "跳:1,2,3",
            渐强渐弱 = "5:渐弱,17:渐强",
            数据 = "C4:1,C4:1|G4:1,G4:1|A4:1,A4:1|G4:2|F4:1,F4:1|E4:1,E4:1|D4:1,D4:1|C4:2|" +
                "G4:1,G4:1|F4:1,F4:1|E4:1,E4:1|D4:2|G4:1,G4:1|F4:1,F4:1|E4:1,E4:1|D4:2|" +
                "C4:1,C4:1|G4:1,G4:1|A4:1,A4:1|G4:2|F4:1,F4:1|E4:1,E4:1|D4:1,D4:1|C4:2"
        ),
        "牧羊童.txt" to 谱(
            速度 = 85,
            每小节拍数 = 4,
            调号 = -1,
            连音线 = "2:1-3 2:5-7 4:4-5",
            数据 = "D4:0.5,D4:0.5,A4:1,G4:0.5,F4:0.5,G4:1|F4:0.75,G4:0.25,F4:0.5,E4:0.5,D4:0.5,C4:0.5,D4:1|" +
                "D4:0.5,F4:0.5,F4:1,D4:0.5,G4:0.5,G4:1|F4:0.5,G4:0.5,A4:0.5,A4:0.5,A4:0.5,C5:1,G4:0.5|" +
                "A4:4|A4:0.5,D5:0.5,D5:0.5,A4:0.5,G4:2|D4:0.5,A4:0.5,F4:0.5,G4:2|" +
                "A4:0.75,G4:0.25,F4:0.5,G4:0.5,F4:0.5,E4:0.5,D4:1|A4:0.75,G4:0.25,F4:0.5,G4:0.5,F4:0.5,E4:0.5,D4:1|" +
                "G4:1,D5:1.5,A4:0.5|C5:0.5,Bb4:0.25,A4:0.25,G4:0.5,A4:0.25,Bb4:0.25,A4:2|" +
                "C5:0.5,C5:0.5,Bb4:0.5,Bb4:0.5,A4:0.5,G4:0.5,G4:1|C5:0.5,C5:0.5,Bb4:0.5,Bb4:0.5,A4:0.5,G4:0.5,G4:1|" +
                "D4:0.5,E4:0.5,F4:0.5,A4:0.5,G4:0.5,F4:0.5,E4:0.25,D4:0.25|D4:3"
        ),
        "长笛p4.txt" to 谱(
            速度 = 160,
            每小节拍数 = 2,
            调号 = 1,
            数据 = "G5:1|G5:1,D5:1,G5:1,F#5:0.5,E5:0.5|D5:0.5,E5:0.5,D5:0.5,C5:0.5,B4:1,D5:1|" +
                "C5:1,B4:1,A4:1,G4:0.5,F#4:0.5|G4:1.5,A4:0.5,B4:1,C5:1|" +
                "D5:1,G5:1,F#5:1.5,G5:0.5|A5:2,A5:0.5,G5:0.5,F#5:0.5|" +
                "E5:1,D5:1,E5:1,C#5:1|D5:3,G5:1|" +
                "G5:1,D5:1,G5:1,F#5:0.5,E5:0.5|D5:0.5,E5:0.5,D5:0.5,C5:0.5,B4:1,D5:1|" +
                "C5:1,B4:1,A4:1,G4:0.5,F#4:0.5|G4:1.5,A4:0.5,B4:1,C5:1|" +
                "D5:1,G5:1,F#5:1.5,G5:0.5|A5:2,A5:0.5,G5:0.5,F#5:0.5|" +
                "E5:1,D5:1,E5:1,C#5:1|D5:3,A5:1|" +
                "A5:1,D5:1,G5:1,F#5:0.5,G5:0.5|E5:1,G5:1,F#5:1,E5:1|" +
                "D#5:2,B5:2|F#5:1,G5:1,A5:1,G5:0.5,F#5:0.5|G5:1,E5:1,F#5:1,D#5:1|" +
                "E5:3,B4:0.5,C5:0.5|D5:1,B4:1,G4:1,D5:1|" +
                "E5:2,E5:1,F#5:0.5,G5:0.5|A5:1,F#5:1,D5:1,A5:1|" +
                "B5:1.5,A5:0.5,G5:0.5,F#5:0.5,E5:1|A5:1,B5:1,F#5:1.5,G5:0.5|" +
                "G5:3,A5:1|A5:1,D5:1,G5:1,F#5:0.5,G5:0.5|E5:1,G5:1,F#5:1,E5:1|" +
                "D#5:2,B5:2|F#5:1,G5:1,A5:1,G5:0.5,F#5:0.5|G5:1,E5:1,F#5:1,D#5:1|" +
                "E5:3,B4:0.5,C5:0.5|D5:1,B4:1,G4:1,D5:1|" +
                "E5:2,E5:1,F#5:0.5,G5:0.5|A5:1,F#5:1,D5:1,A5:1|" +
                "B5:1.5,A5:0.5,G5:0.5,F#5:0.5,E5:1|A5:1,B5:1,F#5:1.5,G5:0.5|" +
                "G5:3"
        )
        ,
    )

    /**
     * Semitone offsets of the natural letters within an octave, with C at 0. midi looks this up by
     * the first letter only.
     */
    private val naturalNoteOffsets: Map<Char, Int> = mapOf(
        'C' to 0,
        'D' to 2,
        'E' to 4,
        'F' to 5,
        'G' to 7,
        'A' to 9,
        'B' to 11
    )

    /**
     * B# wraps around to 0, so midi raises its octave by one to compensate.
     */
    private val sharpOffsets: Map<String, Int> = mapOf(
        "C#" to 1,
        "D#" to 3,
        "E#" to 5,
        "F#" to 6,
        "G#" to 8,
        "A#" to 10,
        "B#" to 0
    )

    /**
     * Cb maps to 11, so midi lowers its octave by one to compensate.
     */
    private val flatOffsets: Map<String, Int> = mapOf(
        "Db" to 1,
        "Eb" to 3,
        "Fb" to 4,
        "Gb" to 6,
        "Ab" to 8,
        "Bb" to 10,
        "Cb" to 11
    )

    /**
     * Converts a name such as "C4" or "F#5" to a MIDI number as (octave + 1) * 12 + offset, so C4
     * gives 60 and F#5 gives 78. Returns null unless the text is a letter A–G, an optional # or b,
     * and an integer octave, which may be negative.
     */
    private fun midi(note: String): Int? {
        val m = Regex("^([A-G][#b]?)(-?\\d+)$").find(note.trim()) ?: return null
        val pitch = m.groupValues[1]
        val octave = m.groupValues[2].toIntOrNull() ?: return null

        // The regex guarantees the first letter is A–G, so this lookup succeeds, but it only
        // decides the result when there is no accidental.
        val natural = naturalNoteOffsets[pitch.first()]
        if (pitch.length == 1 && natural != null) {
            val midiNum = (octave + 1) * 12 + natural
            return midiNum
        }

        val offset = sharpOffsets[pitch] ?: flatOffsets[pitch] ?: return null
        // B#4 gives (4+1+1)*12+0 = 72 and Cb4 gives (4+1-1)*12+11 = 59, the same numbers as C5 and
        // B3.
        val octaveShift = when (pitch) { "B#" -> 1; "Cb" -> -1; else -> 0 }
        val midiNum = (octave + 1 + octaveShift) * 12 + offset
        return midiNum
    }

    /** 曲库里的全部文件名（含 ".txt"），按登记顺序 */
    val 文件名: List<String> get() = sheetsByFile.keys.toList()

    /**
     * Returns null for an unknown file name. Bars are numbered from 1 in the order of 数据, and the
     * flat note indices used by ties count every kept note across all bars, starting from 0.
     */
    fun 取(文件: String): 谱面? {
        val config = sheetsByFile[文件] ?: return null

        val 小节列表 = mutableListOf<谱小节>()
        var 小节号 = 0
        config.数据.split("|").forEach { 小节字符串 ->
            小节号 += 1
            val 音符列表 = mutableListOf<谱音>()
            // A blank bar, such as one between two "|" in a row, still gets a number but has no
            // notes.
            if (小节字符串.isNotBlank()) {
                var 音符起始拍 = 1.0f    // 音符在小节中的起始拍，从1开始
                // Splitting on runs of commas or spaces allows either separator, and empty pieces
                // are skipped below.
                val items = 小节字符串.trim().split(Regex("[, ]+"))
                items.forEach { item ->
                    if (item.isBlank()) return@forEach
                    val 冒号位置 = item.indexOf(':')
                    // Items without a colon, or starting with one, are dropped and do not move the
                    // beat. An unreadable duration falls back to one beat.
                    if (冒号位置 > 0) {
                        val 音名 = item.substring(0, 冒号位置)
                        val 时值 = item.substring(冒号位置 + 1).toFloatOrNull() ?: 1.0f
                        val midiValue = midi(音名)
                        // A name that midi rejects is left out of the bar, but its duration still
                        // advances the start beat, so later notes keep their positions. In bar 1
                        // of 小星星 the two notes start at beats 1.0 and 2.0.
                        if (midiValue != null) {
                            val 音符 = 谱音(音名, midiValue, 时值, 音符起始拍)
                            音符列表.add(音符)
                        }
                        音符起始拍 += 时值  // 下一个音符的起始拍
                    }
                }
            }
            小节列表.add(谱小节(小节号, 音符列表))
        }

        if (小节列表.isEmpty()) return null

        val legatoList = mutableListOf<连音段>()
        // Each token is tried first as a bar range, then as bar:first-last, and tokens matching
        // neither are ignored. A tie whose notes all share one name gets kind 1, otherwise kind 2.
        config.连音线.split(Regex("\\s+")).forEach { tie ->
            val rangeMatch = Regex("^(\\d+)-(\\d+)$").find(tie)
            if (rangeMatch != null) {
                val 起 = rangeMatch.groupValues[1].toIntOrNull() ?: return@forEach
                val 止 = rangeMatch.groupValues[2].toIntOrNull() ?: return@forEach
                val indices = mutableListOf<Int>()
                var idx = 0
                // Walks every note in order so that idx stays the flat index, and collects the
                // notes in bars 起 through 止. For "2-3" in 小星星, bars 2 and 3 give indices 2 to 5
                // with names G4 G4 A4 A4, so the result is 连音段(2, 5, 2).
                小节列表.forEach { 小节 ->
                    小节.音.forEach {
                        if (小节.号 in 起..止) indices.add(idx)
                        idx += 1
                    }
                }
                // A range covering fewer than two notes adds nothing.
                if (indices.size < 2) return@forEach
                val allNames = 小节列表.flatMap { it.音.map { n -> n.音名 } }
                val base = allNames[indices[0]]
                val sameAll = indices.all { allNames[it] == base }
                legatoList.add(连音段(indices.first(), indices.last(), if (sameAll) 1 else 2))
                return@forEach
            }

            val colonMatch = Regex("^(\\d+):(\\d+)-(\\d+)$").find(tie)
            if (colonMatch != null) {
                val 小节 = colonMatch.groupValues[1].toIntOrNull() ?: return@forEach
                val 起 = colonMatch.groupValues[2].toIntOrNull() ?: return@forEach
                val 止 = colonMatch.groupValues[3].toIntOrNull() ?: return@forEach
                var offset = 0
                // offset counts the notes in earlier bars. For "2:1-3" in 牧羊童, bar 1 has six
                // notes, so positions 1 to 3 of bar 2 become indices 6 to 8, named F4 G4 F4,
                // giving kind 2.
                小节列表.forEach { if (it.号 < 小节) offset += it.音.size }
                if (止 < 起) return@forEach
                val bar = 小节列表.firstOrNull { it.号 == 小节 } ?: return@forEach
                // Positions are 1-based and must lie within the bar's parsed notes. A reversed or
                // out-of-range span, or a missing bar, adds nothing.
                if (起 < 1 || 止 > bar.音.size) return@forEach
                val startIdx = offset + 起 - 1
                val endIdx = offset + 止 - 1
                val allNames = 小节列表.flatMap { it.音.map { n -> n.音名 } }
                val sameAll = startIdx >= 0 && endIdx < allNames.size && (startIdx..endIdx).all {
                    allNames[it] == allNames[startIdx]
                }
                legatoList.add(连音段(startIdx, endIdx, if (sameAll) 1 else 2))
            }
        }

        // Marks come as key:list tokens separated by whitespace, such as "跳:1,2,3". Plain numbers
        // in the list name bars for that key, and bar:note pairs become 延 marks whatever the key.
        if (config.记号.isNotBlank()) {
            var skipBars: Set<Int> = emptySet()
            var keepBars: Set<Int> = emptySet()
            var repeatBars: Set<Int> = emptySet()
            // 形如 小节:第几个音 的项，不论前缀，都记为延音
            val prolongPairs = HashSet<Pair<Int, Int>>()

            config.记号.trim().split(Regex("\\s+")).forEach { token ->
                val idx = token.indexOf(':')
                if (idx <= 0) return@forEach
                val key = token.substring(0, idx)
                val value = token.substring(idx + 1)
                val bars = HashSet<Int>()
                value.split(",").forEach { pair ->
                    val parts = pair.split(":")
                    if (parts.size == 2) {
                        val bar = parts[0].toIntOrNull()
                        val nn = parts[1].toIntOrNull()
                        if (bar != null && nn != null) prolongPairs.add(bar to nn)
                    } else {
                        pair.toIntOrNull()?.let { bars.add(it) }
                    }
                }
                // A repeated key replaces the earlier bar set, and an unknown key contributes only
                // its pairs.
                when (key) {
                    "跳" -> skipBars = bars
                    "保" -> keepBars = bars
                    "重" -> repeatBars = bars
                }
            }

            // Every note receives a fresh mark list, which is empty if nothing applies. Each bar
            // is replaced with a rebuilt 谱小节 carrying the copied notes. Note positions in
            // prolongPairs are 1-based, hence index + 1.
            for (i in 小节列表.indices) {
                val 小节 = 小节列表[i]
                val 音符列表 = 小节.音.mapIndexed { index, 音符 ->
                    val markList = mutableListOf<String>()
                    if (小节.号 in skipBars) markList.add("跳")
                    if (小节.号 in keepBars) markList.add("保")
                    if (小节.号 in repeatBars) markList.add("重")
                    if ((小节.号 to index + 1) in prolongPairs) markList.add("延")
                    音符.copy(记号 = markList)
                }
                小节列表[i] = 谱小节(小节.号, 音符列表)
            }
        }

        val dynamics = mutableListOf<Pair<Int, String>>()
        // Entries are separated by commas, full-width commas or whitespace, so "5:渐弱,17:渐强" gives
        // (5, "渐弱") and (17, "渐强"). Entries without a numeric bar before the colon are dropped,
        // and the command text is kept as written.
        config.渐强渐弱.split(Regex("[,，\\s]+")).forEach { part ->
            val idx = part.indexOf(':')
            if (idx <= 0) return@forEach
            val bar = part.substring(0, idx).toIntOrNull() ?: return@forEach
            val command = part.substring(idx + 1)
            dynamics.add(bar to command)
        }

        // The title is the file name without ".txt". The time signature always has 4 as its lower
        // number, so 每小节拍数 = 2 yields "2/4".
        val title = 文件.removeSuffix(".txt")
        val timeSignature = "${config.每小节拍数}/4"
        
        return 谱面(
            title,
            timeSignature,
            config.每小节拍数,
            config.速度,
            config.调号,
            小节列表,
            legatoList,
            dynamics
        )
    }
}
