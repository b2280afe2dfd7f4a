/*
 * Runs a fixed-length quiz session in one of three modes. An init method sets the mode, sizes the
 * per-session arrays from questionsPerSession and resets progress. For sight-reading and pitch it
 * also fills questionBank with random white-key notes inside a MIDI range. The caller then
 * alternates getCurrentNote() and recordAnswer() until isComplete(), and getReport() summarises
 * resultBank with note names and a letter grade.
 */
package com.alsanex.v2.engine;

/**
 * SelfTrainingEngine — 自我训练
 *
 * 管理视唱 / 节奏 / 音高三种模式的出题、答题记录与训练报告。
 */
public class SelfTrainingEngine {

    // ========== 状态 ==========
    public enum Mode { SIGHT_READING, RHYTHM, PITCH }

    private Mode currentMode;
    private int totalQuestions = 0;
    private int correctAnswers = 0;
    private int currentQuestion = 0;
    /**
     * Read only by the init methods, so a change takes effect from the next init call.
     */
    private int questionsPerSession = 20;  // 默认一次20题

    // 题目库
    private int[] questionBank;           // 题目（MIDI音高）
    /**
     * Allocated alongside questionBank only in initSightReading.
     */
    private int[] correctBank;            // 对应答案
    private boolean[] resultBank;         // 结果记录

    // ========== 公开 API ==========

    /** 初始化视唱模式 */
    public void initSightReading(int level) {
        this.currentMode = Mode.SIGHT_READING;
        this.totalQuestions = questionsPerSession;
        this.questionBank = new int[totalQuestions];
        this.correctBank = new int[totalQuestions];
        this.resultBank = new boolean[totalQuestions];
        this.currentQuestion = 0;
        this.correctAnswers = 0;

        // 出题：在对应的音域内随机（level 超过 3 按 3 处理）
        int[][] ranges = {
                {67, 81},  // G4-A5
                {43, 57},  // G2-A3
                {53, 67},  // F3-G4
                {50, 64},  // D3-E4
        };
        // level must be 0 or more; any value above 3 uses the last range.
        int low = ranges[Math.min(level, 3)][0];
        int high = ranges[Math.min(level, 3)][1];
        int[] scale = {0, 2, 4, 5, 7, 9, 11};

        for (int i = 0; i < totalQuestions; i++) {
            // 随机音名 × 随机八度
            int note;
            do {
                // Picks a random octave among those spanning low to high, then a scale degree.
                // Example: low 67, high 81 gives base 5 or 6, so candidates lie in 60..71 or
                // 72..83.
                int base = (low / 12) + (int)(Math.random() * ((high / 12) - (low / 12) + 1));
                int idx = (int)(Math.random() * 7);
                note = base * 12 + scale[idx];
            } while (note < low || note > high);
            questionBank[i] = note;
        }
    }

    /** 初始化节奏模式 */
    public void initRhythm() {
        this.currentMode = Mode.RHYTHM;
        this.totalQuestions = questionsPerSession;
        // Rhythm mode has no pitch questions: the empty bank makes getCurrentNote() return 60, and
        // report details carry no note name.
        this.questionBank = new int[0];
        this.resultBank = new boolean[totalQuestions];
        this.currentQuestion = 0;
        this.correctAnswers = 0;
    }

    /** 初始化音高模式 */
    public void initPitch(int minMidi, int maxMidi) {
        this.currentMode = Mode.PITCH;
        this.totalQuestions = questionsPerSession;
        this.questionBank = new int[totalQuestions];
        this.resultBank = new boolean[totalQuestions];
        this.currentQuestion = 0;
        this.correctAnswers = 0;

        int[] scale = {0, 2, 4, 5, 7, 9, 11};
        for (int i = 0; i < totalQuestions; i++) {
            int note;
            do {
                // Same rejection loop as sight-reading; the range must contain at least one
                // white-key note, otherwise the loop never ends.
                int base = (minMidi / 12) + (int)(Math.random() * ((maxMidi / 12) - (minMidi / 12) + 1));
                int idx = (int)(Math.random() * 7);
                note = base * 12 + scale[idx];
            } while (note < minMidi || note > maxMidi);
            questionBank[i] = note;
        }
    }

    /** 设置每次题目数 */
    public void setQuestionsPerSession(int n) {
        this.questionsPerSession = n;
    }

    /** 获取当前题目（超出范围时返回 60） */
    public int getCurrentNote() {
        return currentQuestion >= 0 && currentQuestion < questionBank.length
                ? questionBank[currentQuestion] : 60;
    }

    /** 记录结果，返回是否还有下一题 */
    public boolean recordAnswer(boolean correct) {
        // Once the session is over, further calls change nothing and keep returning false.
        if (currentQuestion < totalQuestions) {
            resultBank[currentQuestion] = correct;
            if (correct) correctAnswers++;
            currentQuestion++;
        }
        return currentQuestion < totalQuestions;
    }

    /** 是否完成 */
    public boolean isComplete() {
        return currentQuestion >= totalQuestions;
    }

    /** 准确率 */
    public float getAccuracy() {
        // Divides by the session size, so unanswered questions count as wrong.
        return totalQuestions > 0 ? (float) correctAnswers / totalQuestions : 0;
    }

    /** 生成训练报告 */
    public TrainingReport getReport() {
        TrainingReport r = new TrainingReport();
        r.mode = currentMode;
        r.total = totalQuestions;
        r.correct = correctAnswers;
        r.accuracy = getAccuracy();
        r.details = new String[totalQuestions];
        for (int i = 0; i < totalQuestions; i++) {
            if (i < resultBank.length) {
                r.details[i] = (resultBank[i] ? "✅" : "❌") + " 音" +
                        (questionBank != null && i < questionBank.length ?
                                noteName(questionBank[i]) : "");
            }
        }
        // 等级：S / A / B / C
        r.grade = r.accuracy >= 0.9 ? "S" : r.accuracy >= 0.8 ? "A" : r.accuracy >= 0.6 ? "B" : "C";
        return r;
    }

    private String noteName(int midi) {
        // Uses the naming where MIDI 60 is C4: 60 gives index 0 and octave 4, so "C4"; 61 gives
        // "C#4".
        int note = midi % 12;
        int octave = midi / 12 - 1;
        String[] names = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
        return names[note] + octave;
    }

    /** 获取当前题目索引 */
    public int getCurrentQuestion() { return currentQuestion; }

    /** 获取总题数 */
    public int getTotalQuestions() { return totalQuestions; }

    /** 获取正确数 */
    public int getCorrectCount() { return correctAnswers; }

    // ========== 报告结构体 ==========
    public static class TrainingReport {
        public Mode mode;
        public int total;
        public int correct;
        public float accuracy;
        public String[] details;
        public String grade;
    }
}
