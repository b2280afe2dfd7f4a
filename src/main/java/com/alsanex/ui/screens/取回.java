package com.alsanex.ui.screens;

import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Result holder. Both lists are checked on construction and always set; 错 may be null.
 */
final class 取回 {
    private final List<待确认件> 待确认;
    private final List<待确认件> 待识别;
    private final String 错;
    private final boolean 需登录;

    public 取回() {
        // mask 15 sets all four bits, so both lists take an empty list, 错 is null and 需登录 is false.
        this(null, null, null, false, 15, null);
    }

    public 取回(List<待确认件> 待确认, List<待确认件> 待识别, String 错, boolean 需登录) {
        Intrinsics.checkNotNullParameter(待确认, "\u5f85\u786e\u8ba4");
        Intrinsics.checkNotNullParameter(待识别, "\u5f85\u8bc6\u522b");
        this.待确认 = 待确认;
        this.待识别 = 待识别;
        this.错 = 错;
        this.需登录 = 需登录;
    }

    // Bits in mask mark the arguments that take their default value.
    public 取回(List 待确认, List 待识别, String 错, boolean 需登录, int mask, DefaultConstructorMarker marker) {
        // For example, mask 5 (bits 1 and 4) replaces 待确认 and 错 but keeps the given 待识别 and 需登录.
        this((mask & 1) != 0 ? CollectionsKt.emptyList() : 待确认, (mask & 2) != 0 ? CollectionsKt.emptyList() : 待识别, (mask & 4) != 0 ? null : 错, (mask & 8) != 0 ? false : 需登录);
    }

    public final String get错() {
        return this.错;
    }

    public final boolean get需登录() {
        return this.需登录;
    }

    public final List<待确认件> get待确认() {
        return this.待确认;
    }

    public final List<待确认件> get待识别() {
        return this.待识别;
    }
}
