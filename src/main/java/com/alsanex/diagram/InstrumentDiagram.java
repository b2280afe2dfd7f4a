package com.alsanex.diagram;

/**
 * 乐器「按键 / 按弦位置」示意图控件统一接口，
 * 实现有钢琴键盘图和古筝弦位图。
 *
 * <p>所有 MIDI 参数表示"无"时请用 {@link #NONE}。</p>
 */
public interface InstrumentDiagram {
    /** 表示"无目标 / 无演奏"的哨兵值,与 MIDI 合法范围 (0~127) 不冲突。 */
    int NONE = -1;

    /** 设置当前要求用户弹的目标音高。 */
    void setTargetMidi(int midi);

    /** 设置用户刚弹的音高(用于显示对错 / 反馈色)。 */
    void setPlayedMidi(int midi);

    /** 设置可视化范围(古筝忽略)。 */
    void setMidiRange(int lo, int hi);
}
