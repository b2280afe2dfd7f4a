/*
 * Home screen that, unless onboarding is still pending, shows summary cards for practice, plans,
 * rewards, subscription and teacher recording, and routes taps to their screens. Views and
 * singletons are looked up once in initViews, and then the update methods fill the cards. Reward
 * progress, the last practice report and the plan count are refreshed on every resume, while the
 * subscription text and the teacher card layout are set only at creation. The plan count is
 * fetched asynchronously: PlansCallback writes the result back through the static accessors and
 * records whether any plans exist, which later decides where the plan card leads.
 */
package com.alsanex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.alsanex.evaluation.DetectEvaluator;
import com.alsanex.evaluation.EvaluationHistory;
import com.alsanex.evaluation.RewardManager;
import com.alsanex.ui.UiColors;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public static final String EXTRA_PRACTICE_MODE = "practice_mode";
    public static final String MODE_FOCUS = "focus";
    public static final String MODE_DEEP = "deep";

    private LinearLayout bottomRow;
    private CardView cardStartPractice, cardPlan, cardTeacherRecord, cardSubscription, cardReward;

    private TextView tvPlanSubtitle, tvLastPracticeInfo;

    private EvaluationHistory evaluationHistory;
    private UserManager userManager;
    private ApiService apiService;
    /**
     * Written by PlansCallback after a successful fetch and false until then, so a tap on the plan
     * card before the reply arrives opens plan creation rather than the plan list.
     */
    private boolean hasPlans = false;
    
    // 订阅状态显示
    private TextView tvSubscriptionBadge, tvSubscriptionInfo;
    // 闯关奖励显示
    private TextView tvRewardTierIcon, tvRewardTierLabel, tvRewardStreak, tvRewardMastery;
    private TextView tvRewardBadgeIcons, tvRewardBadgeCount;
    private View layoutRewardBadges;
    private RewardManager rewardManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 检查是否需要显示新手引导
        if (OnboardingActivity.isFirstLaunch(this)) {
            // On first launch the home screen hands over to onboarding and finishes before any
            // view is inflated; finishing inside onCreate skips onResume, so the unbound fields
            // are never read.
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }
        
        setContentView(R.layout.activity_main);
        ThemeBar.apply(this);
        // Order matters: initViews must bind every view and manager before listeners are attached
        // and before updateStatus reads them.
        initViews();
        setupClickListeners();
        updateStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only the parts that can change while another screen is on top; the
        // subscription text and teacher card layout are not updated here.
        updateRewardStatus();
        updateLastPracticeReminder();
        updatePlanStatus();
    }

    // 供计划加载回调访问计划副标题
    public static TextView getPlanSubtitle(MainActivity activity) {
        return activity.tvPlanSubtitle;
    }

    // 供计划加载回调记录是否已有计划
    public static void setHasPlans(MainActivity activity, boolean hasPlans) {
        activity.hasPlans = hasPlans;
    }

    private void initViews() {
        cardStartPractice = findViewById(R.id.cardStartPractice);
        cardPlan = findViewById(R.id.cardPlan);
        cardReward = findViewById(R.id.cardReward);
        cardSubscription = findViewById(R.id.cardSubscription);
        cardTeacherRecord = findViewById(R.id.cardTeacherRecord);
        bottomRow = findViewById(R.id.bottomRow);

        tvPlanSubtitle = findViewById(R.id.tvPlanSubtitle);
        tvLastPracticeInfo = findViewById(R.id.tvLastPracticeInfo);
        // 订阅
        tvSubscriptionBadge = findViewById(R.id.tvSubscriptionBadge);
        tvSubscriptionInfo = findViewById(R.id.tvSubscriptionInfo);
        // 闯关奖励
        tvRewardTierIcon = findViewById(R.id.tvRewardTierIcon);
        tvRewardTierLabel = findViewById(R.id.tvRewardTierLabel);
        tvRewardStreak = findViewById(R.id.tvRewardStreak);
        tvRewardMastery = findViewById(R.id.tvRewardMastery);
        layoutRewardBadges = findViewById(R.id.layoutRewardBadges);
        tvRewardBadgeIcons = findViewById(R.id.tvRewardBadgeIcons);
        tvRewardBadgeCount = findViewById(R.id.tvRewardBadgeCount);

        // Managers are created here, before updateStatus runs, because every update method
        // dereferences them.
        evaluationHistory = new EvaluationHistory(this);
        userManager = UserManager.getInstance(this);
        apiService = ApiService.getInstance(this);
        rewardManager = RewardManager.getInstance(this);
    }

    private void setupClickListeners() {
        // 开始练习按钮
        cardStartPractice.setOnClickListener(this::onStartPracticeClick);

        // 计划按钮
        cardPlan.setOnClickListener(this::onPlanClick);

        // 闯关奖励
        cardReward.setOnClickListener(this::onRewardClick);
        
        // 订阅按钮
        cardSubscription.setOnClickListener(this::onSubscriptionClick);

        // 录制记录按钮
        cardTeacherRecord.setOnClickListener(this::onTeacherRecordClick);

        // 设置图标点击
        findViewById(R.id.tvSettings).setOnClickListener(this::onSettingsClick);
    }

    private void updateStatus() {
        updatePlanStatus();
        updateRewardStatus();
        updateLastPracticeReminder();
        updateSubscriptionStatus();
        updateTeacherCardVisibility();
    }
    
    private void updateSubscriptionStatus() {
        if (userManager != null && userManager.isVip()) {
            // VIP用户
            String expiry = userManager.getVipExpiry();
            // A VIP account with a missing or empty expiry is shown as a permanent membership.
            if (expiry != null && !expiry.isEmpty()) {
                // 格式化显示：只显示日期
                String formattedExpiry = expiry;
                // Keeps only the text before the first 'T', so an ISO-style timestamp shows just
                // its date part; a value without 'T' is shown unchanged.
                if (expiry.contains("T")) {
                    formattedExpiry = expiry.substring(0, expiry.indexOf("T"));
                }
                tvSubscriptionBadge.setText("⭐ VIP");
                tvSubscriptionInfo.setText("会员到期: " + formattedExpiry);
            } else {
                tvSubscriptionBadge.setText("⭐ VIP");
                tvSubscriptionInfo.setText("永久会员");
            }
        } else if (userManager != null && userManager.isLoggedIn()) {
            // 已登录但非VIP
            tvSubscriptionBadge.setText("💎 订阅");
            tvSubscriptionInfo.setText("开通会员享更多权益");
        } else {
            // 未登录
            tvSubscriptionBadge.setText("💎 订阅");
            tvSubscriptionInfo.setText("登录后查看会员状态");
        }
    }
    
    private void updateTeacherCardVisibility() {
        if (cardTeacherRecord == null) return;
        // Any role other than exactly "teacher", including null, hides the recording card.
        boolean isTeacher = "teacher".equals(userManager.getRole());
        // 80 dp converted to pixels, e.g. 160 px at density 2.0; both branches use it, so the
        // subscription card keeps the same height either way.
        int height = (int) (80 * getResources().getDisplayMetrics().density);
        
        if (isTeacher) {
            // 老师：两张卡片均分（各占50%）
            cardTeacherRecord.setVisibility(View.VISIBLE);
            // Width 0 with weight 1 lets the subscription card share the row with the teacher
            // card; the right margin of 4 is in raw pixels, not dp.
            LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(0, height);
            subParams.weight = 1f;
            subParams.setMargins(0, 0, 4, 0);
            cardSubscription.setLayoutParams(subParams);
        } else {
            // 非老师：订阅卡片占满横向空间
            cardTeacherRecord.setVisibility(View.GONE);
            // Replacing the params drops the weight and margin set by the teacher branch, so the
            // card spans the row.
            LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
            cardSubscription.setLayoutParams(subParams);
        }
    }

    private void updatePlanStatus() {
        // Logged-out users get fixed text and hasPlans reset, so the plan card opens plan
        // creation; logged-in users trigger a request whose callback updates the subtitle later.
        if (!userManager.isLoggedIn()) {
            hasPlans = false;
            tvPlanSubtitle.setText("登录后可制定练习计划");
            tvPlanSubtitle.setTextColor(UiColors.textSecondary());
            return;
        }

        apiService.getPlans(userManager.getToken(), new MainActivity.PlansCallback(this));
    }

    private void updateRewardStatus() {
        // Any exception from the reward manager or the views stops the rest of the update
        // silently, leaving the fields already set as they are.
        try {
            String currentSong = rewardManager.getCurrentSongName();
            int globalTier = rewardManager.getGlobalTier();
            // Tier 0 means no trophy yet, so a default icon and label are used instead of indexing
            // the tier tables.
            String tierIcon = globalTier > 0 ? RewardManager.TIER_ICONS[globalTier] : "🏆";
            String tierLabel = globalTier > 0 ? RewardManager.TIER_LABELS[globalTier] : "继续努力";
            
            // 奖杯等级
            tvRewardTierIcon.setText(tierIcon);
            tvRewardTierLabel.setText(tierLabel);
            
            // 连续天数
            int streak = rewardManager.getStreakCount();
            tvRewardStreak.setText("🔥 " + streak + " 天连续练习");
            
            // 练习进度
            if (!currentSong.isEmpty()) {
                int practiced = rewardManager.getPracticedStageCount(currentSong);
                int total = rewardManager.getTotalStageCount();
                tvRewardMastery.setText("已练" + practiced + "/" + total + "关");
            } else {
                int totalCount = rewardManager.getTotalPracticeCount();
                tvRewardMastery.setText(totalCount + "次");
            }
            
            // 徽章（最多显示5个）
            List<RewardManager.Badge> badges = rewardManager.getUnlockedBadges();
            if (!badges.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                // Up to five badges each contribute the first two characters of their name, while
                // the count text uses the full list size, e.g. seven badges show five icons and
                // "等7个徽章".
                int showCount = Math.min(badges.size(), 5);
                for (int i = 0; i < showCount; i++) {
                    String name = badges.get(i).name;
                    // 取名字前两个字符作为徽章
                    sb.append(name, 0, Math.min(2, name.length()));
                }
                tvRewardBadgeIcons.setText(sb.toString());
                tvRewardBadgeCount.setText("等" + badges.size() + "个徽章");
                layoutRewardBadges.setVisibility(View.VISIBLE);
            } else {
                layoutRewardBadges.setVisibility(View.GONE);
            }
            
            // 有奖杯等级时设置图标背景色
            if (globalTier > 0) {
                // The background is only ever set, never cleared, so it stays in place for the
                // life of this activity once a tier has been reached.
                tvRewardTierIcon.setBackgroundColor(0xFF333333); // 灰色
            }
        } catch (Exception e) {
        }
    }

    // ===================== 事件处理 =====================

    private void onStartPracticeClick(View v) {
        // 检查是否有上次未完成的练习
        SharedPreferences prefs = getSharedPreferences("self_study_progress", MODE_PRIVATE);
        // A saved time above 0 together with a non-empty audio name marks a resumable session;
        // missing keys default to 0 and empty, so with nothing saved practice starts directly.
        long lastPracticeTime = prefs.getLong("last_practice_time", 0);
        String lastAudioName = prefs.getString("last_audio_name", "");
        
        if (lastPracticeTime > 0 && !lastAudioName.isEmpty()) {
            // 显示继续练习提示
            int startMs = prefs.getInt("last_ms_start", 0);
            int endMs = prefs.getInt("last_ms_end", 0);
            String stageInfo = "";
            // Both bounds must be positive to show a range; if either is 0 the session is
            // described as the whole piece, e.g. 0 and 16 shows the full-piece text.
            if (startMs > 0 && endMs > 0) {
                stageInfo = "第" + startMs + "-" + endMs + "小节";
            } else {
                stageInfo = "全曲";
            }
            
            // The dialog has no negative button, so dismissing it starts nothing.
            new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("📋 继续上次练习？")
                .setMessage("上次练习：" + lastAudioName + " (" + stageInfo + ")")
                .setPositiveButton("📋 继续上次", (dialog, which) -> {
                    // 直接启动练习
                    Intent intent = new Intent(this, SelfStudyActivity.class);
                    // 恢复上次参数
                    intent.putExtra("session_ms_start", startMs);
                    // The saved bounds are passed even when 0, and absent reference data falls
                    // back to empty strings and 0.
                    intent.putExtra("session_ms_end", endMs);
                    intent.putExtra("ref_notes_json", prefs.getString("last_ref_notes", ""));
                    intent.putExtra("ref_bpm", prefs.getInt("last_ref_bpm", 0));
                    intent.putExtra("ref_time_sig", prefs.getInt("last_ref_time_sig", 0));
                    intent.putExtra("ref_key", prefs.getString("last_ref_key", ""));
                    intent.putExtra("ref_rhythm_json", prefs.getString("last_ref_rhythm", ""));
                    intent.putExtra("ref_chords_json", prefs.getString("last_ref_chords", ""));
                    startActivity(intent);
                })
                .setNeutralButton("🆕 全新练习", (dialog, which) -> {
                    // Starts without extras, so SelfStudyActivity receives none of the stored
                    // reference data.
                    startActivity(new Intent(this, SelfStudyActivity.class));
                })
                
                .show();
        } else {
            // 没有历史，直接进入
            Intent intent = new Intent(this, SelfStudyActivity.class);
            startActivity(intent);
        }
    }

    private void onPlanClick(View v) {
        // Uses the last PlansCallback result, so the destination can differ from what the subtitle
        // shows while a request is still pending.
        if (hasPlans) {
            startActivity(new Intent(this, PlanListActivity.class));
        } else {
            startActivity(new Intent(this, PlanActivity.class));
        }
    }

    private void onTeacherRecordClick(View v) {
        startActivity(new Intent(this, TeacherRecordingActivity.class));
    }
    
    private void onSubscriptionClick(View v) {
        startActivity(new Intent(this, SubscriptionActivity.class));
    }

    private void onRewardClick(View v) {
        // 奖励数据已在首页显示，这里刷新一下
        updateRewardStatus();
    }

    private void onSettingsClick(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }


    private void updateLastPracticeReminder() {
        List<DetectEvaluator.EvaluationReport> reports = EvaluationHistory.getAllReports();

        if (reports.isEmpty()) {
            tvLastPracticeInfo.setText("");
            tvLastPracticeInfo.setVisibility(View.GONE);
            return;
        }

        // The first entry of the list is treated as the most recent report.
        DetectEvaluator.EvaluationReport latest = reports.get(0);
        long now = System.currentTimeMillis();
        // Elapsed time is bucketed with integer division, so partial units are dropped, e.g.
        // 150000 ms gives 2 minutes and 25 hours gives 1 day; a future timestamp gives a negative
        // diff and falls into the first bucket.
        long diff = now - latest.timestamp;

        // 格式化时间
        String timeStr;
        if (diff < 60 * 1000) {
            timeStr = "刚刚";
        } else if (diff < 60 * 60 * 1000) {
            timeStr = (diff / (60 * 1000)) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000) {
            timeStr = (diff / (60 * 60 * 1000)) + "小时前";
        } else {
            timeStr = (diff / (24 * 60 * 60 * 1000)) + "天前";
        }

        // 使用 scoreTitle（评价标语）
        String title = latest.scoreTitle != null && !latest.scoreTitle.isEmpty()
            ? latest.scoreTitle : "上次练习";

        // %.0f rounds the score to a whole number, e.g. 87.6 shows as 88.
        tvLastPracticeInfo.setText("上次: 《" + title + "》 " + String.format("%.0f", latest.totalScore) + "分 · " + timeStr);
        tvLastPracticeInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the plan list reply. View changes are posted with runOnUiThread so they run on the
     * main thread, whichever thread delivers the reply, while hasPlans is written directly.
     */
    static class PlansCallback implements ApiService.ApiCallback {
        final MainActivity mainActivity;

        public PlansCallback(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onSuccess(JSONObject data) {
            try {
                // A reply without a plans array throws, is logged, and leaves both the subtitle
                // and hasPlans unchanged.
                JSONArray plans = data.getJSONArray("plans");
                int count = 0;
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject p = plans.getJSONObject(i);
                    // Entries flagged deleted are excluded and a missing flag counts as live, e.g.
                    // three entries with one deleted give a count of 2.
                    if (!p.optBoolean("deleted", false)) count++;
                }
                MainActivity.setHasPlans(mainActivity, count > 0);
                // Copied into a final local because the lambda cannot capture count, which the
                // loop reassigns.
                final int planCount = count;
                mainActivity.runOnUiThread(() -> showPlanCount(planCount));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
            // The error text is not shown; the subtitle only signals failure, and hasPlans keeps
            // its previous value.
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
}
