/*
 * Handles one fired alarm: it reads the minute extra, notifies with the entries stored under that
 * minute in 计划提醒.INSTANCE.时刻表 if there are any, then calls 排一条 for the same minute.
 */
package com.alsanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

/**
 * 闹钟触发接收器：取出该分钟的时刻表，有课就发通知，然后续排下一次。
 * 分钟缺失（-1）时直接返回。
 */
public final class PlanAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final int minute = intent.getIntExtra("分钟", -1);
        Log.e("PLANALARM", "闹钟响 分钟=" + minute + " 时刻表=" + 计划提醒.INSTANCE.时刻表(context));
        // This early return happens before 排一条, so no further alarm is set here.
        if (minute < 0) return;
        List 到了的课 = 计划提醒.INSTANCE.时刻表(context).get(minute);
        if (到了的课 == null) 到了的课 = new java.util.ArrayList<>();
        if (!到了的课.isEmpty()) {
            计划提醒.INSTANCE.发通知(context, minute, 到了的课);
        }
        // 续排
        计划提醒.INSTANCE.排一条(context, minute);
    }
}
