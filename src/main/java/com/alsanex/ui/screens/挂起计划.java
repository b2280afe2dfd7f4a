/*
 * Holds at most one pending plan item as four pieces of Compose state shared through INSTANCE. 挂
 * copies the id, song name, target and completed count from a 计划项. 匹配 checks a song name against
 * the pending item, and 清掉 resets everything to 0 and the empty string. An id of 0 or less means
 * nothing is pending.
 */
package com.alsanex.ui.screens;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * 挂起的计划.
 */
public final class 挂起计划 {

    /**
     * Starts at 0, the same value 清掉 writes, so a fresh instance reports nothing pending.
     */
    private final MutableState<Integer> idState = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState<String> songNameState = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState<Integer> targetRepeatsState = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState<Integer> completedState = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    private 挂起计划() {}

    public static final 挂起计划 INSTANCE = new 挂起计划();

    public int getId() { return ((Number)idState.getValue()).intValue(); }
    public int get已完成() { return ((Number)completedState.getValue()).intValue(); }
    public String get曲名() { return (String)songNameState.getValue(); }
    public int get目标遍数() { return ((Number)targetRepeatsState.getValue()).intValue(); }
    public void setId(int v) { idState.setValue(v); }
    public void set已完成(int v) { completedState.setValue(v); }
    public void set曲名(String v) { Intrinsics.checkNotNullParameter(v, "<set-?>"); songNameState.setValue(v); }
    public void set目标遍数(int v) { targetRepeatsState.setValue(v); }
    /** 曲名对得上就返回挂起的计划 id; 对不上则清掉.
     * @return 计划 id, 没有时为 0 */
    public int 匹配(String 本次曲名) {
        // With nothing pending, returns 0 without touching the state.
        if (getId() <= 0) return 0;
        // A stored empty name never matches, even against an empty 本次曲名. A match keeps the pending
        // plan, so later calls with the same name match again.
        if (get曲名().length() > 0 && Intrinsics.areEqual(get曲名(), 本次曲名)) return getId();
        // A mismatch discards the pending plan. With "A" pending, 匹配("B") returns 0, and a later
        // 匹配("A") also returns 0.
        清掉();
        return 0;
    }

    /** 挂上一个计划项.*/
    public void 挂(计划项 p) {
        Intrinsics.checkNotNullParameter(p, "p");
        // Replaces any pending plan without checking it first.
        setId(p.getId());
        set曲名(p.get曲名());
        set目标遍数(p.get目标遍数());
        set已完成(p.get已完成());
    }

    /** 清掉挂起的计划.*/
    public void 清掉() {
        setId(0);
        set曲名("");
        set目标遍数(0);
        set已完成(0);
    }
}
