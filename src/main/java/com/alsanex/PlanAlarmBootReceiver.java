/*
 * After a boot, a clock change or a timezone change, calls 排一条 for every minute key in
 * 计划提醒.INSTANCE.时刻表, so each scheduled minute gets its alarm set again.
 */
package com.alsanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机、改时间或改时区后，把时刻表里每个分钟的闹钟重新排一遍。
 */
public final class PlanAlarmBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        // A broadcast without an action is ignored.
        if (act == null) return;
        switch (act) {
            case "android.intent.action.BOOT_COMPLETED":
            case "android.intent.action.TIME_SET":
            case "android.intent.action.TIMEZONE_CHANGED":
                // 逐个分钟重新排闹钟
                for (int 分钟 : 计划提醒.INSTANCE.时刻表(context).keySet()) {
                    计划提醒.INSTANCE.排一条(context, 分钟);
                }
                break;
            default:
                break;
        }
    }
}
