/*
 * Stores the chosen instrument per user in one SharedPreferences file and keeps it in step with
 * the server. Local edits (set, clear) write the value, a device timestamp and a pending flag in
 * one step, then try an upload. That upload clears pending only if the stored value still equals
 * the uploaded one. syncWithServer fetches the server value and hands it to reconcileFromServer,
 * where InstrumentSyncPolicy chooses to adopt it, push the local value, or do nothing. Methods
 * without a userId act on the current user, falling back to user 0 when none can be read.
 */
package com.alsanex;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * 学习乐器选择的本地存储与服务端同步。
 *
 * 每用户独立 key：inst_u{uid} / inst_at_u{uid} / pending_u{uid} / seen_u{uid}。
 * 同步规则由 {@link InstrumentSyncPolicy} 决定，这里只负责读写 SP 与请求编排；
 * 上传失败时 pending 保持置位，下次同步时补传。
 */
public final class InstrumentStore {

    /**
     * Each key is the prefix below followed by the numeric user id; for example, user 42's choice
     * is stored under inst_u42.
     */
    private static final String PREFS = "instrument_prefs";
    private static final String KEY_PREFIX_INST = "inst_u";
    private static final String KEY_PREFIX_AT = "inst_at_u";
    private static final String KEY_PREFIX_PENDING = "pending_u";
    private static final String KEY_PREFIX_SEEN = "seen_u";

    private InstrumentStore() {}

    /** 供外部复用同一 SP 文件。 */
    public static android.content.SharedPreferences getPreferences(Context context) {
        return prefs(context);
    }

    /** 清空选择 = 改回不筛选；写本地后尽力上传。 */
    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        long updatedAt = System.currentTimeMillis();
        int userId = currentUserId(context);
        // Pending is set before the upload, so a skipped or failed push is retried by a later
        // sync.
        writeLocal(context, userId, "", updatedAt, true);
        pushBestEffort(context, userId, "");
    }
    public static void clearPendingSync(Context context) {
        clearPendingSyncForUser(context, currentUserId(context));
    }

    /**
     * Only the flag is cleared; the stored value and its timestamp are untouched, and write errors
     * are swallowed.
     */
    public static void clearPendingSyncForUser(Context context, int userId) {
        if (context == null) {
            return;
        }
        try {
            prefs(context).edit()
                    .putBoolean(KEY_PREFIX_PENDING + userId, false)
                    .apply();
        } catch (Throwable ignore) {
        }
    }

    /**
     * A null context, a null manager or any exception all map to user 0, so those cases share the
     * u0 keys.
     */
    private static int currentUserId(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            UserManager manager = UserManager.getInstance(context);
            return manager != null ? manager.getUserId() : 0;
        } catch (Throwable ignore) {
            return 0;
        }
    }

    public static String get(Context context) {
        return getForUser(context, currentUserId(context));
    }

    /**
     * Every read passes the stored value through normalizeId. A missing key or a read failure
     * yields an empty string.
     */
    public static String getForUser(Context context, int userId) {
        if (context == null) {
            return "";
        }
        try {
            return InstrumentProfile.normalizeId(
                    prefs(context).getString(KEY_PREFIX_INST + userId, ""));
        } catch (Exception ignore) {
            return "";
        }
    }

    public static long getLocalUpdatedAt(Context context) {
        return getLocalUpdatedAtForUser(context, currentUserId(context));
    }

    /**
     * 0 means no write has been recorded for this user, and read failures also give 0.
     */
    public static long getLocalUpdatedAtForUser(Context context, int userId) {
        if (context == null) {
            return 0L;
        }
        try {
            return prefs(context).getLong(KEY_PREFIX_AT + userId, 0L);
        } catch (Exception ignore) {
            return 0L;
        }
    }

    /** 非空安全版。 */
    public static String getSafe(Context context) {
        String v = get(context);
        return v == null ? "" : v;
    }

    /** 是否已做过明确的乐器选择。 */
    public static boolean hasExplicitChoice(Context context) {
        return InstrumentProfile.isValidId(get(context));
    }

    public static boolean isPendingSync(Context context) {
        return isPendingSyncForUser(context, currentUserId(context));
    }

    /**
     * A stored flag always wins. Without one, a valid local choice counts as pending so the next
     * sync pushes it, and a read failure reports false.
     */
    public static boolean isPendingSyncForUser(Context context, int userId) {
        if (context == null) {
            return false;
        }
        try {
            android.content.SharedPreferences preferences = prefs(context);
            String key = KEY_PREFIX_PENDING + userId;
            if (preferences.contains(key)) {
                return preferences.getBoolean(key, false);
            }
            // 没有 pending 记录时：本地有有效选择即视为待上传。
            return InstrumentProfile.isValidId(getForUser(context, userId));
        } catch (Throwable ignore) {
            return false;
        }
    }

    /** 是否已看过首次选乐器引导。无标记时为 false；读失败时为 true——宁错过引导不骚扰。 */
    public static boolean isWelcomeSeen(Context context) {
        return isWelcomeSeenForUser(context, currentUserId(context));
    }

    /**
     * A null context is also reported as seen.
     */
    public static boolean isWelcomeSeenForUser(Context context, int userId) {
        if (context == null) {
            return true;
        }
        try {
            return prefs(context).getBoolean(KEY_PREFIX_SEEN + userId, false);
        } catch (Exception ignore) {
            return true;
        }
    }

    /**
     * Always marks the current user, and failures are ignored.
     */
    public static void markWelcomeSeen(Context context) {
        if (context == null) {
            return;
        }
        try {
            prefs(context).edit().putBoolean(KEY_PREFIX_SEEN + currentUserId(context), true).apply();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Going through the application context reaches the same file from any kind of Context passed
     * in.
     */
    private static android.content.SharedPreferences prefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 非阻塞上传：未登录或用户不符则跳过；失败不上抛——
     *  pending 补传由之后的 syncWithServer 兜底。 */
    private static void pushBestEffort(Context context, int userId, String inst) {
        try {
            Context app = context.getApplicationContext();
            UserManager um = UserManager.getInstance(app);
            if (um == null || !um.isLoggedIn()) {
                return;
            }
            // Skips when the logged-in user differs from the one whose value was written, so this
            // token never uploads another user's choice.
            if (um.getUserId() != userId) {
                return;
            }
            String token = um.getToken();
            if (token == null || token.isEmpty()) {
                return;
            }
            pushValue(app, userId, token, inst);
        } catch (Throwable ignore) {
            // fail-silent
        }
    }

    /** 单次上传；成功后清该用户的 pending 并记下服务端时间戳。 */
    private static void pushValue(Context ctx, int userId, String token, String inst) {
        try {
            if (token == null || token.isEmpty() || ctx == null) {
                return;
            }
            // The callback captures userId and inst, so the response is applied to the user and
            // value that were sent, not to whoever is current when it returns.
            ApiService.getInstance(ctx).setInstrument(token, inst, new ApiService.ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        long serverAt = data != null
                                ? data.optLong("instrument_updated_at", 0L)
                                : 0L;
                        // A newer local choice made while this upload was in flight keeps its
                        // pending flag and time.
                        if (!java.util.Objects.equals(getForUser(ctx, userId),
                                InstrumentProfile.normalizeId(inst))) {
                            return;
                        }
                        // Uses the server's timestamp when it is present. A missing or zero value
                        // falls back to the device clock.
                        getPreferences(ctx).edit()
                                .putBoolean(KEY_PREFIX_PENDING + userId, false)
                                .putLong(KEY_PREFIX_AT + userId,
                                        serverAt > 0 ? serverAt : System.currentTimeMillis())
                                .apply();
                    } catch (Throwable ignore) {
                    }
                }

                @Override
                public void onError(String err) {
                    // pending 已在写本地时置位，下次对账自动补传
                }
            });
        } catch (Throwable ignore) {
        }
    }

    /** 服务端拉取结果与本地对账，决策由 {@link InstrumentSyncPolicy} 给出：
     *  采纳服务端值写入本地，或把本地值推送到服务端。 */
    public static void reconcileFromServer(
            Context context,
            int userId,
            String token,
            JSONObject data) {
        if (context == null || data == null) {
            return;
        }
        // Missing fields become an empty instrument and time 0, and these are handed to the policy
        // as-is.
        String serverInst = InstrumentProfile.normalizeId(data.optString("instrument", ""));
        long serverAt = data.optLong("instrument_updated_at", 0L);
        InstrumentSyncPolicy.Decision d = InstrumentSyncPolicy.decide(
                getForUser(context, userId),
                getLocalUpdatedAtForUser(context, userId),
                isPendingSyncForUser(context, userId),
                serverInst,
                serverAt);
        if (d.isAdopt()) {
            // An adopted value is written with pending false because it came from the server, and
            // its time falls back to now when serverAt is 0. A push goes through pushValue, which
            // clears pending only on success.
            writeLocal(context, userId, d.value, serverAt > 0 ? serverAt : System.currentTimeMillis(), false);
        } else if (d.isPush()) {
            pushValue(context, userId, token, d.value);
        }
    }

    /** 写本地 → 异步上传。返回值仅表示 id 有效且已写入本地。 */
    public static boolean set(Context context, String id) {
        return setForUser(context, currentUserId(context), id);
    }

    /**
     * Invalid ids are rejected before anything is written. A true result neither waits for nor
     * reflects the upload.
     */
    public static boolean setForUser(Context context, int userId, String id) {
        if (context == null) {
            return false;
        }
        if (!InstrumentProfile.isValidId(id)) {
            return false;
        }
        long updatedAt = System.currentTimeMillis();
        writeLocal(context, userId, id, updatedAt, true);
        pushBestEffort(context, userId, id); // 失败→pending 补传
        return true;
    }

    public static boolean shouldShowWelcomeSetup(Context context, boolean force) {
        // force bypasses the seen flag; otherwise the setup keeps showing until markWelcomeSeen
        // runs for the current user.
        return force || !isWelcomeSeen(context);
    }

    /** 等同于 syncWithServer。 */
    public static void syncPlaceholder(Context context) {
        syncWithServer(context);
    }

    /** 登录状态下拉取服务端值并与本地对账；未登录直接跳过。 */
    public static void syncWithServer(Context context) {
        if (context == null) {
            return;
        }
        try {
            Context app = context.getApplicationContext();
            UserManager um = UserManager.getInstance(app);
            if (um == null || !um.isLoggedIn()) {
                return;
            }
            String token = um.getToken();
            if (token == null || token.isEmpty()) {
                return;
            }
            // The id is captured before the request, so reconciliation writes to the keys of the
            // user who asked, and non-positive ids skip the sync entirely.
            final int uid = um.getUserId();
            if (uid <= 0) {
                return;
            }
            ApiService.getInstance(app).getInstrument(token, new ApiService.ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        reconcileFromServer(app, uid, token, data);
                    } catch (Throwable ignore) {
                    }
                }

                @Override
                public void onError(String err) {
                    // 拉取失败：不改本地
                }
            });
        } catch (Throwable ignore) {
        }
    }

    /** 一次 apply 写入该用户的乐器、时间戳与 pending 标记。 */
    private static void writeLocal(
            Context context,
            int userId,
            String rawId,
            long updatedAt,
            boolean pending) {
        if (context == null) {
            return;
        }
        try {
            // All three keys go through one editor and one apply, so the value, time and pending
            // flag are written together; the id is normalized before it is stored.
            prefs(context).edit()
                    .putString(KEY_PREFIX_INST + userId, InstrumentProfile.normalizeId(rawId))
                    .putLong(KEY_PREFIX_AT + userId, updatedAt)
                    .putBoolean(KEY_PREFIX_PENDING + userId, pending)
                    .apply();
        } catch (Throwable ignore) {
        }
    }
}
