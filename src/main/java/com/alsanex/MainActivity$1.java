package com.alsanex;

import com.alsanex.ui.UiColors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for the plan request. It updates hasPlans and the plan subtitle.
 */
class MainActivity$1 implements ApiService.ApiCallback {
    final MainActivity mainActivity;

    public MainActivity$1(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSuccess(JSONObject data) {
        try {
            JSONArray plans = data.getJSONArray("plans");
            int count = 0;
            for (int i = 0; i < plans.length(); i++) {
                JSONObject p = plans.getJSONObject(i);
                // A plan counts unless it is flagged deleted. A missing flag counts as present.
                // Three plans with one deleted gives 2.
                if (!p.optBoolean("deleted", false)) count++;
            }
            // Set on the callback's thread, before the UI update is posted.
            MainActivity.setHasPlans(mainActivity, count > 0);
            final int planCount = count;
            mainActivity.runOnUiThread(() -> showPlanCount(planCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // Errors leave hasPlans untouched. Only the subtitle changes.
        mainActivity.runOnUiThread(() -> showLoadFailed());
    }

    private void showPlanCount(int planCount) {
        if (planCount > 0) {
            MainActivity.getPlanSubtitle(mainActivity).setText("有 " + planCount + " 个练习计划");
            MainActivity.getPlanSubtitle(mainActivity).setTextColor(0xFF6C5CE7);  // 紫色高亮
        } else {
            MainActivity.getPlanSubtitle(mainActivity).setText("暂无计划，点击制定");
            MainActivity.getPlanSubtitle(mainActivity).setTextColor(UiColors.textSecondary());
        }
    }

    private void showLoadFailed() {
        MainActivity.getPlanSubtitle(mainActivity).setText("加载失败，点击重试");
        MainActivity.getPlanSubtitle(mainActivity).setTextColor(0xFFFD79A8);  // 粉红色错误
    }
}
