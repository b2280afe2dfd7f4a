/*
 * Shows one score's details, its practice statistics and a favourite toggle, and starts practice
 * for it. onCreate reads the score_id extra and finds the matching ScoreInfo by scanning the
 * library; it closes with a toast when the id is missing or matches nothing. Views are bound,
 * filled from currentScore and EvaluationHistory, and given listeners only after that lookup
 * succeeds. The click handlers read currentScore and scoreId, so they depend on that path having
 * completed. Static dispatch methods let outside callers reach the private handlers.
 */
package com.alsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alsanex.evaluation.EvaluationHistory;
import com.alsanex.music.ScoreLibrary;

/**
 * ScoreDetailActivity 负责乐谱详情页面，展示乐谱信息，支持开始练习。
 */
public class ScoreDetailActivity extends androidx.appcompat.app.AppCompatActivity {

    private ScoreLibrary scoreLibrary;
    private EvaluationHistory evaluationHistory;

    private TextView tvTitle, tvComposer, tvDifficulty, tvBpm, tvKey;
    private TextView tvPracticeCount, tvBestScore, tvLastPractice, tvDescription;
    private TextView tvEmoji, tvInstrument;
    private Button btnBack, btnFavorite, btnStartPractice;

    private String scoreId;
    /**
     * Set in onCreate and replaced after each favourite toggle; every display method and handler
     * reads it.
     */
    private ScoreLibrary.ScoreInfo currentScore;

    // dispatch
    public static void dispatchBackClick(ScoreDetailActivity a, View v) { a.handleBackClick(v); }
    public static void dispatchFavoriteClick(ScoreDetailActivity a, View v) { a.handleFavoriteClick(v); }
    public static void dispatchStartPracticeClick(ScoreDetailActivity a, View v) { a.handleStartPracticeClick(v); }

    private void handleBackClick(View v) { finish(); }

    /**
     * Toggles on the current flag, calls the library, then looks the score up again and redraws
     * the button from that fresh result rather than from the old object.
     */
    private void handleFavoriteClick(View v) {
        if (currentScore.isFavorite) {
            scoreLibrary.removeFromFavorites(scoreId);
            Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            scoreLibrary.addToFavorites(scoreId);
            Toast.makeText(this, "已添加到收藏", Toast.LENGTH_SHORT).show();
        }
        currentScore = findScoreById(scoreId);
        updateFavoriteButton();
    }

    /**
     * Passes the id, title and tempo under the extras score_id, score_title and bpm.
     */
    private void handleStartPracticeClick(View v) {
        Intent intent = new Intent(this, PracticeActivity.class);
        intent.putExtra("score_id", scoreId);
        intent.putExtra("score_title", currentScore.title);
        intent.putExtra("bpm", currentScore.bpm);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        ThemeBar.apply(this);

        scoreLibrary = new ScoreLibrary();
        evaluationHistory = new EvaluationHistory(this);

        scoreId = getIntent().getStringExtra("score_id");
        // Both early exits return before initViews, so on these paths no view fields are bound and
        // no listeners are set.
        if (scoreId == null) {
            Toast.makeText(this, "乐谱ID无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        currentScore = findScoreById(scoreId);
        if (currentScore == null) {
            Toast.makeText(this, "未找到乐谱", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Views must be bound before loadScoreInfo and loadPracticeStats write to them.
        initViews();
        loadScoreInfo();
        loadPracticeStats();
        setupClickListeners();
    }

    private void initViews() {
        tvEmoji = findViewById(R.id.tvEmoji);
        tvInstrument = findViewById(R.id.tvInstrument);
        tvTitle = findViewById(R.id.tvTitle);
        tvComposer = findViewById(R.id.tvComposer);
        tvDifficulty = findViewById(R.id.tvDifficulty);
        tvBpm = findViewById(R.id.tvBpm);
        tvKey = findViewById(R.id.tvKey);
        tvPracticeCount = findViewById(R.id.tvPracticeCount);
        tvBestScore = findViewById(R.id.tvBestScore);
        tvLastPractice = findViewById(R.id.tvLastPractice);
        tvDescription = findViewById(R.id.tvDescription);
        btnBack = findViewById(R.id.btnBack);
        btnFavorite = findViewById(R.id.btnFavorite);
        btnStartPractice = findViewById(R.id.btnStartPractice);
    }

    private void loadScoreInfo() {
        tvEmoji.setText(currentScore.instrument.emoji);
        tvInstrument.setText(currentScore.instrument.name);
        tvTitle.setText(currentScore.title);
        tvComposer.setText(currentScore.composer);
        tvDifficulty.setText(currentScore.difficulty.name);

        // 设置难度颜色
        int difficultyColor = getDifficultyColor(currentScore.difficulty.level);
        tvDifficulty.setTextColor(difficultyColor);

        tvBpm.setText(currentScore.bpm + " BPM");
        tvKey.setText("C大调");

        // 设置描述
        tvDescription.setText(getScoreDescription(currentScore));

        // 更新收藏按钮状态
        updateFavoriteButton();
    }

    private void loadPracticeStats() {
        int practiceCount = evaluationHistory.getPracticeCountForScore(scoreId);
        int bestScore = evaluationHistory.getBestScoreForScore(scoreId);
        String lastPractice = evaluationHistory.getLastPracticeDateForScore(scoreId);

        tvPracticeCount.setText(practiceCount + "次");
        // A best score of zero or below, or a null last date, is shown as a dash placeholder.
        tvBestScore.setText(bestScore > 0 ? bestScore + "分" : "--");
        tvLastPractice.setText(lastPractice != null ? lastPractice : "--");
    }

    /**
     * Back and start practice use one listener class with different integer codes, and favourite
     * uses another listener class; what each code triggers is decided inside those classes.
     */
    private void setupClickListeners() {
        btnBack.setOnClickListener(new ScoreDetailClickListener(this, 0));
        btnFavorite.setOnClickListener(new ActivityNavigationClickListener(this, 18));
        btnStartPractice.setOnClickListener(new ScoreDetailClickListener(this, 1));
    }

    private void updateFavoriteButton() {
        if (currentScore.isFavorite) {
            btnFavorite.setText("★ 已收藏");
            btnFavorite.setBackgroundColor(0xFFFFC107); // 黄色
        } else {
            btnFavorite.setText("☆ 收藏");
            btnFavorite.setBackgroundColor(0xFF2D2D2D); // 深灰色
        }
    }

    /**
     * Levels 1 to 5 get their own colours; any other level is shown in grey.
     */
    private int getDifficultyColor(int level) {
        switch (level) {
            case 1: return 0xFF00CEC9; // 青色
            case 2: return 0xFF8BC34A; // 绿色
            case 3: return 0xFFFFC107; // 黄色
            case 4: return 0xFFFDCB6E; // 橙色
            case 5: return 0xFFE84393; // 粉色
            default: return 0xFFA0A0B8; // 灰色
        }
    }

    /**
     * Builds the text from the difficulty and instrument names, then adds one sentence by level: 2
     * or below, exactly 3, or 4 and above. For example, level 3 takes the middle sentence. A fixed
     * set of four composer names, compared exactly, adds one more sentence.
     */
    private String getScoreDescription(ScoreLibrary.ScoreInfo score) {
        StringBuilder desc = new StringBuilder();

        desc.append("这是一首").append(score.difficulty.name).append("难度的");
        desc.append(score.instrument.name).append("曲，");

        if (score.difficulty.level <= 2) {
            desc.append("适合初学者练习基础技巧。");
        } else if (score.difficulty.level <= 3) {
            desc.append("需要一定的基本功，注意节奏和音准的把握。");
        } else {
            desc.append("技巧要求较高，建议充分热身后再练习。");
        }

        // 根据作曲家添加特色描述
        if (score.composer.equals("莫扎特") || score.composer.equals("贝多芬") ||
            score.composer.equals("肖邦") || score.composer.equals("巴赫")) {
            desc.append("这首作品出自音乐大师之手，是经典的练习曲目。");
        }

        return desc.toString();
    }

    /**
     * Scans every instrument's scores in library order and returns the first id match, or null
     * when nothing matches, which onCreate treats as not found.
     */
    private ScoreLibrary.ScoreInfo findScoreById(String scoreId) {
        for (ScoreLibrary.Instrument instrument : scoreLibrary.getInstruments()) {
            for (ScoreLibrary.ScoreInfo score : scoreLibrary.getScoresByInstrument(instrument)) {
                if (score.id.equals(scoreId)) {
                    return score;
                }
            }
        }
        return null;
    }
}
