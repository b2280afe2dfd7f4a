/*
 * Builds single activities under Robolectric with no microphone and no account, and checks their
 * views by resource id. The checks follow clicks, looper idles, or data saved beforehand through
 * PracticeRecordManager and shared preferences. Any state a test needs is written before its
 * activity is built, so it is there when the activity is created. Lookups by visible text use
 * MicActivitiesTest's helpers.
 */
package com.alsanex;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs that run on the phone alone: score library, score detail, reports, box pages. */
@RunWith(RobolectricTestRunner.class)
public class LocalActivitiesTest {

    @Test
    public void scoreLibrarySearchListsMatchingScores() {
        ScoreLibraryActivity a = Robolectric.buildActivity(ScoreLibraryActivity.class).setup().get();
        // showing 全部 again lists the same pieces, no more
        int all = ((LinearLayout) a.findViewById(R.id.layoutScores)).getChildCount();
        ((LinearLayout) a.findViewById(R.id.layoutInstrumentTabs)).getChildAt(0).performClick();
        assertEquals(all, ((LinearLayout) a.findViewById(R.id.layoutScores)).getChildCount());
        ((EditText) a.findViewById(R.id.etSearch)).setText("小星星");
        // Search results replace the list, and the category header reports their count; for
        // example, three rows give 搜索结果 (3首).
        a.findViewById(R.id.btnSearch).performClick();
        int shown = ((LinearLayout) a.findViewById(R.id.layoutScores)).getChildCount();
        assertTrue(shown > 0);
        assertEquals("搜索结果 (" + shown + "首)", ((TextView) a.findViewById(R.id.tvCurrentCategory)).getText().toString());
    }

    @Test
    public void scoreDetailFavouritesAndStartsPractice() {
        ScoreDetailActivity a = Robolectric.buildActivity(ScoreDetailActivity.class,
                new Intent().putExtra("score_id", "p1")).setup().get();
        TextView fav = a.findViewById(R.id.btnFavorite);
        String before = fav.getText().toString();
        fav.performClick();
        // Favouriting changes the button label. Only the change is checked, so the test holds
        // whether p1 started as a favourite or not.
        assertNotEquals(before, fav.getText().toString());
        a.findViewById(R.id.btnStartPractice).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), next.getComponent().getClassName());
        // The practice intent carries the same score_id the detail page was opened with.
        assertEquals("p1", next.getStringExtra("score_id"));
    }

    @Test
    public void evaluationReportBlendsRecordsAndDrillResults() {
        android.content.Context ctx = ApplicationProvider.getApplicationContext();
        // commit() writes synchronously, so the report built below finds the stored rhythm drill
        // line.
        ctx.getSharedPreferences("indie_scores", 0).edit().putString("rhythm_last", "节奏 80分").commit();
        PracticeRecordManager records = new PracticeRecordManager(ctx);
        records.saveRecord("小星星", 82, 80, 85, 81, 60, 8, "C", 90);
        records.saveRecord("欢乐颂", 74, 70, 78, 72, 90, 8, "G", 100);
        EvaluationReportActivity a = Robolectric.buildActivity(EvaluationReportActivity.class).setup().get();
        // two records and one drill result: 2 × 20 + 20 on the practice-volume bar
        assertEquals(60, ((ProgressBar) a.findViewById(R.id.progressBpm)).getProgress());
        assertEquals(56, ((ProgressBar) a.findViewById(R.id.progressRhythm)).getProgress());
        assertNotEquals("--", ((TextView) a.findViewById(R.id.tvTotalScore)).getText().toString());
    }

    @Test
    public void recordListShowsSavedPractice() {
        PracticeRecordManager records = new PracticeRecordManager(ApplicationProvider.getApplicationContext());
        records.saveRecord("小星星", 90, 88, 92, 90, 120, 8, "C", 90);
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // One saved record makes the count 1次 and the average equal to its score, 90分.
        assertEquals("1次", ((TextView) a.findViewById(R.id.tvTotalCount)).getText().toString());
        assertEquals("90分", ((TextView) a.findViewById(R.id.tvAvgScore)).getText().toString());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rvRecords)).getAdapter().getItemCount());
    }

    @Test
    public void wifiSetupSearchEndsWithNoDevice() {
        WifiSetupActivity a = Robolectric.buildActivity(WifiSetupActivity.class).setup().get();
        a.findViewById(R.id.btnSearchDevice).performClick();
        TextView list = a.findViewById(R.id.tvDeviceList);
        assertEquals("⏳ 正在搜索附近Pro设备...", list.getText().toString());
        // 1600 ms of looper time lets the search end, after which the button is enabled again.
        ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("📡 未发现设备", list.getText().toString());
        assertTrue(a.findViewById(R.id.btnSearchDevice).isEnabled());
    }

    @Test
    public void boxPracticeInfoExplainsTheThreeSteps() {
        BoxPracticeInfoActivity a = Robolectric.buildActivity(BoxPracticeInfoActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        assertTrue(MicActivitiesTest.shows(root, "🎹 盒子练习"));
        // textStarting throws AssertionError when no text starts with the heading, so this call is
        // itself the check.
        MicActivitiesTest.textStarting(root, "盒子在家怎么用（三步）");
    }

    /** J33: the legacy home shows the VIP badge and its expiry for a VIP account (set here by the test alone), and the login prompt when logged out. */
    @Test
    public void theOldHomeShowsTheMembershipOfTheAccount() {
        android.content.Context ctx = ApplicationProvider.getApplicationContext();
        ctx.getSharedPreferences("onboarding", 0).edit().putBoolean("done", true).commit();
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built while logged out, the first home shows the login prompt.
        assertEquals("登录后查看会员状态", ((TextView) out.findViewById(R.id.tvSubscriptionInfo)).getText().toString());
        UserManager.getInstance(ctx).login("vip-token", 7, "vip", "vip", "student", true, "2027-06-30");
        // A new MainActivity is built because the first one was created before this VIP login.
        MainActivity vip = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("⭐ VIP", ((TextView) vip.findViewById(R.id.tvSubscriptionBadge)).getText().toString());
        assertTrue(((TextView) vip.findViewById(R.id.tvSubscriptionInfo)).getText().toString().startsWith("会员到期: "));
    }

    /** J46: with no practice yet the growth panel says so. */
    @Test
    public void anEmptyHistoryShowsNoRecordsYet() {
        ProgressActivity a = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        // An exact match, including the line break between the two sentences.
        assertTrue(MicActivitiesTest.shows(a.getWindow().getDecorView(), "暂无练习记录\n开始练习后，成长曲线将在此展示"));
    }
}
