/*
 * Holds the current practice session in static fields, so one session exists per process. begin
 * sets the song reference, title and server id, clears the client record id and stamps the start
 * time. Later code reads these fields or fills in the record id. A session counts as open only
 * after begin with a non-blank reference.
 */
package com.alsanex.v2.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** 练习会话状态：songRef 快照与本地生成的 clientRecordId。 */
public final class PracticeSession {

    private static String songRef = "";
    private static String songTitle = "";
    private static int serverSongId = 0;
    private static String clientRecordId = "";
    private static long startedAtMs = 0L;

    private PracticeSession() {}

    public static void begin(String ref, String title, int sid) {
        songRef = (ref == null) ? "" : ref.trim();
        songTitle = (title == null) ? "" : title;
        serverSongId = sid;
        clientRecordId = "";
        // The start time is what makes isOpen true and what startedAtIso formats, so it is set
        // here on every begin.
        startedAtMs = System.currentTimeMillis();
    }

    public static boolean isOpen() {
        return startedAtMs > 0 && !songRef.isEmpty();
    }

    public static String getSongRef() { return songRef; }
    public static String getSongTitle() { return songTitle; }
    public static int getServerSongId() { return serverSongId; }
    public static long getStartedAtMs() { return startedAtMs; }
    public static String getClientRecordId() { return clientRecordId; }
    public static void setClientRecordId(String id) { clientRecordId = (id == null) ? "" : id; }

    public static void setStartedAtMs(long ms) { startedAtMs = ms; }

    /**
     * Formats the start time as a UTC timestamp to the second, for example "2000-01-01T00:00:00Z"
     * style. It returns "" until a start time has been set.
     */
    public static String startedAtIso() {
        if (startedAtMs <= 0) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(startedAtMs));
    }

    public static String summary() {
        return "songRef=" + songRef + " title=" + songTitle + " cid=" + clientRecordId
                + " startedAt=" + startedAtIso();
    }
}
