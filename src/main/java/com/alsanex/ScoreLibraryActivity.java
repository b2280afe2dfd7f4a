/*
 * Shows the score library as a row of instrument filter tabs above a list of score cards, both
 * built in code. onCreate binds the views, builds the tabs, wires the buttons and fills the list
 * with the combined scores. A tab tap stores the chosen instrument in currentInstrument, recolours
 * the tabs and rebuilds the list. A search replaces the list with keyword matches. Every rebuild
 * clears layoutScores first and rewrites the category label with the number of scores shown.
 */
package com.alsanex;


import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.alsanex.music.ScoreLibrary;

import java.util.List;

/**
 * 教谱库管理页面
 * 列出所有教谱，支持搜索和筛选
 */
public class ScoreLibraryActivity extends androidx.appcompat.app.AppCompatActivity {

    private ScoreLibrary scoreLibrary;
    private LinearLayout layoutInstrumentTabs;
    private LinearLayout layoutScores;
    private EditText etSearch;
    private Button btnSearch;
    private Button btnBack;
    private TextView tvCurrentCategory;

    /**
     * This is the selected filter, where null means the combined view. updateTabSelection compares
     * it by reference, so it must hold the same objects that getInstruments returns.
     */
    private ScoreLibrary.Instrument currentInstrument = null; // null=全部

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_library);
        ThemeBar.apply(this);

        scoreLibrary = new ScoreLibrary();

        // The order matters: the views must be bound before the tab builder and the listeners use
        // them, and showAllScores writes to both layoutScores and tvCurrentCategory.
        initViews();
        setupInstrumentTabs();
        setupClickListeners();
        showAllScores();
    }

    private void initViews() {
        layoutInstrumentTabs = findViewById(R.id.layoutInstrumentTabs);
        tvCurrentCategory = findViewById(R.id.tvCurrentCategory);
        layoutScores = findViewById(R.id.layoutScores);
        etSearch = findViewById(R.id.etSearch);
        btnSearch = findViewById(R.id.btnSearch);
        btnBack = findViewById(R.id.btnBack);
    }

    private void setupInstrumentTabs() {
        // Clearing first keeps tab i matched to instrument i-1 of getInstruments if the tabs are
        // ever rebuilt, and updateTabSelection depends on that mapping.
        layoutInstrumentTabs.removeAllViews();

        // "全部" 标签
        addInstrumentTab(null, "全部", true);

        // 各乐器标签
        for (ScoreLibrary.Instrument instrument : scoreLibrary.getInstruments()) {
            addInstrumentTab(instrument, instrument.emoji + " " + instrument.name, false);
        }
    }

    /**
     * The click lambda captures instrument, and the "全部" tab passes null, so tapping it returns to
     * the combined view. The colour pairs are the same ones updateTabSelection uses, so the first
     * highlight and later ones agree. Padding is in raw pixels and text size in sp.
     */
    private void addInstrumentTab(ScoreLibrary.Instrument instrument, String text, boolean isSelected) {
        TextView tab = new TextView(this);
        tab.setText(text);
        tab.setTextSize(14);
        tab.setPadding(16, 8, 16, 8);

        if (isSelected) {
            tab.setBackgroundColor(0xFF6C5CE7);
            tab.setTextColor(0xFF1A1A1A);
        } else {
            tab.setBackgroundColor(0xFF2D2D2D);
            tab.setTextColor(0xFFFFFFFF);
        }

        tab.setOnClickListener(v -> onInstrumentTabClicked(instrument, v));
        layoutInstrumentTabs.addView(tab);
    }

    private void setupClickListeners() {
        btnBack.setOnClickListener(v -> onBackClicked(v));
        btnSearch.setOnClickListener(v -> onSearchClicked(v));
    }

    private void showAllScores() {
        layoutScores.removeAllViews();

        // The piano list is copied into a new ArrayList so the later addAll calls build a local
        // list instead of adding to the list the library returned. The order is fixed as piano,
        // violin, vocal, guitar. For example, 3+2+4+1 entries gives the label "全部乐谱 (10首)".
        List<ScoreLibrary.ScoreInfo> scores = new java.util.ArrayList<>(scoreLibrary.getScoresByInstrument(ScoreLibrary.Instrument.PIANO));
        scores.addAll(scoreLibrary.getScoresByInstrument(ScoreLibrary.Instrument.VIOLIN));
        scores.addAll(scoreLibrary.getScoresByInstrument(ScoreLibrary.Instrument.VOCAL));
        scores.addAll(scoreLibrary.getScoresByInstrument(ScoreLibrary.Instrument.GUITAR));

        for (ScoreLibrary.ScoreInfo score : scores) {
            addScoreCard(score);
        }

        tvCurrentCategory.setText("全部乐谱 (" + scores.size() + "首)");
    }

    private void filterScores() {
        layoutScores.removeAllViews();

        List<ScoreLibrary.ScoreInfo> scores;
        // For null this method hands off entirely to showAllScores, which clears and relabels
        // again. The early return keeps the loop below from running on an unassigned list.
        if (currentInstrument != null) {
            scores = scoreLibrary.getScoresByInstrument(currentInstrument);
            tvCurrentCategory.setText(currentInstrument.name + " (" + scores.size() + "首)");
        } else {
            showAllScores();
            return;
        }

        for (ScoreLibrary.ScoreInfo score : scores) {
            addScoreCard(score);
        }
    }

    /**
     * Builds one card with the emoji icon on the left and the bold title above "composer |
     * difficulty" on the right. The info column has width 0 and weight 1, so it takes the
     * horizontal space left after the icon. The radius and margins are raw pixels.
     */
    private void addScoreCard(ScoreLibrary.ScoreInfo score) {
        CardView card = new CardView(this);
        card.setCardBackgroundColor(0xFF2D2D2D);
        card.setRadius(12);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        cardParams.setMargins(0, 0, 0, 12);
        card.setLayoutParams(cardParams);
        card.setRadius(12);

        LinearLayout cardContent = new LinearLayout(this);
        cardContent.setOrientation(LinearLayout.HORIZONTAL);
        cardContent.setPadding(16, 16, 16, 16);

        // 乐器图标
        TextView tvEmoji = new TextView(this);
        tvEmoji.setText(score.instrument.emoji);
        tvEmoji.setTextSize(32);
        tvEmoji.setPadding(0, 0, 16, 0);
        cardContent.addView(tvEmoji);

        // 乐谱信息
        LinearLayout infoLayout = new LinearLayout(this);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setLayoutParams(new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
        ));

        TextView tvTitle = new TextView(this);
        tvTitle.setText(score.title);
        tvTitle.setTextColor(0xFFFFFFFF);
        tvTitle.setTextSize(16);
        tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        infoLayout.addView(tvTitle);

        TextView tvInfo = new TextView(this);
        tvInfo.setText(score.composer + " | " + score.difficulty.name);
        tvInfo.setTextColor(0xFFA0A0B8);
        tvInfo.setTextSize(12);
        infoLayout.addView(tvInfo);

        cardContent.addView(infoLayout);
        card.addView(cardContent);

        // Each card captures its own score, so a tap reports that card's title.
        card.setOnClickListener(v -> onScoreCardClicked(score, v));
        layoutScores.addView(card);
    }

    private void onInstrumentTabClicked(ScoreLibrary.Instrument instrument, View view) {
        currentInstrument = instrument;
        updateTabSelection();
        filterScores();
    }

    private void updateTabSelection() {
        for (int i = 0; i < layoutInstrumentTabs.getChildCount(); i++) {
            TextView tab = (TextView) layoutInstrumentTabs.getChildAt(i);
            // Tab 0 is the "全部" tab, and tab i>0 maps to getInstruments().get(i - 1). This assumes
            // getInstruments returns the same order on every call as when the tabs were built. For
            // example, with instruments [piano, violin], selecting violin highlights only tab 2.
            boolean isSelected = (i == 0 && currentInstrument == null) ||
                                (i > 0 && currentInstrument == scoreLibrary.getInstruments().get(i - 1));

            if (isSelected) {
                tab.setBackgroundColor(0xFF6C5CE7);
                tab.setTextColor(0xFF1A1A1A);
            } else {
                tab.setBackgroundColor(0xFF2D2D2D);
                tab.setTextColor(0xFFFFFFFF);
            }
        }
    }

    private void onSearchClicked(View view) {
        String keyword = etSearch.getText().toString().trim();
        // A blank or whitespace-only keyword does nothing and leaves the current list and label in
        // place. A search changes neither currentInstrument nor the tab highlight, so the
        // highlighted tab may not match the results until another tab is tapped.
        if (!keyword.isEmpty()) {
            layoutScores.removeAllViews();
            List<ScoreLibrary.ScoreInfo> scores = scoreLibrary.searchScores(keyword);
            for (ScoreLibrary.ScoreInfo score : scores) {
                addScoreCard(score);
            }
            tvCurrentCategory.setText("搜索结果 (" + scores.size() + "首)");
        }
    }

    /**
     * Tapping a card only shows a short toast with the title and does not navigate anywhere.
     */
    private void onScoreCardClicked(ScoreLibrary.ScoreInfo score, View view) {
        Toast.makeText(this, "选择: " + score.title, Toast.LENGTH_SHORT).show();
    }

    private void onBackClicked(View view) {
        finish();
    }
}
