package com.alsanex

// 一条"时刻→曲子"的提醒；同一时刻的多首曲子在排程时归成一组，闹钟一闹发一条。
data class 提醒项(val planId: Int, val 曲名: String, val 时刻: String)
