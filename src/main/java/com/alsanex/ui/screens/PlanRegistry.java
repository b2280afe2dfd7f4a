package com.alsanex.ui.screens;

import g2.ComposeModifiers;

import j1.MutableState;

import y6.Intrinsics;

/**
 * 挂起的计划.
 */
public final class PlanRegistry {

    /**
     * Id 0 means nothing is pending, and 匹配 treats any id at or below 0 the same way.
     */
    private final MutableState<Integer> idState = ComposeModifiers.o0(0);
    private final MutableState<String> songNameState = ComposeModifiers.o0("");
    private final MutableState<Integer> targetRepeatsState = ComposeModifiers.o0(0);
    private final MutableState<Integer> completedState = ComposeModifiers.o0(0);
    private PlanRegistry() {}

    public static final PlanRegistry INSTANCE = new PlanRegistry();

    public int getId() { return ((Number)idState.getValue()).intValue(); }
    public int get已完成() { return ((Number)completedState.getValue()).intValue(); }
    public String get曲名() { return (String)songNameState.getValue(); }
    public int get目标遍数() { return ((Number)targetRepeatsState.getValue()).intValue(); }
    public void setId(int v) { idState.setValue(v); }
    public void set已完成(int v) { completedState.setValue(v); }
    public void set曲名(String v) { Intrinsics.f(v, "<set-?>"); songNameState.setValue(v); }
    public void set目标遍数(int v) { targetRepeatsState.setValue(v); }
    /** 曲名对得上就返回挂起的计划 id; 对不上则清掉.
     * @return 计划 id, 没有时为 0 */
    public int 匹配(String 本次曲名) {
        if (getId() <= 0) return 0;
        // An empty stored name never matches, even when the current song name is also empty.
        if (get曲名().length() > 0 && Intrinsics.a(get曲名(), 本次曲名)) return getId();
        // Any mismatch drops the pending plan, so a later call with the right name returns 0 too.
        清掉();
        return 0;
    }

    /** 挂上一个计划项.*/
    public void 挂(StudyPlanItem p) {
        Intrinsics.f(p, "p");
        // All four fields are overwritten together, so nothing from an earlier plan survives.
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
