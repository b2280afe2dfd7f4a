/*
 * Scores single notes against the major scale of a chosen key, blending a deviation-based pitch
 * score (70%) with a key-conformity score (30%). The key score penalises repeated out-of-key notes
 * within short windows. A static table, filled once, maps each root pitch class to a 12-entry
 * in-key flag array; setKey picks a row, and evaluateNote reads it for each note and adds to
 * running totals. The getters report averages over all notes since the last reset.
 */
package com.alsanex.evaluation;

public class KeyBasedPitchScorer {
    private static final int MAX_OUT_OF_KEY = 1;
    private static final int NOTE_A = 9;
    private static final int NOTE_Ab = 8;
    private static final int NOTE_B = 11;
    private static final int NOTE_Bb = 10;
    private static final int NOTE_C = 0;
    private static final int NOTE_Cs = 1;
    private static final int NOTE_D = 2;
    private static final int NOTE_Db = 1;
    private static final int NOTE_E = 4;
    private static final int NOTE_Eb = 3;
    private static final int NOTE_F = 5;
    private static final int NOTE_Fs = 6;
    private static final int NOTE_G = 7;
    private static final int NOTE_Gb = 6;
    private static final int WINDOW_SIZE = 4;
    /**
     * The row index is the root pitch class from getKeyRootIndex and the column is the pitch class
     * with C as 0; the static block fills all twelve rows, with F# and Gb sharing row 6.
     */
    private static final boolean[][] KEY_SCALES = new boolean[12][12];
    private String currentKey;
    private boolean[] currentScale;
    /**
     * Window state: the notes and the out-of-key notes counted since the window last restarted,
     * which happens every fourth note.
     */
    private int noteCountSinceLastCheck = 0;
    private int outOfKeyCount = 0;
    private float totalPitchAccuracy = 0.0f;
    private float totalKeyConformity = 0.0f;
    private float latestKeyScore = 100.0f;
    private int sampleCount = 0;

    static {
        setKeyScale("C", new int[]{0, 2, 4, 5, 7, 9, 11});
        setKeyScale("G", new int[]{7, 9, 11, 0, 2, 4, 6});
        setKeyScale("D", new int[]{2, 4, 6, 7, 9, 11, 1});
        setKeyScale("A", new int[]{9, 11, 1, 2, 4, 6, 8});
        setKeyScale("E", new int[]{4, 6, 8, 9, 11, 1, 3});
        setKeyScale("B", new int[]{11, 1, 3, 4, 6, 8, 10});
        setKeyScale("F#", new int[]{6, 8, 10, 11, 1, 3, 5});
        setKeyScale("F", new int[]{5, 7, 9, 10, 0, 2, 4});
        setKeyScale("Bb", new int[]{10, 0, 2, 3, 5, 7, 9});
        setKeyScale("Eb", new int[]{3, 5, 7, 8, 10, 0, 2});
        setKeyScale("Ab", new int[]{8, 10, 0, 1, 3, 5, 7});
        setKeyScale("Db", new int[]{1, 3, 5, 6, 8, 10, 0});
        setKeyScale("Gb", new int[]{6, 8, 10, 11, 1, 3, 5});
    }

    public KeyBasedPitchScorer() {
        setKey("C");
    }

    /**
     * Any name not in the switch, and null, maps to 0, so an unknown key is scored as C.
     */
    private static int getKeyRootIndex(String keyName) {
        if (keyName == null) {
            return 0;
        }
        switch (keyName) {
            case "C":
                return 0;
            case "G":
                return 7;
            case "D":
                return 2;
            case "A":
                return 9;
            case "E":
                return 4;
            case "B":
                return 11;
            case "F#":
            case "Gb":
                return 6;
            case "F":
                return 5;
            case "Bb":
                return 10;
            case "Eb":
                return 3;
            case "Ab":
                return 8;
            case "Db":
                return 1;
            default:
                return 0;
        }
    }

    private void resetWindow() {
        noteCountSinceLastCheck = 0;
        outOfKeyCount = 0;
    }

    /**
     * The offsets are absolute pitch classes, not steps above the root: G marks 7, 9, 11, 0, 2, 4
     * and 6, so F# (6) is in key and F (5) is not.
     */
    private static void setKeyScale(String key, int[] inKeyOffsets) {
        int rootIndex = getKeyRootIndex(key);
        boolean[] scale = new boolean[12];
        for (int offset : inKeyOffsets) {
            scale[offset % 12] = true;
        }
        KEY_SCALES[rootIndex] = scale;
    }

    /**
     * midiNote must be non-negative, since a negative remainder would index the scale array out of
     * range. The pitch score drops 2 points per unit of deviation and is clamped to 0–100, so a
     * deviation of 10 gives 80 and 50 or more gives 0.
     */
    public float evaluateNote(int midiNote, float targetDeviation) {
        int pitchClass = midiNote % 12;
        boolean inKey = isInKey(pitchClass);
        float keyScore = 100.0f;
        float pitchScore = Math.min(100.0f, Math.max(0.0f, 100.0f - (targetDeviation * 2.0f)));
        if (!inKey) {
            // First out-of-key note in a window is tolerated; later ones cost more
            outOfKeyCount++;
            noteCountSinceLastCheck++;
            // Within one four-note window, successive out-of-key notes score 85, 35, 20 and 5. For
            // example, a first out-of-key note with deviation 10 returns 0.3 × 85 + 0.7 × 80 =
            // 81.5.
            if (outOfKeyCount <= 1) {
                keyScore = 85.0f;
            } else {
                keyScore = Math.max(0, 50 - ((outOfKeyCount - 1) * 15));
            }
        } else {
            noteCountSinceLastCheck++;
        }
        // In-key notes also count toward the window, so penalties build up only while out-of-key
        // notes cluster within four notes.
        if (noteCountSinceLastCheck >= 4) {
            resetWindow();
        }
        latestKeyScore = keyScore;
        totalPitchAccuracy += pitchScore;
        totalKeyConformity += keyScore;
        sampleCount++;
        return (keyScore * 0.3f) + (pitchScore * 0.7f);
    }

    public float getAvgKeyConformity() {
        if (sampleCount > 0) {
            return totalKeyConformity / sampleCount;
        }
        return 0.0f;
    }

    public float getAvgPitchAccuracy() {
        if (sampleCount > 0) {
            return totalPitchAccuracy / sampleCount;
        }
        return 0.0f;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    /**
     * Counts the flagged pitch classes of the current scale, which is seven for each row the
     * static block builds.
     */
    public int getInKeyNoteCount() {
        if (currentScale == null) {
            return 0;
        }
        int count = 0;
        for (boolean inScale : currentScale) {
            if (inScale) {
                count++;
            }
        }
        return count;
    }

    /**
     * Lists in-key pitch classes in ascending order from C using sharp names only, so F gives "C D
     * E F G A A#".
     */
    public String getKeyNoteNames() {
        if (currentScale == null) {
            return "";
        }
        String[] noteNames = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            if (currentScale[i]) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(noteNames[i]);
            }
        }
        return sb.toString();
    }

    public float getLatestKeyScore() {
        return latestKeyScore;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    /**
     * Every pitch class counts as in key when no scale is set.
     */
    public boolean isInKey(int pitchClass) {
        if (currentScale == null) {
            return true;
        }
        return currentScale[pitchClass % 12];
    }

    /**
     * Keeps the key and latestKeyScore; only the totals, the sample count and the window start
     * over.
     */
    public void reset() {
        totalPitchAccuracy = 0.0f;
        totalKeyConformity = 0.0f;
        sampleCount = 0;
        resetWindow();
    }

    /**
     * The given name is stored as is, even when the scale falls back to C. The window restarts
     * while the running averages carry on.
     */
    public void setKey(String key) {
        currentKey = key;
        int rootIndex = getKeyRootIndex(key);
        if (rootIndex >= 0 && rootIndex < KEY_SCALES.length) {
            currentScale = KEY_SCALES[rootIndex];
        } else {
            currentScale = KEY_SCALES[0];
        }
        resetWindow();
    }
}
