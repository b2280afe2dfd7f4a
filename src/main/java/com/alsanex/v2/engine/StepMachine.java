/*
 * Tracks the current step of a five-step practice sequence and maps each step to a fresh
 * StepConfig with metronome, check, highlight and recording settings. nextStep, prevStep and
 * goToStep all go through goToStep, which stores the step and then passes it, with its config, to
 * the single registered listener if there is one. getRecommendation combines the current step with
 * a ComparisonEngine.PracticeReport to choose an advice string, so the step must be set before
 * advice is requested. A new instance starts at READ_SCORE.
 */
package com.alsanex.v2.engine;

/**
 * 五步练谱法 — 按步骤切换节拍器、检查项、高亮与录音配置
 *
 * 五个步骤:
 * 1. 认谱：节拍器关、不检查、不录音
 * 2. 稳节奏：节拍器开、检查节奏
 * 3. 把握音准：节拍器关、检查音高
 * 4. 稳定拍子：节拍器开、音高+节奏双检查
 * 5. 表现力：自由演奏、不检查、全程录音
 */
public class StepMachine {

    /** 五个步骤的定义 */
    public enum Step {
        READ_SCORE(1, "认谱", "认识音符，看清楚每个音的位置"),
        STABLE_RHYTHM(2, "稳节奏", "跟着节拍器，掌握节奏型"),
        PITCH_ACCURACY(3, "把握音准", "弹对每一个音，关注音高偏差"),
        STABLE_TEMPO(4, "稳定拍子", "保持稳定速度，音准+节奏双维度"),
        EXPRESSION(5, "表现力", "自由发挥，感受音乐表达");

        /**
         * id runs 1 to 5 in declaration order, one above ordinal(); navigation uses ordinal(), not
         * id.
         */
        public final int id;
        public final String name;
        public final String description;

        Step(int id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }
    }

    /** 每一步的配置 */
    public static class StepConfig {
        public boolean metronomeOn;
        public boolean pitchCheck;
        public boolean rhythmCheck;
        public int highlightMode;
        public boolean recordAudio;
        public String description;

        public StepConfig(boolean metronomeOn, boolean pitchCheck, boolean rhythmCheck,
                          int highlightMode, boolean recordAudio, String description) {
            this.metronomeOn = metronomeOn;
            this.pitchCheck = pitchCheck;
            this.rhythmCheck = rhythmCheck;
            this.highlightMode = highlightMode;
            this.recordAudio = recordAudio;
            this.description = description;
        }
    }

    /**
     * Starts at READ_SCORE and changes only through goToStep.
     */
    private Step currentStep = Step.READ_SCORE;
    private boolean recommendedMode = true;

    public interface OnStepChangeListener {
        void onStepChanged(Step step, StepConfig config);
    }
    /**
     * Only one listener is kept: setting another replaces it, and setting null turns notifications
     * off.
     */
    private OnStepChangeListener listener;

    public void setListener(OnStepChangeListener l) { this.listener = l; }

    /** 获取当前步骤配置 */
    public StepConfig getConfig() {
        return getConfig(currentStep);
    }

    /**
     * Builds a new StepConfig on every call, so changing the returned fields does not affect later
     * configs. None of the five listed constants reaches the default branch.
     */
    private StepConfig getConfig(Step step) {
        switch (step) {
            case READ_SCORE:
                return new StepConfig(false, false, false, 2, false,
                    "先看谱，熟悉每个音的位置。可以按◀▶逐个浏览。");
            case STABLE_RHYTHM:
                return new StepConfig(true, false, true, 1, false,
                    "跟着节拍器打拍子，只关注节奏对不对。");
            case PITCH_ACCURACY:
                return new StepConfig(false, true, false, 1, false,
                    "弹准每一个音，音分偏差<20算通过。");
            case STABLE_TEMPO:
                return new StepConfig(true, true, true, 1, false,
                    "节奏+音准双维度同时检查，稳定发挥。");
            case EXPRESSION:
                return new StepConfig(false, false, false, 0, true,
                    "自由演奏，系统全程录音。结束后生成表现力分析报告。");
            default:
                return new StepConfig(false, false, false, 1, false, "");
        }
    }

    /** 前进到下一步 — 返回 true 表示有下一步，false 表示已到最后一步 */
    public boolean nextStep() {
        Step[] steps = Step.values();
        int idx = currentStep.ordinal();
        // At EXPRESSION (ordinal 4, length 5) the test fails, so the step stays put, the listener
        // is not called and false is returned.
        if (idx < steps.length - 1) {
            goToStep(steps[idx + 1]);
            return true;
        }
        return false;
    }

    /** 后退到上一步 */
    public boolean prevStep() {
        Step[] steps = Step.values();
        int idx = currentStep.ordinal();
        // At READ_SCORE (ordinal 0) nothing changes and no notification is sent.
        if (idx > 0) {
            goToStep(steps[idx - 1]);
            return true;
        }
        return false;
    }

    /** 直接跳转到指定步骤 */
    public void goToStep(Step step) {
        // Notifies even when step equals the current one, so selecting the same step again resends
        // its config.
        currentStep = step;
        if (listener != null) listener.onStepChanged(step, getConfig(step));
    }

    /**
     * 根据当前步骤和练习报告给出建议
     */
    public String getRecommendation(ComparisonEngine.PracticeReport report) {
        if (report == null) return "开始练习吧";
        switch (currentStep) {
            case READ_SCORE:
                // The threshold is strict, so overallAccuracy 0.8 takes the else branch.
                // ordinal()+1 cannot run past the array here because READ_SCORE comes first, so
                // this names STABLE_RHYTHM.
                if (report.overallAccuracy > 0.8f) return "认谱不错！建议进入" + Step.values()[currentStep.ordinal()+1].name;
                else return "还有几个音不熟，建议多认几遍。重点关注：第" + getWorstBar(report) + "小节";
            case STABLE_RHYTHM:
                if (report.rhythmErrors == 0) return "节奏完美！进入音准训练吧";
                else return "节奏偏差" + report.rhythmErrors + "处，建议跟节拍器练习附点音符";
            case PITCH_ACCURACY:
                if (report.pitchErrors == 0) return "音准完美！进入稳定拍子";
                else return report.pitchErrors + "个音偏高/偏低，建议去自训练系统练听力";
            case STABLE_TEMPO:
                if (report.overallAccuracy > 0.9f) return "稳定发挥！进入表现力阶段自由演奏";
                else return "综合准确率" + String.format("%.0f", report.overallAccuracy * 100) + "%，再练练稳定度";
            case EXPRESSION:
                return "练习完成！查看报告了解整体表现";
            default:
                return "继续练习";
        }
    }

    private int getWorstBar(ComparisonEngine.PracticeReport report) {
        // With no bar summaries it falls back to bar 1. The strict < keeps the first of several
        // equally low bars: accuracies 0.7, 0.5, 0.5 return the second bar's number.
        if (report.barSummaries.isEmpty()) return 1;
        ComparisonEngine.BarSummary worst = report.barSummaries.get(0);
        for (ComparisonEngine.BarSummary s : report.barSummaries) {
            if (s.accuracy < worst.accuracy) worst = s;
        }
        return worst.bar;
    }

    public Step getCurrentStep() { return currentStep; }
    public boolean isRecommendedMode() { return recommendedMode; }
    public void setRecommendedMode(boolean on) { recommendedMode = on; }
}
