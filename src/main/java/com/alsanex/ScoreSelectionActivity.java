/*
 * Lists piano, violin and vocal scores as tappable cards for choosing a practice target. onCreate
 * binds the views, fills the list, then wires the back button. A card tap opens
 * ScoreDetailActivity with that score's id, and the optional audio-reference card opens
 * AudioReferenceActivity. Back closes the page with a cancelled result.
 */
package com.alsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alsanex.music.ScoreLibrary;

import java.util.List;

/**
 * 教谱选择页面
 * 从库中选择目标教谱，或进入参考音源页面
 */
public class ScoreSelectionActivity extends androidx.appcompat.app.AppCompatActivity {

    private ScoreLibrary scoreLibrary;
    private LinearLayout layoutScores;
    private Button btnBack;
    private String selectedAudioPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_selection);
        ThemeBar.apply(this);

        scoreLibrary = new ScoreLibrary();

        // initViews must run before loadScores, because loadScores clears and fills layoutScores.
        initViews();
        loadScores();
        setupClickListeners();
    }

    private void initViews() {
        layoutScores = findViewById(R.id.layoutScores);
        btnBack = findViewById(R.id.btnBack);

        CardView cardAudioRef = findViewById(R.id.cardAudioRef);
        // The audio-reference card is optional in the layout. When findViewById returns null, no
        // listener is attached and the rest of the page still works.
        if (cardAudioRef != null) {
            cardAudioRef.setOnClickListener(v -> onAudioReferenceClicked(v));
        }
    }

    private void setupClickListeners() {
        btnBack.setOnClickListener(v -> onCancelClicked(v));
    }

    private void loadScores() {
        layoutScores.removeAllViews();

        // Scores are gathered in the fixed order piano, violin, vocal by appending to the list
        // returned for piano. Guitar scores are not listed on this page.
        List<ScoreLibrary.ScoreInfo> scores = scoreLibrary.getScoresByInstrument(ScoreLibrary.Instrument.PIANO);
        scores.addAll(scoreLibrary.getScoresByInstrument(ScoreLibrary.Instrument.VIOLIN));
        scores.addAll(scoreLibrary.getScoresByInstrument(ScoreLibrary.Instrument.VOCAL));

        for (ScoreLibrary.ScoreInfo score : scores) {
            addScoreCard(score);
        }
    }

    /**
     * Builds the same card layout as the library page: an emoji at the left and a weight-1 column
     * with the bold title and "composer | difficulty". Each card captures its own score for the
     * click handler, so a tap always opens the matching detail.
     */
    private void addScoreCard(ScoreLibrary.ScoreInfo score) {
        CardView card = new CardView(this);
        card.setCardBackgroundColor(0xFF2D2D2D);
        card.setRadius(12);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        cardParams.setMargins(0, 0, 0, 12);
        card.setLayoutParams(cardParams);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setPadding(16, 16, 16, 16);

        TextView icon = new TextView(this);
        icon.setText(score.instrument.emoji);
        icon.setTextSize(32);
        icon.setPadding(0, 0, 16, 0);
        content.addView(icon);

        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        TextView title = new TextView(this);
        title.setText(score.title);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(16);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        info.addView(title);

        TextView detail = new TextView(this);
        detail.setText(score.composer + " | " + score.difficulty.name);
        detail.setTextColor(0xFFA0A0B8);
        detail.setTextSize(12);
        info.addView(detail);

        content.addView(info);
        card.addView(content);
        card.setOnClickListener(v -> onScoreCardClicked(score, v));
        layoutScores.addView(card);
    }

    private void onScoreCardClicked(ScoreLibrary.ScoreInfo score, View view) {
        Intent intent = new Intent(this, ScoreDetailActivity.class);
        // The detail page receives only the id, under the key "score_id", and must read that same
        // key to find the score.
        intent.putExtra("score_id", score.id);
        startActivity(intent);
    }

    private void onAudioReferenceClicked(View view) {
        // This is started with startActivity rather than for a result, so nothing comes back here
        // from that page.
        Intent intent = new Intent(this, AudioReferenceActivity.class);
        startActivity(intent);
    }

    private void onCancelClicked(View view) {
        // RESULT_CANCELED tells a caller that started this page for a result that no score was
        // chosen.
        setResult(RESULT_CANCELED);
        finish();
    }
}
