package com.alsanex.photo;

/**
 * MeterPick · 拍号后处理（纯函数）。
 *
 * - 用户在拍号下拉框选 {@link #AUTO_BEATS}=自动或具体拍号；
 *   非自动时把 xml 里首个 time 块替换为用户拍号，没有 time 块时插进首个 attributes。
 * - {@link #effective} 在自动或 unit<=0 时回退到给定的默认值。
 */
public final class MeterPickOps {

    /** 自动（由本就写好的拍号原样保留）。 */
    public static final int AUTO_BEATS = 0;
    public static final int AUTO_UNIT = 0;

    private static final String TIME_END = "</time>";

    // 下拉框标签与对应拍号，按同一下标对应。
    private static final String[] CHOICE_LABELS = {
            "自动（推荐）", "4/4", "3/4", "2/4", "3/8", "6/8", "2/2"
    };
    /**
     * The three arrays share indexes: index 4 is "3/8" with beats 3 and unit 8; index 0 is auto
     * with 0 and 0.
     */
    private static final int[] CHOICE_BEATS = {AUTO_BEATS, 4, 3, 2, 3, 6, 2};
    private static final int[] CHOICE_UNITS = {AUTO_UNIT, 4, 4, 4, 8, 8, 2};

    private MeterPickOps() {}

    /** 下拉框选项数 = {@link #CHOICE_LABELS} 长度。 */
    public static int choiceCount() { return CHOICE_LABELS.length; }

    /** 下拉框第 {@code index} 项显示标签；越界返回 ""。 */
    public static String choiceLabel(int index) {
        if (index < 0 || index >= CHOICE_LABELS.length) return "";
        return CHOICE_LABELS[index];
    }

    /** 下拉框第 {@code index} 项拍号（beats，0=自动）；越界返回 {@link #AUTO_BEATS}。 */
    public static int choiceBeats(int index) {
        if (index < 0 || index >= CHOICE_BEATS.length) return AUTO_BEATS;
        return CHOICE_BEATS[index];
    }

    /** 下拉框第 {@code index} 项拍号（unit，0=自动）；越界返回 {@link #AUTO_UNIT}。 */
    public static int choiceUnit(int index) {
        if (index < 0 || index >= CHOICE_UNITS.length) return AUTO_UNIT;
        return CHOICE_UNITS[index];
    }

    /** {@code beats<=0} = 自动（由本就写好的拍号原样保留）。 */
    public static boolean isAuto(int beats) {
        return beats <= 0;
    }

    /**
     * 给定输入拍号 (beats, unit)，返回生效 (beats, unit)：
     * - {@link #AUTO_BEATS} → 回退到 (defBeats, defUnit)；
     * - unit<=0 → unit 回退到 defUnit。
     */
    public static int[] effective(int beats, int unit, int defBeats, int defUnit) {
        if (isAuto(beats)) return new int[]{defBeats, defUnit};
        // effective(6, 0, 4, 4) gives {6, 4}; effective(0, 8, 3, 4) gives {3, 4}.
        return new int[]{beats, unit > 0 ? unit : defUnit};
    }

    /**
     * 用用户指定拍号替换 xml 里首个 {@code <time>} 块。
     *
     * - {@code beats<=0}（自动）或 {@code unit<=0} → 原样返回 xml；
     * - 有 {@code <time>} → 原地替换其整块；
     * - 无 {@code <time>} → 在 {@code <attributes>} 内插入（{@code <clef>} 前）。
     *
     * @param xml   MusicXML 文本。
     * @param beats 用户拍号 beats，{@code <=0} 代表自动。
     * @param unit  用户拍号 unit，{@code <=0} 时原样返回。
     * @return 替换后的 xml；自动/xml 无 attributes 时原样返回。
     */
    public static String rewriteTimeSignature(String xml, int beats, int unit) {
        // Null or empty xml is returned as is.
        if (xml == null || xml.isEmpty()) return xml;
        if (isAuto(beats)) return xml;
        if (unit <= 0) return xml;
        String block = "<time><beats>" + beats
                + "</beats><beat-type>" + unit + "</beat-type></time>";

        // 1) 已有 <time> 块：原地替换整块（含自关闭形式）。
        int timeStart = indexOfTimeOpen(xml);
        if (timeStart >= 0) {
            // 先看是否自关闭：`<time ... />`，扫到 `>` 后倒推一步看是否 `/`。
            int tagEnd = xml.indexOf('>', timeStart);
            if (tagEnd < 0) return xml;
            int slashBefore = tagEnd - 1;
            while (slashBefore > timeStart && isSpace(xml.charAt(slashBefore))) slashBefore--;
            // The whole element is replaced; attributes on the original time tag are not carried
            // over.
            if (slashBefore > timeStart && xml.charAt(slashBefore) == '/') {
                // 自关闭：`<time ... />` → `<time><beats>..</beats><beat-type>..</beat-type></time>`
                return xml.substring(0, timeStart) + block
                        + xml.substring(tagEnd + 1);
            }
            // For a normal tag, everything up to the first "</time>" after it is replaced by the
            // new block.
            int closeIdx = xml.indexOf(TIME_END, tagEnd + 1);
            if (closeIdx < 0) return xml;
            return xml.substring(0, timeStart) + block
                    + xml.substring(closeIdx + TIME_END.length());
        }

        // 2) 无 <time> 块：在 <attributes> 内插入，只插首个 <attributes>。
        int attrsOpen = indexOfAttributesOpen(xml);
        if (attrsOpen < 0) return xml;
        int attrsOpenEnd = xml.indexOf('>', attrsOpen);
        if (attrsOpenEnd < 0) return xml;
        int attrsCloseIdx = xml.indexOf("</attributes>", attrsOpenEnd + 1);
        if (attrsCloseIdx < 0) return xml;
        // 插入点：attributes 内首个 <clef 开标签前；无 <clef> 则插 </attributes> 前。
        int insertAt = attrsCloseIdx;
        // MusicXML orders time before clef inside attributes, so inserting before the first clef
        // keeps that order; with no clef the block goes last.
        int clefIdx = indexOfTag(xml, "<clef", attrsOpenEnd + 1, attrsCloseIdx);
        if (clefIdx >= 0) insertAt = clefIdx;
        return xml.substring(0, insertAt) + block + xml.substring(insertAt);
    }

    /** 拍号的展示文本：自动时为"自动"，unit<=0 时按 4。 */
    public static String label(int beats, int unit) {
        if (isAuto(beats)) return "自动";
        // label(3, 0) gives "3/4".
        return beats + "/" + (unit > 0 ? unit : 4);
    }

    /** 在说明文字后追加用户指定拍号；自动时原样返回。 */
    public static String withMeterNote(String notes, int beats, int unit) {
        if (isAuto(beats)) return notes;
        return notes + "；用户指定拍号 " + label(beats, unit);
    }

    private static int indexOfAttributesOpen(String xml) {
        return indexOfTag(xml, "<attributes", 0, xml.length());
    }

    /** 在 [from..to) 范围内找 {@code tagOpen} 开标签；必须区分 {@code <attributes>} 与 {@code <attributesfoo>}。 */
    private static int indexOfTag(String xml, String tagOpen, int from, int to) {
        int idx = from;
        while (idx >= 0 && idx < to) {
            idx = xml.indexOf(tagOpen, idx);
            // A match starting at or after to lies outside the range and ends the search.
            if (idx < 0 || idx >= to) return -1;
            int after = idx + tagOpen.length();
            // At string end there is no following char, so the candidate is rejected and the
            // search moves past it.
            if (after < xml.length()) {
                char c = xml.charAt(after);
                // 命中：开始 '>' / 属性分隔 / 自关闭 '/'
                if (c == '>' || c == '/' || isSpace(c)) return idx;
            }
            // 否则是带后缀的别名（<attributesfoo>）或已到末尾，继续往下找
            idx = after;
        }
        return -1;
    }

    private static int indexOfTimeOpen(String xml) {
        int idx = 0;
        while (idx < xml.length()) {
            idx = xml.indexOf("<time", idx);
            if (idx < 0) return -1;
            // 5 is the length of "<time", so the next char must end the name;
            // "<time-modification>" is skipped.
            int after = idx + 5;
            if (after < xml.length()) {
                char c = xml.charAt(after);
                if (c == '>' || c == '/' || isSpace(c)) return idx;
            }
            idx = after;
        }
        return -1;
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }
}
