/*
 * Holds a fixed catalogue of instruments, split into a common group and a more group, and answers
 * per-instrument questions about clef, pitch range and display text. Each public lookup by id
 * first passes the id through normalizeId, which maps a legacy alias to its current id and
 * anything unknown to an empty string, and then scans the flattened INSTRUMENTS array with byId.
 * defaultsFor turns one instrument into a Defaults value whose indexes are clamped against counts
 * supplied by the caller. rangeLabelOf turns the MIDI bounds into note names with sharp or flat
 * spelling.
 */
package com.alsanex;

/**
 * 单一事实来源（SSOT）：乐器名录、谱号归属、音域预设。
 *
 * <ol>
 *   <li><b>谱号归属</b>：每件乐器对应高音谱号、低音谱号之一，或无谱号。</li>
 *   <li><b>音域预设</b>：跟随所选乐器给出默认音域（MIDI 数字），见 {@link #defaultsFor}。</li>
 *   <li><b>音域依据</b>：每件乐器的 {@link Instrument#basis} 为四个 BASIS_ 常量之一，用 {@link #basisOf} 给出；
 *       {@link #rangeLabelOf} 把数字音域转成用户可见文字（吉他 → “E2 ~ E5”），
 *       {@link #midiNameFlat} 用降号拼法（D♭/E♭/G♭/A♭/B♭ 而非 C#/D#/F#/G#/A#）。</li>
 * </ol>
 */
public final class InstrumentProfile {

    /**
     * Never instantiated; every member is static.
     */
    private InstrumentProfile() {
    }

    /** 谱号类型：无归属时单一列表。 */
    public static final int CLEF_NONE = -1;
    /**
     * Clef values are also indexes; defaultsFor keeps one only when it is below the caller's
     * clefCount.
     */
    public static final int CLEF_TREBLE = 0;   // 高音谱号
    public static final int CLEF_BASS = 1;     // 低音谱号

    // ── 音域模型 ──────────────────────────────────
    /** 音域分类：声乐（按声部分组）。 */
    public static final int PCAT_VOICE = 0;
    /** 音域分类：西洋弦乐器（小提琴/中提琴/大提琴/低音提琴）。 */
    public static final int PCAT_WESTERN = 1;
    /** 音域分类：中国民族弦乐器（四选其一：二胡/京胡/板胡/马头琴）。 */
    public static final int PCAT_CHINESE = 2;
    /** 音域分类：标准音域直达——该件乐器独给一条 MIDI 区间，无需再选细分（吉他/钢琴等）。 */
    public static final int PCAT_RANGE = 3;

    /** 西洋弦乐器类型：小提琴。 */
    public static final int INST_VIOLIN = 0;
    /** 西洋弦乐器类型：大提琴。 */
    public static final int INST_CELLO = 2;
    /** 民族弦乐器类型：二胡。 */
    public static final int INST_ERHU = 0;
    /** 声乐声部分组：中音区（默认）。 */
    public static final int VOICE_GROUP_MID = 1;
    /** 声部分组：无。 */
    public static final int VOICE_GROUP_NONE = -1;
    /** 无取值。 */
    public static final int PITCH_NONE = -1;
    /** 无 MIDI 音域。 */
    public static final int MIDI_NONE = -1;

    /** 乐器分组（常用 / 更多）。 */
    public static final class Group {
        /**
         * Matched exactly by groupById against GROUP_COMMON or GROUP_MORE.
         */
        public final String id;
        public final String title;
        public final String hint;
        public final Instrument[] instruments;

        public Group(String id, String title, String hint, Instrument[] instruments) {
            this.id = id;
            this.title = title;
            this.hint = hint;
            // The array reference is stored as passed, so size and the lookups read the same array
            // that GROUPS holds.
            this.instruments = instruments;
        }

        public int size() { return instruments.length; }
    }

    public static final class Instrument {
        /** 稳定 id。 */
        public final String id;
        /** 列表/选器上显示用名（中文）。 */
        public final String label;
        /** 显示用 emoji。 */
        public final String emoji;
        /** 谱表类型说明（如「高音谱表（单行）」）。 */
        public final String staffLabel;
        /** 提示文字。 */
        public final String tip;
        /**
         * 音域依据。必为以下之一：
         * <ul>
         *   <li>{@link InstrumentProfile#BASIS_STANDARD_RANGE BASIS_STANDARD_RANGE} —
         *       「标准音域表」（吉他 E2–E5、尤克里里 C4–A5、长笛 C4–C7 等）；</li>
         *   <li>{@link InstrumentProfile#BASIS_NOTE_TABLE BASIS_NOTE_TABLE} —
         *       「既有音域表」（小提琴/大提琴/二胡/声乐 的位置模型）；</li>
         *   <li>{@link InstrumentProfile#BASIS_NOTATION BASIS_NOTATION} — 「通用记谱（仅谱表）」；</li>
         *   <li>{@link InstrumentProfile#BASIS_NONE BASIS_NONE} — 无依据的纯标签。</li>
         * </ul>
         */
        public final String basis;
        /** 谱号归属 ({@link #CLEF_TREBLE} / {@link #CLEF_BASS} / {@link #CLEF_NONE})。 */
        public final int clefIndex;
        /**
         * 音域分类（-1 / {@link #PCAT_VOICE} / {@link #PCAT_WESTERN}
         * / {@link #PCAT_CHINESE} / {@link #PCAT_RANGE}）。-1 仅配谱号、音域保持原选择。
         */
        public final int pitchCategory;
        /** 西/中乐器类型（{@code PCAT_WESTERN}/{@code PCAT_CHINESE} 用）。 */
        public final int pitchInst;
        /** 声部分组（{@code PCAT_VOICE} 用）。 */
        public final int pitchVoiceGroup;
        /** 标准音域下限 MIDI（{@link #MIDI_NONE} 不用此区间）。 */
        public final int pitchMin;
        /** 标准音域上限 MIDI。 */
        public final int pitchMax;
        /**
         * 不能配置音域的原因（仅 {@code hasPitch()==false} 时用——鼓/其他这类
         * 不应配音域的乐器逐件写明原因）。空 = 不强调。
         */
        public final String noPitchNote;
        /**
         * 音域显示是否用降号拼法。默认（{@code false}）走升号拼法 C#/D#/F#/G#/A#；
         * 为 {@code true} 时 {@link InstrumentProfile#rangeLabelOf} 用
         * {@link InstrumentProfile#midiNameFlat}（D♭/E♭/G♭/A♭/B♭）。<b>仅用于显示</b> ——
         * {@code pitchMin}/{@code pitchMax} 不变。
         */
        public final boolean preferFlatSpelling;

        /**
         * Range instruments in GROUPS pass INST_VIOLIN and 0 as filler for pitchInst and
         * pitchVoiceGroup; those values only matter for the position-model categories.
         */
        public Instrument(String id, String label, String emoji, String staffLabel, String tip, String basis,
                int clefIndex, int pitchCategory, int pitchInst, int pitchVoiceGroup,
                int pitchMin, int pitchMax, String noPitchNote, boolean preferFlatSpelling) {
            this.id = id;
            this.label = label;
            this.emoji = emoji;
            this.staffLabel = staffLabel;
            this.tip = tip;
            this.basis = basis;
            this.clefIndex = clefIndex;
            this.pitchCategory = pitchCategory;
            this.pitchInst = pitchInst;
            this.pitchVoiceGroup = pitchVoiceGroup;
            this.pitchMin = pitchMin;
            this.pitchMax = pitchMax;
            // A null reason becomes an empty string, so callers such as pitchUnavailableReason can
            // call length() without a null check.
            this.noPitchNote = noPitchNote == null ? "" : noPitchNote;
            this.preferFlatSpelling = preferFlatSpelling;
        }

        /** 该件乐器是否有谱号归属（影响谱号建议）。 */
        public boolean hasClef() { return clefIndex != CLEF_NONE; }

        /**
         * 这件乐器是否能配音域：位置模型 {@link #hasPositionModel()}（声乐 / 西洋弦 / 民族弦），
         * 或标准音域直达 {@link #hasRange()}（吉他/长笛等，直接给出 MIDI 区间）。
         * 鼓、其他为 {@code false}，原因见 {@link #noPitchNote}。
         */
        public boolean hasPitch() { return hasPositionModel() || hasRange(); }

        /**
         * 是否走「位置模型」（声乐 / 西洋弦 / 民族弦：pitchCategory 不是 -1 也不是 PCAT_RANGE）。
         */
        public boolean hasPositionModel() {
            // Drums and other use -1 and piano or guitar use PCAT_RANGE, so only violin, cello,
            // vocal and erhu return true here.
            return pitchCategory != -1 && pitchCategory != PCAT_RANGE;
        }

        /** 是否走「标准音域直达」模型（吉他、尤克里里、长笛 等，给出 MIDI 区间）。 */
        public boolean hasRange() {
            // A range needs a real lower bound and a strictly larger upper bound; entries with
            // MIDI_NONE for both, such as violin or drums, fail the first test.
            return pitchMin != PITCH_NONE && pitchMax > pitchMin;
        }

        /** 是否是个「纯标签」（既无谱号也无音域模型，如鼓/其他）。 */
        public boolean isLabelOnly() { return !hasClef() && !hasPitch(); }
    }

    // ── MIDI 数字 → 音名 ─────────────────────────────────────────────

    private static final String[] NOTE_NAMES =
            {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    /**
     * Indexed by midi % 12 like NOTE_NAMES; only indexes 1, 3, 6, 8 and 10 differ from the sharp
     * table.
     */
    private static final String[] NOTE_NAMES_FLAT =
            {"C", "D\u266d", "D", "E\u266d", "E", "F", "G\u266d", "G", "A\u266d", "A", "B\u266d", "B"};

    /** MIDI 数字 → 音名 + 八度（升号拼法，C4=60）；{@code < 0 || > 127} 返回数字字符串。 */
    public static String midiName(int midi) {
        // Rejecting values outside 0 to 127 keeps the % 12 index and the octave number within the
        // valid MIDI range.
        if (midi < 0 || midi > 127) return String.valueOf(midi);
        // The octave is midi / 12 - 1; for example 40 gives index 4 "E" and octave 3 - 1 = 2, so
        // "E2", and 60 gives "C4".
        return NOTE_NAMES[midi % 12] + (midi / 12 - 1);
    }

    /** MIDI 数字 → 音名 + 八度（<b>降号</b>拼法：D♭ / E♭ / G♭ / A♭ / B♭；C4=60）。<br>
     *  仅用于显示，{@code pitchMin}/{@code pitchMax} 不变。 */
    public static String midiNameFlat(int midi) {
        if (midi < 0 || midi > 127) return String.valueOf(midi);
        // For example 49 gives index 1 "D♭" and octave 4 - 1 = 3, so "D♭3"; that is the low end of
        // the sax range.
        return NOTE_NAMES_FLAT[midi % 12] + (midi / 12 - 1);
    }

    // ── 音域依据四个常量 ────────────────────────────────
    /** 「标准音域表」 — 吉他 E2–E5、尤克里里 C4–A5、长笛 C4–C7 等。 */
    public static final String BASIS_STANDARD_RANGE = "标准音域表";
    /** 「既有音域表」 — 由位置模型细选（小提琴、大提琴、二胡、声乐）。 */
    public static final String BASIS_NOTE_TABLE = "既有音域表";
    /** 「通用记谱（仅谱表）」 — 仅谱表，无音域。 */
    public static final String BASIS_NOTATION = "通用记谱（仅谱表）";
    /** 「无依据（纯标签）」 — 无音域依据（如鼓、其他）。 */
    public static final String BASIS_NONE = "无依据（纯标签）";

    // ── 分片定义（常用 + 更多） ──────────────────────────────────
    public static final String GROUP_COMMON = "common";
    public static final String GROUP_MORE = "more";

    /**
     * Must stay declared above INSTRUMENTS, which is built from it by flatten during static
     * initialization; if the order were swapped, flatten would receive null. Group order matters
     * too: index 0 is treated as the common group by isCommon and groupIndexOf.
     */
    public static final Group[] GROUPS = {
            new Group(GROUP_COMMON, "常用乐器", "一眼可选，点一下就好",
                    new Instrument[]{
                            // 钢琴：大谱表，取教学常用音域 C2–C7
                            new Instrument("piano", "钢琴", "🎹", "大谱表（高音+低音）", "88 键取教学常用音域 C2–C7，认谱先走旋律线",
                                    BASIS_STANDARD_RANGE,
                                    CLEF_TREBLE, PCAT_RANGE, INST_VIOLIN, 0,
                                    36, 96, "", false),
                            new Instrument("keyboard", "电子琴", "🎹", "大谱表 / 单行谱", "主流 61 键即 C2–C7", BASIS_STANDARD_RANGE,
                                    CLEF_TREBLE, PCAT_RANGE, INST_VIOLIN, 0,
                                    36, 96, "", false),
                            new Instrument("violin", "小提琴", "🎻", "高音谱表（单行）", "西洋弦乐 · 7 个把位，一键直达音域", BASIS_NOTE_TABLE,
                                    CLEF_TREBLE, PCAT_WESTERN, INST_VIOLIN, VOICE_GROUP_NONE,
                                    MIDI_NONE, MIDI_NONE, "", false),
                            new Instrument("cello", "大提琴", "🎻", "低音谱表", "西洋弦乐 · 低音谱表 7 个把位",
                                    BASIS_NOTE_TABLE, CLEF_BASS, PCAT_WESTERN, INST_CELLO,
                                    VOICE_GROUP_NONE, MIDI_NONE, MIDI_NONE, "", false),
                            // 吉他：高音谱表 + 六线谱，取 12 品内 E2–E5
                            new Instrument("guitar", "吉他", "🎸", "高音谱表 + 六线谱", "标准调弦，取 12 品内 E2–E5", BASIS_STANDARD_RANGE,
                                    CLEF_TREBLE, PCAT_RANGE, INST_VIOLIN, 0,
                                    40, 76, "", false),
                            new Instrument("ukulele", "尤克里里", "🪕", "高音谱表 + 四线谱", "标准 GCEA，取 12 品内 C4–A5", BASIS_STANDARD_RANGE,
                                    CLEF_TREBLE, PCAT_RANGE, INST_VIOLIN, 0,
                                    60, 81, "", false),
                            // 古筝：D 调五声，音域 21 弦 D2–D6
                            new Instrument("guzheng", "古筝", "🎼", "简谱（数字谱）", "21 弦 D 调五声：D2–D6 恰为 21 音",
                                    BASIS_STANDARD_RANGE, CLEF_NONE, PCAT_RANGE, INST_VIOLIN,
                                    0, 38, 86, "", false),
                            // 琵琶：标准定弦 A-d-e-a，音域 A2–E6
                            new Instrument("pipa", "琵琶", "🪕", "简谱（数字谱）", "标准定弦 A-d-e-a，24 品内 A2–E6",
                                    BASIS_STANDARD_RANGE, CLEF_NONE, PCAT_RANGE, INST_VIOLIN,
                                    0, 45, 88, "", false),
                            // 长笛：C 调，低 C4=60 起，高 C7=96 顶（标准音域 C4–C7）
                            new Instrument("flute", "长笛", "🎶", "高音谱表（单行）", "C 调长笛标准音域 C4–C7", BASIS_STANDARD_RANGE,
                                    CLEF_TREBLE, PCAT_RANGE, INST_VIOLIN, 0,
                                    60, 96, "", false),
                            // 声乐：高音谱号，音域按声部三级，默认中音区
                            new Instrument("vocal", "声乐", "🎤", "简谱 / 单行谱", "人声音域三级，默认中音区", BASIS_NOTE_TABLE,
                                    CLEF_TREBLE, PCAT_VOICE, INST_VIOLIN, VOICE_GROUP_MID,
                                    MIDI_NONE, MIDI_NONE, "", false)
                    }),
            new Group(GROUP_MORE, "更多乐器", "没找到？点这里展开",
                    new Instrument[]{
                            // 二胡：民族弦乐位置模型
                            new Instrument("erhu", "二胡", "🎻", "简谱 / 高音谱表", "民族弦乐 · 5 个把位，一键直达音域",
                                    BASIS_NOTE_TABLE,
                                    CLEF_TREBLE, PCAT_CHINESE, INST_ERHU, VOICE_GROUP_NONE,
                                    MIDI_NONE, MIDI_NONE, "", false),
                            // 鼓：打击乐器，无固定音高 → 音域不能配，写明原因
                            new Instrument("drums", "架子鼓", "🥁", "鼓谱（打击乐谱表）", "打击乐无固定音高；节奏训练照常用",
                                    BASIS_NONE,
                                    CLEF_NONE, -1, INST_VIOLIN, 0,
                                    MIDI_NONE, MIDI_NONE, "架子鼓是打击乐、没有固定音高，音准训练不适用（节奏训练照常可用）", false),
                            // 管乐器（移调乐器）：音域按实音给出，显示用降号拼法
                            new Instrument("sax", "萨克斯", "🎷", "高音谱表（移调乐器）", "中音萨克斯实音 D♭3–A5", BASIS_STANDARD_RANGE,
                                    CLEF_TREBLE, PCAT_RANGE, INST_VIOLIN, 0,
                                    49, 81, "", true),
                            new Instrument("trumpet", "小号", "🎺", "高音谱表（移调乐器）", "B♭ 小号实音 E3–B♭5", BASIS_STANDARD_RANGE,
                                    CLEF_TREBLE, PCAT_RANGE, INST_VIOLIN, 0,
                                    52, 82, "", true),
                            new Instrument("horn", "圆号", "🎺", "高音谱表（F 调移调）", "F 调圆号实音 C3–F5（不含踏板音）", BASIS_STANDARD_RANGE,
                                    CLEF_TREBLE, PCAT_RANGE, INST_VIOLIN, 0,
                                    48, 77, "", true),
                            new Instrument("clarinet", "单簧管", "🎵", "高音谱表（移调乐器）", "B♭ 单簧管实音 D3–B♭6", BASIS_STANDARD_RANGE,
                                    CLEF_TREBLE, PCAT_RANGE, INST_VIOLIN, 0,
                                    50, 94, "", true),
                            // 其他：未指定具体乐器 → 无可用音域依据（音准训练需手动选一次音域）
                            new Instrument("other", "其他", "🎵", "不指定", "未指定乐器，音准训练请自行选音域", BASIS_NONE,
                                    CLEF_NONE, -1, INST_VIOLIN, 0,
                                    MIDI_NONE, MIDI_NONE, "你选的是「其他」、没有具体乐器，因此没有可用的标准音域（音准训练需手动选一次）", false)
                    })
    };

    // ── 向后兼容：历史 id → 当前 id（recorder → flute） ──
    private static final String[][] LEGACY_ID_ALIAS = {
            {"recorder", "flute"}
    };

    /** 拍扁后的乐器列表（常用在前，更多在后）。 */
    public static final Instrument[] INSTRUMENTS = flatten(GROUPS);

    /**
     * Makes two passes: the first sizes the output exactly, and the second copies references in
     * group order. The same Instrument objects therefore appear in both GROUPS and INSTRUMENTS,
     * and groupIndexOf relies on that when it compares with ==.
     */
    private static Instrument[] flatten(Group[] groups) {
        int total = 0;
        for (Group g : groups) total += g.instruments.length;
        Instrument[] out = new Instrument[total];
        int i = 0;
        for (Group g : groups) {
            for (Instrument inst : g.instruments) out[i++] = inst;
        }
        return out;
    }

    /**
     * A null id returns null instead of throwing; any id other than "common" or "more" also gives
     * null.
     */
    public static Group groupById(String id) {
        if (id == null) return null;
        for (Group g : GROUPS) if (g.id.equals(id)) return g;
        return null;
    }

    public static Group groupAt(int idx) {
        // Out-of-range indexes, negative ones included, give null rather than an exception.
        return idx < 0 || idx >= GROUPS.length ? null : GROUPS[idx];
    }

    public static int groupCount() { return GROUPS.length; }

    /**
     * Does not normalize, so a legacy id such as "recorder" gets -1 from groupIndexOf and yields
     * false.
     */
    public static boolean isCommon(String instId) {
        return groupIndexOf(instId) == 0;
    }

    /** 给定一个乐器 id，返回所属分片索引（0 = 常用，1 = 更多，-1 = 未知）。 */
    public static int groupIndexOf(String instId) {
        // byId supplies the catalogue instance, and the loop below finds which group array holds
        // that exact object.
        Instrument inst = byId(instId);
        if (inst == null) return -1;
        for (int gi = 0; gi < GROUPS.length; gi++) {
            for (Instrument it : GROUPS[gi].instruments) {
                if (it == inst) return gi;
            }
        }
        return -1;
    }

    public static int count() { return INSTRUMENTS.length; }

    /**
     * Linear scan over INSTRUMENTS in common-then-more order; if two entries shared an id, the
     * earlier one would win.
     */
    public static Instrument byId(String id) {
        if (id == null || id.length() == 0) return null;
        for (Instrument it : INSTRUMENTS) {
            if (it.id.equals(id)) return it;
        }
        return null;
    }

    public static String idAt(int idx) {
        // Out-of-range indexes give an empty string, not null.
        return idx < 0 || idx >= INSTRUMENTS.length ? "" : INSTRUMENTS[idx].id;
    }

    public static String labelOf(String id) {
        // Normalizing first means the legacy "recorder" resolves to the flute's label; an unknown
        // id becomes "" and byId returns null.
        Instrument in = byId(normalizeId(id));
        return in == null ? "" : in.label;
    }

    public static String labelAt(int idx) {
        return idx < 0 || idx >= INSTRUMENTS.length ? "" : INSTRUMENTS[idx].label;
    }

    public static String emojiOf(String id) {
        Instrument in = byId(normalizeId(id));
        // Unknown ids fall back to a generic note emoji, so callers always get something to
        // display.
        return in == null ? "🎵" : in.emoji;
    }

    public static String staffLabelOf(String id) {
        Instrument in = byId(normalizeId(id));
        return in == null ? "" : in.staffLabel;
    }

    /** 这件乐器用哪套谱号；未知 id 返回 {@link #CLEF_NONE}。 */
    public static int clefOf(String id) {
        Instrument in = byId(normalizeId(id));
        // Guzheng, pipa, drums and other are stored with CLEF_NONE, so they return the same value
        // as an unknown id.
        return in == null ? CLEF_NONE : in.clefIndex;
    }

    public static boolean hasClefFilter(String id) { return clefOf(id) != CLEF_NONE; }

    // ── 音域 ────────────────────────

    /** 音域分类：-1 / PCAT_VOICE / PCAT_WESTERN / PCAT_CHINESE / PCAT_RANGE。 */
    public static int pitchCategoryOf(String id) {
        Instrument in = byId(normalizeId(id));
        // Returns -1 both for unknown ids and for label-only entries such as drums, so the two
        // cases cannot be told apart here.
        return in == null ? -1 : in.pitchCategory;
    }

    /** 西/中乐器类型；未知 id 返回 -1。 */
    public static int pitchInstOf(String id) {
        Instrument in = byId(normalizeId(id));
        // For range instruments this returns the INST_VIOLIN filler value 0, so read it only when
        // the category is PCAT_WESTERN or PCAT_CHINESE.
        return in == null ? PITCH_NONE : in.pitchInst;
    }

    /** 声部分组（{@link #VOICE_GROUP_MID} 等）；未知 id 返回 -1。 */
    public static int pitchVoiceGroupOf(String id) {
        Instrument in = byId(normalizeId(id));
        return in == null ? PITCH_NONE : in.pitchVoiceGroup;
    }

    /** 能否配音域：声乐 / 西 / 民族 / 标准音域直达各类。 */
    public static boolean hasPitchFilter(String id) {
        Instrument in = byId(normalizeId(id));
        return in != null && in.hasPitch();
    }

    /** 不能配音域的乐器（鼓、其他）返回原因文字；
     *  能配音域或未知 id 返回空串。 */
    public static String pitchUnavailableReason(String id) {
        // Unknown ids and instruments that do have a pitch both yield "", so an empty result means
        // nothing to explain.
        Instrument in = byId(normalizeId(id));
        if (in == null) return "";
        if (in.hasPitch()) return "";
        // Uses the generic sentence only when an entry without pitch has an empty noPitchNote;
        // drums and other both carry their own note.
        return in.noPitchNote.length() > 0 ? in.noPitchNote : "这件乐器暂无确定的音域依据，音准训练仍需手动选一次";
    }

    /** 音域摘要：声乐 / 西 / 民族 / 标准音域直达 四类各给一字串。
     *  不能配音域或未知 id 返回空串。 */
    public static String pitchFilterSummary(String id) {
        Instrument in = byId(normalizeId(id));
        if (in == null || !in.hasPitch()) return "";
        // Range instruments are handled first, so their unused category fields are never read
        // below; for example piano, with 36 to 96, gives "钢琴 C2 ~ C7".
        if (in.hasRange()) return in.label + " " + rangeLabelOf(id);
        if (in.pitchCategory == PCAT_VOICE) {
            // Group 0 reads as low, 2 as high and any other value as mid; vocal stores
            // VOICE_GROUP_MID and so gives "声乐 · 中音区".
            String g = in.pitchVoiceGroup == 0 ? "低音区" : (in.pitchVoiceGroup == 2 ? "高音区" : "中音区");
            return "声乐 · " + g;
        }
        if (in.pitchCategory == PCAT_WESTERN) {
            // Index 2 is cello, 1 is viola and 3 is double bass; every other index, violin's 0
            // included, falls back to violin.
            String inst = in.pitchInst == INST_CELLO ? "大提琴"
                    : (in.pitchInst == 1 ? "中提琴"
                    : (in.pitchInst == 3 ? "低音提琴" : "小提琴"));
            return "西洋弦乐 · " + inst;
        }
        if (in.pitchCategory == PCAT_CHINESE) {
            String[] chInst = {"二胡", "京胡", "板胡", "马头琴"};
            // An index outside the four names falls back to the generic category name instead of
            // throwing.
            String nm = (in.pitchInst >= 0 && in.pitchInst < chInst.length) ? chInst[in.pitchInst] : "民族弦乐";
            return "民族弦乐 · " + nm;
        }
        // Reached only by a position-model category other than the three handled above.
        return "";
    }

    /** 历史 id → 当前 id（如 recorder → flute）；
     *  已是有效 id 返回原 id；完全未知返回 ""。 */
    public static String normalizeId(String id) {
        if (id == null || id.length() == 0) return "";
        // A current id is returned unchanged, so an alias table entry whose key matched a live id
        // would never be consulted.
        if (isValidId(id)) return id;
        for (String[] pair : LEGACY_ID_ALIAS) {
            // The alias target is returned without checking it against the catalogue; preselectId
            // applies that check.
            if (pair[0].equals(id)) return pair[1];
        }
        return "";
    }

    /** 是否是合法 id（在 INSTRUMENTS 中找得到）。 */
    public static boolean isValidId(String id) {
        return byId(id) != null;
    }

    /** 给定一个 id（可能为空 / 合法 / 在所有列表里找不到），返回「应不应该预选中」用。 */
    public static String preselectId(String id) {
        String canonical = normalizeId(id);
        // Runs the result of normalizeId through isValidId, so the return value is either an id
        // that byId resolves or an empty string.
        return isValidId(canonical) ? canonical : "";
    }

    /**
     * Does not normalize, so the legacy "recorder" returns false here even though preselectId maps
     * it to "flute".
     */
    public static boolean hasSelection(String id) { return isValidId(id); }

    /**
     * 训练前为乐器推荐的默认值：
     * <ol>
     *   <li>{@link #clefIndex}：唯一谱号，或解析不出时 -1。</li>
     *   <li>{@link #pitchCategory}：音域分类（{@link #PCAT_VOICE}
     *       / {@link #PCAT_WESTERN} / {@link #PCAT_CHINESE} / {@link #PCAT_RANGE}），-1 = 不改动当前选择。</li>
     *   <li>{@link #pitchInst} / {@link #pitchVoiceGroup} / {@link #pitchPos} / {@link #pitchMin} / {@link #pitchMax}：
     *       {@code PCAT_VOICE} 用 pitchVoiceGroup；{@code PCAT_WESTERN}/{@code PCAT_CHINESE}
     *       用 pitchInst；{@code PCAT_RANGE} 用 pitchMin/pitchMax（真实 MIDI 闭区间）。</li>
     * </ol>
     */
    public static final class Defaults {
        public final int clefIndex;
        public final int pitchCategory;
        public final int pitchInst;
        public final int pitchVoiceGroup;
        /**
         * 0 when a category default was chosen and -1 when nothing is recommended.
         */
        public final int pitchPos;
        /** {@code PCAT_RANGE} 时的音域下限 MIDI；否则 -1。 */
        public final int pitchMin;
        /** {@code PCAT_RANGE} 时的音域上限 MIDI；否则 -1。 */
        public final int pitchMax;
        /**
         * Arguments follow the field order: clef, category, inst, voice group, position, min, max.
         */
        public Defaults(int c, int cat, int i, int vg, int p, int mn, int mx) {
            this.clefIndex = c;
            this.pitchCategory = cat;
            this.pitchInst = i;
            this.pitchVoiceGroup = vg;
            this.pitchPos = p;
            this.pitchMin = mn;
            this.pitchMax = mx;
        }
        public boolean isNoOp() {
            // All seven fields must be negative. Drums and other therefore also produce a no-op
            // result, because their clef and pitch fields are all -1. Range results carry a 0
            // voice group, so they never count as no-op.
            return clefIndex < 0 && pitchCategory < 0 && pitchInst < 0
                    && pitchVoiceGroup < 0 && pitchPos < 0 && pitchMin < 0 && pitchMax < 0;
        }
    }

    /** {@code isNoOp()} 为真的常量：未识别乐器返回此值。 */
    public static final Defaults NO_OP_DEFAULTS =
            new Defaults(CLEF_NONE, -1, PITCH_NONE, PITCH_NONE, PITCH_NONE, PITCH_NONE, PITCH_NONE);

    /**
     * 一键解析：传入 id，返回该件乐器的默认值（谱号 + 音域）。
     * <p>未识别乐器：返回 {@link #NO_OP_DEFAULTS}（{@code isNoOp()==true}）。
     * 超出给定数量的谱号 / 乐器类型 / 声部分组按 -1 处理。
     *
     * @param idCount 声部分组数（用来夹 pitchVoiceGroup 越界）
     */
    public static Defaults defaultsFor(String id, int clefCount, int westInstCount, int chInstCount, int idCount) {
        Instrument in = byId(normalizeId(id));
        if (in == null) return NO_OP_DEFAULTS;
        // A clef index is kept only if the caller has that many clefs; for example cello's
        // CLEF_BASS with a clefCount of 1 becomes CLEF_NONE.
        int clef = in.clefIndex >= 0 && in.clefIndex < clefCount ? in.clefIndex : CLEF_NONE;
        // 标准音域直达乐器走 PCAT_RANGE 一条路，把 MIDI 范围直接丢过去。
        if (in.hasRange()) {
            // hasRange already guarantees pitchMax > pitchMin, so lo and hi equal the stored
            // bounds; guitar gives 40 and 76.
            int lo = Math.min(in.pitchMin, in.pitchMax), hi = Math.max(in.pitchMin, in.pitchMax);
            // Range results set the inst, voice group and position to 0 and put the real bounds in
            // pitchMin and pitchMax.
            return new Defaults(clef, PCAT_RANGE, INST_VIOLIN, 0, 0, lo, hi);
        }
        if (in.pitchCategory == PCAT_VOICE) {
            // With idCount 3, vocal keeps group 1; with idCount 1 the group becomes
            // VOICE_GROUP_NONE and the category stays PCAT_VOICE.
            int vg = in.pitchVoiceGroup >= 0 && in.pitchVoiceGroup < idCount ? in.pitchVoiceGroup : VOICE_GROUP_NONE;
            return new Defaults(clef, PCAT_VOICE, 0, vg, 0, PITCH_NONE, PITCH_NONE);
        }
        if (in.pitchCategory == PCAT_WESTERN || in.pitchCategory == PCAT_CHINESE) {
            // Western and Chinese types are checked against separate caller counts; for example
            // violin's 0 passes whenever westInstCount is at least 1.
            int limit = in.pitchCategory == PCAT_WESTERN ? westInstCount : chInstCount;
            if (in.pitchInst >= 0 && in.pitchInst < limit) {
                return new Defaults(clef, in.pitchCategory, in.pitchInst, VOICE_GROUP_NONE, 0, PITCH_NONE, PITCH_NONE);
            }
            // 乐器类型越界：维持 -1，调用方保持原选择。
            return new Defaults(clef, PITCH_NONE, PITCH_NONE, PITCH_NONE, PITCH_NONE, PITCH_NONE, PITCH_NONE);
        }
        // 无音域模型：仅配谱号（架子鼓·打击乐无音高；其他·无确定音域依据）。
        return new Defaults(clef, PITCH_NONE, PITCH_NONE, PITCH_NONE, PITCH_NONE, PITCH_NONE, PITCH_NONE);
    }

    /** 一行描述：emoji、名称、谱表与音域匹配情况；用词与
     *  {@link #hasPitchFilter} / {@link #pitchFilterSummary} 保持一致。 */
    public static String describeOneLine(String id) {
        Instrument in = byId(normalizeId(id));
        // Unknown ids get a fixed placeholder sentence instead of an empty string.
        if (in == null) return "未设置（独立训练仍显示全部选择）";
        StringBuilder s = new StringBuilder();
        s.append(in.emoji).append(' ').append(in.label);
        // The separator is added only when there is a staff label, so an empty label leaves no
        // dangling dot.
        if (in.staffLabel.length() > 0) s.append(" · ").append(in.staffLabel);
        String tail;
        if (in.hasRange()) {
            // The range case writes its phrase into the builder directly, and the tail then
            // supplies just the range label; for example guitar ends with "…匹配音域 E2 ~ E5".
            s.append(" · 独立训练已自动匹配音域 ");
            tail = rangeLabelOf(id);
        } else if (in.hasPitch()) {
            tail = " · 独立训练已自动匹配音域";
        } else if (in.hasClef()) {
            tail = " · 独立训练已匹配谱表（无音域映射）";
        } else {
            tail = " · 无音域映射，独立训练保留原选择";
        }
        s.append(tail);
        return s.toString();
    }

    // ── 音域依据辅助访问器（用户可见文字层） ─────────────────────────

    /** 取 id 对应的依据文字（即四个 BASIS_ 其中之一）。未知 id 返回空串。 */
    public static String basisOf(String id) {
        Instrument in = byId(normalizeId(id));
        // Unknown ids give "", which never matches any of the four BASIS_ constants.
        return in == null ? "" : in.basis;
    }

    /**
     * 人可读的音域文字区间（如吉他 “E2 ~ E5”）。
     * 数字 MIDI 经 {@link #midiName 升号拼法} 或 {@link #midiNameFlat 降号拼法}（管乐
     * 使用）拼成 「E♭3 ~ D5」式字符串。
     *
     * <p>未识别或无标准音域的乐器返回空串；调用方先 {@link #hasRange} 闸门即可避免。
     */
    public static String rangeLabelOf(String id) {
        Instrument in = byId(normalizeId(id));
        if (in == null || !in.hasRange()) return "";
        // Ordering by min and max keeps the label low-to-high; with hasRange already checked, this
        // just returns the stored bounds.
        int lo = Math.min(in.pitchMin, in.pitchMax), hi = Math.max(in.pitchMin, in.pitchMax);
        // Only the spelling differs; for example sax, with 49 to 81 and flats preferred, gives
        // "D♭3 ~ A5", and trumpet ends at 82, which gives "B♭5".
        return in.preferFlatSpelling
                ? midiNameFlat(lo) + " ~ " + midiNameFlat(hi)
                : midiName(lo) + " ~ " + midiName(hi);
    }

    public static boolean hasRange(String id) {
        Instrument in = byId(normalizeId(id));
        // Normalizes first, unlike hasSelection, so a legacy alias resolves to its target's range.
        return in != null && in.hasRange();
    }

    public static boolean isLabelOnly(String id) {
        Instrument in = byId(normalizeId(id));
        // Unknown ids return false, so only catalogue entries with neither clef nor pitch, namely
        // drums and other, return true.
        return in != null && in.isLabelOnly();
    }

    public static int pitchMinOf(String id) {
        Instrument in = byId(normalizeId(id));
        // Returns the stored field as is, so position-model instruments such as violin also give
        // MIDI_NONE; check hasRange before relying on the value.
        return in == null ? MIDI_NONE : in.pitchMin;
    }

    public static int pitchMaxOf(String id) {
        Instrument in = byId(normalizeId(id));
        // Follows the same rule as pitchMinOf; unknown ids and entries without a standard range
        // both give MIDI_NONE.
        return in == null ? MIDI_NONE : in.pitchMax;
    }
}
