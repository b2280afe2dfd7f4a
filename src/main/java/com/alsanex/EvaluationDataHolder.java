/*
 * Keeps one evaluation report in a static field so screens share it; setReport replaces it, and
 * clear resets it to null.
 */
package com.alsanex;

import com.alsanex.evaluation.DetectEvaluator;

public class EvaluationDataHolder {

    private static DetectEvaluator.EvaluationReport report;

    public static void clear() {
        report = null;
    }

    public static DetectEvaluator.EvaluationReport getReport() {
        return report;
    }

    public static void setReport(DetectEvaluator.EvaluationReport report) {
        EvaluationDataHolder.report = report;
    }
}
