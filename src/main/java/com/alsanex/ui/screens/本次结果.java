/*
 * Holds one evaluation result as a shared singleton and moves it between three forms: the engine's
 * result JSON, its own fields read through getters and setters, and one JSON string kept in
 * private SharedPreferences. 装进 maps engine keys to fields and builds display data, such as mark
 * summaries, problem-bar categories and the advice line. 存盘 writes the fields under Chinese keys,
 * and 从盘恢复 reads the same keys back. Both loaders set hasRealData, which 存盘 needs before it writes
 * anything, and 清空 returns every field to the empty state. Fields are changed in place with no
 * locking, so all callers share one mutable object.
 */
package com.alsanex.ui.screens;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.Triple;

import org.json.JSONArray;
import org.json.JSONObject;

/** 本次评测结果：引擎结果 JSON 经 装进 载入，可存盘并在下次从盘恢复。*/
public final class 本次结果 {
    /**
     * Together with JSON_KEY this names the single stored result, so each 存盘 overwrites the
     * previous one.
     */
    private static final String PREFS_NAME = "last_result";
    private static final String JSON_KEY = "json";

    /**
     * Sole instance, since the constructor is private; every screen reading it sees the same
     * fields.
     */
    public static final 本次结果 INSTANCE = new 本次结果();

    private int score = 0;
    private String note = "";
    private int bestTempo = 0;
    private int measuredBpm = 0;
    private String tempoNote = "";
    private String advice = "";
    /**
     * Empty states use the immutable Collections.emptyList(), so callers must not add to a list
     * they get back before a load.
     */
    private List<Integer> fillBlankBars = Collections.emptyList();
    private boolean fillBlankAnswered = false;
    private boolean fillBlankAsk = false;
    private int fillBlankCustomScore = 0;
    private boolean pickedFillBlank = false;
    private String fillBlankPrompt = "";
    private List<String> performanceMarks = Collections.emptyList();

    /**
     * Becomes true only at the end of a successful 装进 or 从盘恢复, or through its setter; 存盘 writes
     * nothing while it is false.
     */
    private boolean hasRealData = false;
    private String songName = "";
    private String grade = "";
    private int practiceStage = 0;
    private List<ScoreDimension> dimensions = Collections.emptyList();
    private List<ProblemBar> barProblems = Collections.emptyList();
    private List<Pair<Integer, Float>> barTempoOutliers = Collections.emptyList();
    private List<String> problemPhrases = Collections.emptyList();
    private List<String> stablePhrases = Collections.emptyList();
    private String chartForm = "";
    private String chartLibFile = "";

    private 本次结果() {}

    /**
     * A null array gives the immutable empty list. Otherwise a new list gets one optString value
     * per index, so non-string entries are turned into text rather than skipped.
     */
    private static List<String> toStringList(JSONArray a) {
        if (a == null) return Collections.emptyList();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) r.add(a.optString(i));
        return r;
    }

    /** 从本机恢复上次存下的结果；没有存档、曲名为空或解析失败时返回 false。*/
    public boolean 从盘恢复(Context ctx) {
        // Any failure, including a malformed stored string, is logged and reported as false;
        // fields assigned before the failure keep their new values.
        try {
            String json = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(JSON_KEY, null);
            if (json == null) return false;
            JSONObject o = new JSONObject(json);
            // A stored result with an empty song name counts as absent, and returning here leaves
            // hasRealData as it was.
            songName = o.optString("曲名", "");        if (songName.isEmpty()) return false;
            score = o.optInt("分数", 0);
            grade = o.optString("等级", "");
            this.note = o.optString("备注", "");
            bestTempo = o.optInt("按速度", 0);
            measuredBpm = o.optInt("实测BPM", 0);
            tempoNote = o.optString("速度说明", "");
            advice = o.optString("建议", "");
            practiceStage = o.optInt("练习关", 0);
            problemPhrases = toStringList(o.optJSONArray("问题话术"));
            stablePhrases = toStringList(o.optJSONArray("稳定话术"));
            performanceMarks = toStringList(o.optJSONArray("演奏记号"));
            fillBlankAsk = o.optBoolean("漏音待问", false);
            fillBlankPrompt = o.optString("漏音问法", "");
            fillBlankCustomScore = o.optInt("漏音改判分", 0);
            fillBlankAnswered = o.optBoolean("漏音已答", false);
            pickedFillBlank = o.optBoolean("漏音选我弹了", false);
            // A missing array gives the empty list; each element is read with optInt, so a
            // non-numeric entry becomes 0.
            JSONArray fb = o.optJSONArray("漏音小节");
            if (fb == null) {
                fillBlankBars = Collections.emptyList();
            } else {
                List<Integer> fbList = new ArrayList<>();
                for (int i = 0; i < fb.length(); i++) fbList.add(fb.optInt(i));
                fillBlankBars = fbList;
            }
            chartForm = o.optString("谱面形式", "");
            chartLibFile = o.optString("谱库文件", "");
            List<ScoreDimension> dimList = new ArrayList<>();
            JSONArray dims = o.optJSONArray("维度");
            // Non-object entries are skipped; absent numbers read as 0 and absent flags 不评 and 不计分
            // as false.
            if (dims != null) for (int i = 0; i < dims.length(); i++) {
                JSONObject d = dims.optJSONObject(i);
                if (d == null) continue;
                dimList.add(new ScoreDimension(d.optString("icon"), d.optString("name"),
                        d.optInt("score"), d.optInt("maxScore"), d.optString("advice"),
                        d.optBoolean("不评"), d.optBoolean("不计分"),
                        toStringList(d.optJSONArray("明细"))));
            }
            dimensions = dimList;
            List<ProblemBar> barList = new ArrayList<>();
            JSONArray bars = o.optJSONArray("小节问题");
            if (bars != null) for (int i = 0; i < bars.length(); i++) {
                JSONObject b = bars.optJSONObject(i);
                if (b == null) continue;
                List<ProblemItem> items = new ArrayList<>();
                JSONArray its = b.optJSONArray("事项");
                if (its != null) for (int j = 0; j < its.length(); j++) {
                    JSONObject it = its.optJSONObject(j);
                    if (it == null) continue;
                    // A missing beat defaults to 1.0, as in 装进; cents stays null when the key is
                    // absent or JSON null, which is how 存盘 writes an empty value.
                    items.add(new ProblemItem((float) it.optDouble("beat", 1.0), it.optString("kind"),
                            it.optString("expect"), it.optString("got"),
                            it.isNull("cents") ? null : it.optDouble("cents")));
                }
                barList.add(new ProblemBar(b.optInt("barIndex"), b.optString("issue"),
                        b.optString("种类"), items));
            }
            barProblems = barList;
            List<Pair<Integer, Float>> outliers = new ArrayList<>();
            JSONArray bto = o.optJSONArray("小节速度离群");
            if (bto != null) for (int i = 0; i < bto.length(); i++) {
                JSONObject x = bto.optJSONObject(i);
                if (x == null) continue;
                outliers.add(new Pair<>(x.optInt("bar"), (float) x.optDouble("bpm", 0.0)));
            }
            barTempoOutliers = outliers;
            // Reached only after every section parsed, so a load that throws partway returns false
            // without setting the flag.
            hasRealData = true;
            return true;
        } catch (Throwable t) {
            Log.w("引擎", "结果恢复失败 " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return false;
        }
    }

    /** 把当前结果写入本机；只有载入过真数据才写。键与 从盘恢复 读回的一致。*/
    public void 存盘(Context ctx) {
        // The empty state is never persisted, so a result stored in an earlier session stays in
        // place.
        if (!hasRealData) return;
        try {
            JSONObject o = new JSONObject();
            o.put("曲名", songName);
            o.put("分数", score);
            o.put("等级", grade);
            o.put("备注", note);
            o.put("按速度", bestTempo);
            o.put("实测BPM", measuredBpm);
            o.put("速度说明", tempoNote);
            o.put("建议", advice);
            o.put("练习关", practiceStage);
            // Lists are written as JSON arrays under the keys that 从盘恢复 reads back through
            // toStringList.
            o.put("问题话术", new JSONArray(problemPhrases));
            o.put("稳定话术", new JSONArray(stablePhrases));
            o.put("演奏记号", new JSONArray(performanceMarks));
            o.put("漏音待问", fillBlankAsk);
            o.put("漏音问法", fillBlankPrompt);
            o.put("漏音小节", new JSONArray(fillBlankBars));
            o.put("漏音改判分", fillBlankCustomScore);
            o.put("漏音已答", fillBlankAnswered);
            o.put("漏音选我弹了", pickedFillBlank);
            o.put("谱面形式", chartForm);
            o.put("谱库文件", chartLibFile);
            JSONArray darr = new JSONArray();
            for (ScoreDimension d : dimensions) {
                JSONObject j = new JSONObject();
                j.put("icon", d.getIcon());
                j.put("name", d.getName());
                j.put("score", d.getScore());
                j.put("maxScore", d.getMaxScore());
                j.put("advice", d.getAdvice());
                j.put("不评", d.get不评());
                j.put("不计分", d.get不计分());
                j.put("明细", new JSONArray(d.get明细()));
                darr.put(j);
            }
            o.put("维度", darr);
            JSONArray sben = new JSONArray();
            for (ProblemBar b : barProblems) {
                JSONArray items = new JSONArray();
                for (ProblemItem it : b.get事项()) {
                    JSONObject ij = new JSONObject();
                    ij.put("beat", it.getBeat());
                    ij.put("kind", it.getKind());
                    ij.put("expect", it.getExpect());
                    ij.put("got", it.getGot());
                    // A null cents is written as JSONObject.NULL instead of being left out; isNull
                    // in 从盘恢复 then turns it back into null.
                    if (it.getCents() == null) ij.put("cents", JSONObject.NULL);
                    else ij.put("cents", it.getCents().doubleValue());
                    items.put(ij);
                }
                JSONObject bj = new JSONObject();
                bj.put("barIndex", b.getBarIndex());
                bj.put("issue", b.getIssue());
                bj.put("种类", b.get种类());
                bj.put("事项", items);
                sben.put(bj);
            }
            o.put("小节问题", sben);
            JSONArray bto = new JSONArray();
            for (Pair<Integer, Float> p : barTempoOutliers)
                bto.put(new JSONObject().put("bar", p.getFirst().intValue())
                        .put("bpm", p.getSecond().floatValue()));
            o.put("小节速度离群", bto);
            // The whole result is one string under JSON_KEY; apply() writes it in the background,
            // so this method returns before it reaches storage.
            ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(JSON_KEY, o.toString()).apply();
        } catch (Throwable t) {
            Log.w("引擎", "结果存盘失败 " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /** 载入引擎结果 JSON；缺的字段给空态。*/
    public void 装进(JSONObject j, String 曲) {
        // Unlike 从盘恢复, failures here are not swallowed: the outer catch rethrows any Throwable
        // unchanged through sneakyThrow. Fields already assigned keep their new values, and this
        // call does not set hasRealData.
        try {
            // The song name comes from the caller, not from the JSON.
            songName = 曲;
            JSONObject o = j.optJSONObject("overall");
            // A missing overall block gives score 0 and an empty grade and note.
            score = o != null ? o.optInt("score", 0) : 0;
            grade = o != null ? o.optString("grade", "") : "";
            note = o != null ? o.optString("note", "") : "";
            JSONObject tt = j.optJSONObject("target_tempo");
            if (tt != null) {
                bestTempo = tt.optInt("目标速度", 0);
                measuredBpm = tt.optInt("实测BPM", 0);
                tempoNote = tt.optString("口径", "");
            }
            // Optional sections below each get their own try block, so a failure in one does not
            // stop the later sections.
            try {
                JSONArray a0 = j.optJSONArray("用户话术");
                problemPhrases = toStringList(a0);
            } catch (Exception ex) { problemPhrases = Collections.emptyList(); }
            try {
                JSONArray a1 = j.optJSONArray("用户话术_稳定");
                stablePhrases = toStringList(a1);
            } catch (Exception ex) { stablePhrases = Collections.emptyList(); }
            try {
                JSONObject fb = j.optJSONObject("漏音待问");
                // Asking is on only when the block exists and its 要问 is true; the bars default to
                // the empty list when the block or its 小节 array is missing.
                fillBlankAsk = fb != null && fb.optBoolean("要问", false);
                fillBlankPrompt = fb != null ? fb.optString("问法", "") : "";
                fillBlankCustomScore = fb != null ? fb.optInt("改判分", 0) : 0;
                JSONArray fbs = fb != null ? fb.optJSONArray("小节") : null;
                if (fbs == null) {
                    fillBlankBars = Collections.emptyList();
                } else {
                    List<Integer> fbList = new ArrayList<>();
                    for (int i = 0; i < fbs.length(); i++) {
                        fbList.add(fbs.optInt(i));
                    }
                    fillBlankBars = fbList;
                }
            } catch (Exception ex) { fillBlankAsk = false; }
            try {
                // 每种记号：JSON 键 → 显示名
                JSONObject po = j.optJSONObject("演奏记号");
                List<String> parts = new ArrayList<>();
                // Kinds are scanned in this fixed order and empty or missing arrays are skipped,
                // so performanceMarks holds at most three lines. For example 跳音小节 [3, 7] becomes
                // 谱面标了 2 处跳音（第 3、7 小节）.
                if (po != null) for (String[] sec : new String[][]{
                        {"跳音小节", "跳音"}, {"保持音小节", "保持音"}, {"重音小节", "重音"}}) {
                    JSONArray marks = po.optJSONArray(sec[0]);
                    if (marks == null || marks.length() <= 0) continue;
                    List<Integer> nums = new ArrayList<>();
                    for (int i = 0; i < marks.length(); i++) nums.add(marks.optInt(i));
                    StringBuilder joined = new StringBuilder();
                    for (int i = 0; i < nums.size(); i++) {
                        if (i > 0) joined.append("、");
                        joined.append(nums.get(i));
                    }
                    parts.add("谱面标了 " + nums.size() + " 处" + sec[1] + "（第 "
                            + joined + " 小节）");
                }
                performanceMarks = parts;
            } catch (Exception ex) { performanceMarks = Collections.emptyList(); }
            // An absent dimensions object is replaced by an empty one so that each lookup below
            // returns null instead of failing.
            JSONObject dims = j.optJSONObject("dimensions");
            if (dims == null) dims = new JSONObject();
            try {
                // Chart form and library file are taken from the 节奏准确 block only.
                JSONObject sec = dims.optJSONObject("节奏准确");
                chartForm = sec != null ? sec.optString("谱面形式", "") : "";
                chartLibFile = sec != null ? sec.optString("谱库文件", "") : "";
            } catch (Exception ex) { chartForm = ""; chartLibFile = ""; }
            // 引擎键、显示名、图标
            List<Triple<String, String, String>> dimDefs = Arrays.asList(
                    new Triple<>("音名准确", "认谱", "🎼"),
                    new Triple<>("音准度", "音准", "🎯"),
                    new Triple<>("节奏准确", "节奏", "🥁"),
                    new Triple<>("速度稳定", "速度稳定", "⏱"));
            List<ScoreDimension> dimList = new ArrayList<>();
            for (Triple<String, String, String> d : dimDefs) {
                JSONObject s = dims.optJSONObject(d.getFirst());
                if (s == null) continue;
                // isNull is true both for an absent key and for an explicit null. Such a dimension
                // is kept as unrated, with 不评 true and score 0. A score that is negative or not a
                // number (optInt returns -1) drops the dimension.
                boolean scoreMissing = s.isNull("score");
                int dscore = s.optInt("score", -1);
                if (!scoreMissing && dscore < 0) continue;
                boolean notScored = s.optBoolean("不计分", false);
                JSONArray dets = s.optJSONArray("话术");
                List<String> detList = toStringList(dets);
                // Every entry kept from dimDefs gets max score 100, takes the fact text as its
                // advice, and follows dimDefs order.
                dimList.add(new ScoreDimension(d.getThird(), d.getSecond(),
                        scoreMissing ? 0 : dscore, 100, s.optString("fact", ""), scoreMissing,
                        notScored, detList));
            }
            // 表现力 is appended whenever the dimensions block is valid, with max score 0, so the
            // weakest-dimension search below never picks it; only its fact text comes from the
            // engine.
            JSONObject biao = dims.optJSONObject("表现力");
            dimList.add(new ScoreDimension("💫", "表现力", 0, 0,
                    biao != null ? biao.optString("fact", "") : "", false, false,
                    Collections.<String>emptyList()));
            this.dimensions = dimList;

            List<ProblemBar> barList = new ArrayList<>();
            JSONArray sbens = j.optJSONArray("problem_bars");
            if (sbens != null) for (int i = 0; i < sbens.length(); i++) {
                // Each entry must be an object, because getJSONObject throws otherwise and the
                // outer catch rethrows.
                JSONObject b = sbens.getJSONObject(i);
                int barIdx = b.optInt("bar", 0);
                JSONArray items = b.optJSONArray("items");
                // A bar without an items array is dropped from the list.
                if (items == null) continue;
                StringBuilder desc = new StringBuilder();
                Set<String> kinds = new HashSet<>();
                List<ProblemItem> itemList = new ArrayList<>();
                for (int k = 0; k < items.length(); k++) {
                    if (k > 0) desc.append("；");
                    JSONObject it = items.getJSONObject(k);
                    String kind = it.optString("kind");
                    // Item texts are joined with ；. For example beat 2.0, kind 错音, expect C4, got
                    // D4 gives 第2.0拍 错音（C4→D4）; the arrow part appears only when both notes are
                    // non-empty and differ.
                    desc.append("第" + it.optDouble("beat", 1.0) + "拍 " + kind);
                    String e = it.optString("expect");
                    String g = it.optString("got");
                    if (e.length() > 0 && g.length() > 0 && !e.equals(g)) desc.append("（" + e + "→" + g + "）");
                    Double cents = it.isNull("cents") ? null : it.optDouble("cents");
                    itemList.add(new ProblemItem((float) it.optDouble("beat", 1.0), kind, e, g, cents));
                    // 按事项种类归入小节的问题类别
                    switch (kind) {
                        case "漏音": case "错音": kinds.add("音高"); break;
                        case "音准偏差": kinds.add("音准"); break;
                        default: break;
                    }
                }
                // No recognised kind gives 其它, a single category gives that category, and both 音高
                // and 音准 give 混合. For example items 漏音 and 错音 both map to 音高, so the bar's
                // category is 音高.
                String cat = kinds.isEmpty() ? "其它" : kinds.size() > 1 ? "混合" : kinds.iterator().next();
                barList.add(new ProblemBar(barIdx, desc.toString(), cat, itemList));
            }
            this.barProblems = barList;

            // Non-object entries are skipped, and a missing bar or bpm becomes 0.
            List<Pair<Integer, Float>> outliers = new ArrayList<>();
            JSONArray bto = j.optJSONArray("bar_tempo_outliers");
            if (bto != null) for (int i = 0; i < bto.length(); i++) {
                JSONObject x = bto.optJSONObject(i);
                if (x == null) continue;
                outliers.add(new Pair<>(x.optInt("bar", 0), (float) x.optDouble("bpm", 0.0)));
            }
            barTempoOutliers = outliers;

            List<ScoreDimension> scored = new ArrayList<>();
            // Candidates need a positive maxScore and must not be unrated, which leaves out 表现力
            // and dimensions without a score. For example 认谱 70, 音准 60, 节奏 85 selects 音准.
            for (ScoreDimension e : dimList) if (e.getMaxScore() > 0 && !e.get不评()) scored.add(e);
            ScoreDimension weakest = null;
            for (ScoreDimension e : scored) {
                // The strict ">" means ties keep the earlier dimension in dimDefs order. Unrated
                // dimensions are left out of this search.
                if (weakest == null || weakest.getScore() > e.getScore()) weakest = e;
            }

            // For example an empty comment with weakest 音准 whose fact is X gives 这次最弱的是「音准」—— X.
            String cmt = j.optString("comment", "");
            // A non-empty engine comment always wins. Otherwise the weakest dimension's fact text
            // is used, and "" if no rated dimension has a positive maxScore.
            this.advice = cmt.length() > 0 ? cmt
                    : weakest == null ? ""
                    : "这次最弱的是「" + weakest.getName() + "」—— " + weakest.getAdvice();

            // Set last, so this call marks real data only when every step above finished without
            // throwing.
            hasRealData = true;
        } catch (Throwable t) {
            // T is inferred as RuntimeException at this call, so checked exceptions such as
            // JSONException leave without a throws clause; the throw keyword only satisfies the
            // compiler, because sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    public int get分数() {
        return score;
    }

    public String get备注() {
        return note;
    }

    public int get实测BPM() {
        return measuredBpm;
    }

    public List<Pair<Integer, Float>> get小节速度离群() {
        return barTempoOutliers;
    }

    public List<ProblemBar> get小节问题() {
        return barProblems;
    }

    public String get建议() {
        return advice;
    }

    public int get按速度() {
        return bestTempo;
    }

    public String get曲名() {
        return songName;
    }

    /**
     * Lets callers tell a loaded result from the empty state.
     */
    public boolean get有真数据() {
        return hasRealData;
    }

    public List<Integer> get漏音小节() {
        return fillBlankBars;
    }

    public boolean get漏音已答() {
        return fillBlankAnswered;
    }

    public boolean get漏音待问() {
        return fillBlankAsk;
    }

    public int get漏音改判分() {
        return fillBlankCustomScore;
    }

    public boolean get漏音选我弹了() {
        return pickedFillBlank;
    }

    public String get漏音问法() {
        return fillBlankPrompt;
    }

    public List<String> get演奏记号() {
        return performanceMarks;
    }

    public List<String> get稳定话术() {
        return stablePhrases;
    }

    public String get等级() {
        return grade;
    }

    public int get练习关() {
        return practiceStage;
    }

    public List<ScoreDimension> get维度() {
        return dimensions;
    }

    public String get谱库文件() {
        return chartLibFile;
    }

    public String get谱面形式() {
        return chartForm;
    }

    public String get速度说明() {
        return tempoNote;
    }

    public List<String> get问题话术() {
        return problemPhrases;
    }

    public void set分数(int value) {
        score = value;
    }

    public void set备注(String value) {
        note = value;
    }

    public void set实测BPM(int value) {
        measuredBpm = value;
    }

    /**
     * The list is stored as given, so later changes by the caller show up here and in 存盘.
     */
    public void set小节速度离群(List<Pair<Integer, Float>> value) {
        barTempoOutliers = value;
    }

    public void set小节问题(List<ProblemBar> value) {
        barProblems = value;
    }

    public void set建议(String value) {
        advice = value;
    }

    public void set按速度(int value) {
        bestTempo = value;
    }

    public void set曲名(String value) {
        songName = value;
    }

    /**
     * Setting this to true by hand lets 存盘 write whatever the fields hold, even the empty state.
     */
    public void set有真数据(boolean value) {
        hasRealData = value;
    }

    public void set漏音小节(List<Integer> value) {
        fillBlankBars = value;
    }

    public void set漏音已答(boolean value) {
        fillBlankAnswered = value;
    }

    public void set漏音待问(boolean value) {
        fillBlankAsk = value;
    }

    public void set漏音改判分(int value) {
        fillBlankCustomScore = value;
    }

    public void set漏音选我弹了(boolean value) {
        pickedFillBlank = value;
    }

    public void set漏音问法(String value) {
        fillBlankPrompt = value;
    }

    public void set演奏记号(List<String> value) {
        performanceMarks = value;
    }

    public void set稳定话术(List<String> value) {
        stablePhrases = value;
    }

    public void set等级(String value) {
        grade = value;
    }

    public void set练习关(int value) {
        practiceStage = value;
    }

    public void set维度(List<ScoreDimension> value) {
        dimensions = value;
    }

    public void set谱库文件(String value) {
        chartLibFile = value;
    }

    public void set谱面形式(String value) {
        chartForm = value;
    }

    public void set速度说明(String value) {
        tempoNote = value;
    }

    public void set问题话术(List<String> value) {
        problemPhrases = value;
    }

    /** 回到空态。*/
    public void 清空() {
        // Every field goes back to its value in a fresh instance; storage is not touched, so 从盘恢复
        // can still bring the last saved result back.
        hasRealData = false;
        songName = "";
        score = 0;
        grade = "";
        bestTempo = 0;
        measuredBpm = 0;
        tempoNote = "";
        dimensions = Collections.emptyList();
        barProblems = Collections.emptyList();
        advice = "";
        note = "";
        practiceStage = 0;
        barTempoOutliers = Collections.emptyList();
        problemPhrases = Collections.emptyList();
        stablePhrases = Collections.emptyList();
        fillBlankAsk = false;
        fillBlankPrompt = "";
        fillBlankBars = Collections.emptyList();
        fillBlankCustomScore = 0;
        fillBlankAnswered = false;
        pickedFillBlank = false;
        performanceMarks = Collections.emptyList();
        chartForm = "";
        chartLibFile = "";
    }

    /** 不声明地抛出受检异常（如 JSONException）。*/
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original Throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
