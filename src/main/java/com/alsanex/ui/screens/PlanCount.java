/*
 * Process-wide Compose state for two plan counts, starting at -1 before any count is set.
 * Composables that read the getters recompose when a setter changes the value.
 */
package com.alsanex.ui.screens;

import androidx.compose.runtime.SnapshotStateKt;

import androidx.compose.runtime.MutableState;

/**
 * 计划数, 未知时为 -1.
 */
public final class PlanCount {

    /**
     * With structural equality, setting the same number again does not trigger recomposition.
     */
    private final MutableState<Integer> mineState = SnapshotStateKt.mutableStateOf(-1, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState<Integer> homeworkState = SnapshotStateKt.mutableStateOf(-1, SnapshotStateKt.structuralEqualityPolicy());
    private PlanCount() {}

    public static final PlanCount INSTANCE = new PlanCount();

    public int get我的() { return ((Number)mineState.getValue()).intValue(); }
    public int get作业() { return ((Number)homeworkState.getValue()).intValue(); }
    public void set我的(int v) { mineState.setValue(v); }
    public void set作业(int v) { homeworkState.setValue(v); }
}
