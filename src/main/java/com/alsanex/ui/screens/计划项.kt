/*
 * Immutable plan record whose derived flags read its status, counts and source strings.
 */
package com.alsanex.ui.screens

data class 计划项(
    val id: Int,
    val 曲名: String,
    val 书: String,
    val 页: Int,
    val 速度: Int,
    val 目标遍数: Int,
    val 已完成: Int,
    val 提醒时间: String,
    val 小节范围: String,
    val 来源: String,
    val 状态: String,
    val 截止: String
) {
    /**
     * Example: target 5 and done 5 is finished; with target 0, only 状态 decides.
     */
    val 做完了: Boolean get() = 状态 == "completed" || (目标遍数 > 0 && 已完成 >= 目标遍数)
    val 是作业: Boolean get() = 来源 == "assignment"
}
