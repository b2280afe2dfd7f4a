package com.alsanex.ui.screens;

import java.util.List;

import m6.s_2;

/**
 * Result holder. Both lists are checked on construction and always set; 错 may be null.
 */
final class u53d6u56de {
    private final List<u5f85u786eu8ba4u4ef6> 待确认;
    private final List<u5f85u786eu8ba4u4ef6> 待识别;
    private final String 错;
    private final boolean 需登录;

    public u53d6u56de() {
        // mask 15 sets all four bits, so both lists take s_2.d, 错 is null and 需登录 is false.
        this(null, null, null, false, 15, null);
    }

    public u53d6u56de(List<u5f85u786eu8ba4u4ef6> 待确认, List<u5f85u786eu8ba4u4ef6> 待识别, String 错, boolean 需登录) {
        y6.i_2.f(待确认, "\u5f85\u786e\u8ba4");
        y6.i_2.f(待识别, "\u5f85\u8bc6\u522b");
        this.待确认 = 待确认;
        this.待识别 = 待识别;
        this.错 = 错;
        this.需登录 = 需登录;
    }

    // Bits in mask mark the arguments that take their default value.
    public u53d6u56de(List 待确认, List 待识别, String 错, boolean 需登录, int mask, y6.e marker) {
        // For example, mask 5 (bits 1 and 4) replaces 待确认 and 错 but keeps the given 待识别 and 需登录.
        this((mask & 1) != 0 ? s_2.d : 待确认, (mask & 2) != 0 ? s_2.d : 待识别, (mask & 4) != 0 ? null : 错, (mask & 8) != 0 ? false : 需登录);
    }

    public final String get错() {
        return this.错;
    }

    public final boolean get需登录() {
        return this.需登录;
    }

    public final List<u5f85u786eu8ba4u4ef6> get待确认() {
        return this.待确认;
    }

    public final List<u5f85u786eu8ba4u4ef6> get待识别() {
        return this.待识别;
    }
}
