/*
 * Holds the route strings for the navigation graph and builds concrete routes for the patterns
 * with placeholders. PLANS_TAB, RECOGNIZING and SCORE_EDIT hold placeholders in braces, which
 * plans, recognizing and scoreEdit fill in. String segments are encoded with Uri.encode so that a
 * slash or space in a value cannot split or break the path.
 */
package com.alsanex.ui.navigation;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class Routes {
    public static final int $stable = 0;
    public static final String BASICS = "basics";
    public static final String HOME = "home";
    public static final String INSTRUMENT = "instrument";
    /**
     * The single shared instance. The private constructor keeps any other instance from being
     * made.
     */
    public static final Routes INSTANCE = new Routes();
    public static final String MODE_PICK = "mode_pick";
    public static final String MYUPLOADS = "my_uploads";
    public static final String PARENT = "parent_view";
    public static final String PENDING = "pending";
    public static final String PLANS = "plans";
    public static final String PLANS_TAB = "plans/{tab}";
    public static final String PRACTICE = "practice";
    public static final String QUEUE = "pending_queue";
    public static final String RECOGNIZING = "recognizing/{件}/{曲名}";
    public static final String REPORT = "report";
    public static final String RHYTHM = "rhythmread";
    public static final String SCORES = "scores";
    public static final String SCORE_EDIT = "scoreedit/{目录}/{曲名}";
    public static final String SEQ = "seq";
    public static final String SETTINGS = "settings_new";
    public static final String TEACHER = "teacher_home";
    public static final String TUNER = "tuner";
    public static final String UPLOAD = "upload";

    private Routes() {
    }

    /**
     * Example: plans(2) gives "plans/2", which matches PLANS_TAB. The int is appended without
     * encoding, and negative values are included as they are.
     */
    public final String plans(int tabIndex) {
        return "plans/" + tabIndex;
    }

    public final String recognizing(String 件, String 曲名) {
        Intrinsics.checkNotNullParameter(件, "件");
        Intrinsics.checkNotNullParameter(曲名, "曲名");
        // Example: a value "a/b" is encoded as "a%2Fb", so the route keeps exactly three segments.
        // A null argument fails the checks above with an exception before any encoding happens.
        return "recognizing/" + Uri.encode(件) + "/" + Uri.encode(曲名);
    }

    public final String scoreEdit(String 目录, String 曲名) {
        Intrinsics.checkNotNullParameter(目录, "目录");
        Intrinsics.checkNotNullParameter(曲名, "曲名");
        // Uses the same scheme as recognizing, filling SCORE_EDIT's {目录} and {曲名} placeholders in
        // that order.
        return "scoreedit/" + Uri.encode(目录) + "/" + Uri.encode(曲名);
    }
}
