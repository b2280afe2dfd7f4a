/*
 * Turns note onsets given in milliseconds into bar, in-bar position and duration snapped to a grid
 * tier (quarter, eighth or sixteenth) and to the fixed duration set in STANDARD. Helper routines
 * estimate or check the tempo from onset spacing and pick the coarsest tier that keeps onsets
 * apart. segParams derives tempo-scaled timing windows, and filterCandidates and filterSegments
 * use them to drop duplicate, ghost and fragment detections before notation. requantizeCore places
 * each kept note on the grid, forces positions strictly forward, then sets durations from the gap
 * to the next note or from the measured release. Everything is static and stateless, and all beat
 * values are in beats of 60000/bpm ms.
 */
package com.alsanex.v2.engine;

import java.util.HashMap;

public final class RhythmQuantizer {

    private RhythmQuantizer() {}

    /**
     * Allowed output durations in beats, in ascending order; quantizeToStandard keeps the earlier
     * entry on a score tie, so this order decides ties.
     */
    public static final float[] STANDARD =
            {0.25f, 0.375f, 0.5f, 1f, 1.5f, 2f, 3f, 4f};

    public static final int TIER_4 = 4;
    public static final int TIER_8 = 8;
    public static final int TIER_16 = 16;
    public static final int DEFAULT_TIER = TIER_8;

    /**
     * Largest distance from the grid, in grid steps, that gridHits still counts as a hit.
     */
    public static final float GRID_HIT_EPS = 0.08f;

    public static final float SPLIT_FRAC = 0.5f;
    public static final int CHORD_SUSPECT_MIN = 2;
    public static final float CHORD_SHARE = 0.35f;
    /**
     * Ratios of main gap to beat length used by checkBpm: at or below the first, the tempo is
     * taken to be twice the set value; at or above the second, half of it.
     */
    public static final float RATIO_HALF_MAX = 0.68f;
    public static final float RATIO_DOUBLE_MIN = 1.45f;

    /**
     * Residual in grid steps above which a same-pitch gap counts as off-grid in isSamePitchSplit
     * and filterCandidates.
     */
    public static final float OFFGRID_TOL = 0.18f;

    public static final float BLIP_FRAC = 0.6f;

    public static final float SPLIT_MAX_K = 0.75f;

    public static final float REFRACTORY_FRAC = 0.5f;

    public static final float FRAG_DUR_K = 0.5f;

    public static final float GHOST_MERGE_MS = 150f;

    public static final float OCTAVE_MERGE_K = 0.75f;
    public static final float SEMITONE_MERGE_K = 0.4f;
    public static final float GHOST_ANY_PITCH_MS = 90f;

    public static final float MIN_NOTE_BEATS = 0.25f;
    public static final float MIN_NOTE_CAP_MS = 0f;


    public static final float SEG_DEBOUNCE_MAX_MS = 90f;
    public static final float SEG_HANGOVER_MS = 70f;

    public static final float REFRACTORY_CAP_MS = 120f;

    public static final boolean SPLIT_OFFGRID_ON = true;
    public static final boolean SPLIT_OFFGRID_STRICT = false;

    public static final int REFRACTORY_FORCE_SEMITONES = 2;

    public static final boolean POS_FROM_ONSET = true;


    public static final float SILENCE_MIN_BEATS = 1f;

    public static final float RELEASE_GRACE_BEATS = 0.25f;

    public static final int AUTO_TIER_MIN_COLLAPSES = 1;

    public static final float TRIPLET_TOL = 0.06f;

    public static final float GAP_MIN_MS = 150f;
    public static final float GAP_MAX_MS = 4000f;
    public static final int   MIN_GAPS_FOR_CHECK = 4;
    public static final int   BPM_MIN = 40;
    public static final int   BPM_MAX = 240;
    public static final int   PREFERRED_BPM = 100;

    /**
     * Grid step in beats for a tier: 1 for TIER_4, 0.25 for TIER_16, and 0.5 for TIER_8 or any
     * other value, so an unknown tier behaves as eighths.
     */
    public static float tierMinBeats(int tierDen) {
        if (tierDen == TIER_4)  return 1f;
        if (tierDen == TIER_16) return 0.25f;
        return 0.5f;
    }

    public static String tierName(int tierDen) {
        if (tierDen == TIER_4)  return "1/4（最小到四分）";
        if (tierDen == TIER_16) return "1/16（最小到十六分）";
        return "1/8（最小到八分）";
    }

    /**
     * Maps any value other than 4 or 16 to 8, so callers can pass unchecked user input.
     */
    public static int normalizeTier(int tierDen) {
        if (tierDen == TIER_4 || tierDen == TIER_16) return tierDen;
        return TIER_8;
    }

    /**
     * Returns the first tier, counting up from the cap, at which countCollapses reports fewer than
     * AUTO_TIER_MIN_COLLAPSES, which means none. A cap of 16, or fewer than two onsets, returns
     * the cap directly. The ladder only climbs to finer tiers, and TIER_16 is the fallback when
     * every tier collapses.
     */
    public static int autoTier(float[] onsetsMs, float anchorMs,
                                int bpm, int beatUnit, int unitsPerBar,
                                int maxTierDen) {
        int cap = normalizeTier(maxTierDen);
        if (onsetsMs == null || onsetsMs.length < 2) return cap;
        if (cap == TIER_16) return TIER_16;

        int[] lad;
        if (cap == TIER_4) lad = new int[]{TIER_4, TIER_8, TIER_16};
        else               lad = new int[]{TIER_8, TIER_16};

        for (int i = 0; i < lad.length; i++) {
            int tryT = lad[i];
            // Skips ladder entries coarser than the cap; with the current ladders this never
            // triggers, because each ladder starts at its cap.
            if (tryT < cap) continue;
            if (countCollapses(onsetsMs, anchorMs, bpm, beatUnit, unitsPerBar,
                    tryT) < AUTO_TIER_MIN_COLLAPSES) {
                return lad[i];
            }
        }
        return TIER_16;
    }

    /**
     * Counts consecutive onsets that snap to the same bar and grid position at the given tier,
     * excluding pairs whose gap reads as a triplet. Example at 120 bpm (500 ms beat): onsets 0 and
     * 200 ms are 0 and 0.4 beats. With eighths they snap to 0 and 0.5, which is no collapse. With
     * quarters both round to 0, which is one collapse. The 0.4-beat gap is 0.067 from 1/3, so it
     * is not a triplet.
     */
    public static int countCollapses(float[] onsetsMs, float anchorMs,
                                      int bpm, int beatUnit, int unitsPerBar,
                                      int tierDen) {
        if (onsetsMs == null || onsetsMs.length < 2) return 0;
        bpm = clampBpm(bpm);
        float beatMs = 60_000f / bpm;
        float quarterPerBar = MeterMath.quarterPerBar(beatUnit, unitsPerBar);
        float minB = tierMinBeats(tierDen);

        // Without a valid anchor, the first onset becomes beat 0.
        float anchor = hasAnchor(anchorMs) ? anchorMs : onsetsMs[0];

        int collapses = 0;
        int prevBar = Integer.MIN_VALUE;
        float prevPos = Float.NaN;
        for (int i = 0; i < onsetsMs.length; i++) {
            float beat = (onsetsMs[i] - anchor) / beatMs;
            // Written as !(beat > 0) so that NaN, as well as negative times before the anchor,
            // clamps to 0.
            if (!(beat > 0f)) beat = 0f;
            int bar = (int) Math.floor(beat / quarterPerBar) + 1;
            float posQ = beat - (bar - 1) * quarterPerBar;
            float pos = Math.round(posQ / minB) * minB;
            // A position that rounds up to the bar length belongs to the next bar at position 0;
            // the epsilon absorbs float error.
            if (pos >= quarterPerBar - 1e-6f) {
                pos -= quarterPerBar;
                bar++;
            }
            if (pos < 0f) pos = 0f;

            if (i > 0) {
                float gapMs = onsetsMs[i] - onsetsMs[i - 1];
                boolean triplet = isTripletGap(gapMs, segParams(bpm, tierDen));
                if (!triplet && bar == prevBar
                        && Math.abs(pos - prevPos) < 1e-4f) {
                    collapses++;
                }
            }
            prevBar = bar;
            prevPos = pos;
        }
        return collapses;
    }

    public static float countInAnchorMs(int bpm) {
        bpm = clampBpm(bpm);
        return 60_000f / bpm;
    }

    /**
     * Length of one beat unit in ms: the quarter-note length at this bpm times
     * MeterMath.beatQuarters(beatUnit).
     */
    public static float countInAnchorMs(int bpm, int beatUnit) {
        bpm = clampBpm(bpm);
        float beatMs = 60_000f / bpm;
        return beatMs * MeterMath.beatQuarters(beatUnit);
    }

    /**
     * NaN and negative values both mean no anchor, so callers pass Float.NaN to request
     * first-onset anchoring.
     */
    public static boolean hasAnchor(float anchorMs) {
        return !Float.isNaN(anchorMs) && anchorMs >= 0f;
    }

    /**
     * Takes the tempo whose beat matches the most common usable gap, then tries half and double of
     * it. A candidate wins on more grid hits; on equal hits, a lower mean residual; on equal fit,
     * being closer to PREFERRED_BPM. Example: a main gap of 600 ms gives base 100, and the
     * candidates 50 and 200 must beat it on those terms. Fewer than two valid gaps, or a base
     * outside 40–240, falls back to 80.
     */
    public static int estimateBpm(float[] onsetsMs, int tierDen) {
        float[] gaps = validGaps(onsetsMs);
        // fallback tempo when there are too few gaps or the estimate is out of range
        if (gaps.length < 2) return 80;
        float main = mainGap(gaps);

        int base = Math.round(60_000f / main);
        if (base < BPM_MIN || base > BPM_MAX) base = 80;

        int best = base;
        int bestHits = gridHits(gaps, base, tierDen);
        float bestFit = gridFit(gaps, base, tierDen);
        for (double k : new double[]{0.5, 2.0}) {
            int cand = (int) Math.round(base * k);
            if (cand < BPM_MIN || cand > BPM_MAX) continue;
            int h = gridHits(gaps, cand, tierDen);
            float f = gridFit(gaps, cand, tierDen);
            if (h > bestHits
                    || (h == bestHits && f < bestFit - 1e-6f)
                    || (h == bestHits && Math.abs(f - bestFit) <= 1e-6f
                        && Math.abs(cand - PREFERRED_BPM)
                           < Math.abs(best - PREFERRED_BPM))) {
                best = cand;
                bestHits = h;
                bestFit = f;
            }
        }
        return best;
    }

    /**
     * Result of checkBpm. suggestedBpm 0 and an empty message mean no change is proposed.
     * ratioKind is 1 to suggest doubling and -1 to suggest halving.
     */
    public static final class BpmCheck {
        public final int usedBpm;
        public final int suggestedBpm;
        public final int ratioKind;
        public final float mainGapMs;
        public final float fitCur;
        public final float fitAlt;
        public final String message;
        public BpmCheck(int usedBpm, int suggestedBpm, int ratioKind,
                         float mainGapMs, float fitCur, float fitAlt,
                         String message) {
            this.usedBpm = usedBpm;
            this.suggestedBpm = suggestedBpm;
            this.ratioKind = ratioKind;
            this.mainGapMs = mainGapMs;
            this.fitCur = fitCur;
            this.fitAlt = fitAlt;
            this.message = message;
        }
    }

    /**
     * Compares the main gap with the beat length at the set tempo. Example: at 60 bpm the beat is
     * 1000 ms. A main gap of 500 ms gives ratio 0.5, which is at most 0.68, and 120 is within
     * range, so it suggests 120 with kind 1. A suggestion survives only if its grid fit is no
     * worse than the current one. Fewer than MIN_GAPS_FOR_CHECK valid gaps returns an empty check
     * with mainGapMs 0.
     */
    public static BpmCheck checkBpm(float[] onsetsMs, int usedBpm,
                                     int tierDen) {
        usedBpm = clampBpm(usedBpm);
        float[] gaps = validGaps(onsetsMs);
        if (gaps.length < MIN_GAPS_FOR_CHECK) {
            return new BpmCheck(usedBpm, 0, 0, 0f, 0f, 0f, "");
        }
        float main = mainGap(gaps);
        float beatMs = 60_000f / usedBpm;
        float ratio = main / beatMs;

        int sug = 0;
        int kind = 0;
        // Doubling is offered only if the result stays within BPM_MAX; halving rounds and must
        // stay at or above BPM_MIN.
        if (ratio <= RATIO_HALF_MAX && usedBpm * 2 <= BPM_MAX) {
            sug = usedBpm * 2; kind = 1;
        } else if (ratio >= RATIO_DOUBLE_MIN
                   && Math.round(usedBpm / 2f) >= BPM_MIN) {
            sug = Math.round(usedBpm / 2f); kind = -1;
        }

        float fitCur = gridFit(gaps, usedBpm, tierDen);
        if (sug == 0) {
            return new BpmCheck(usedBpm, 0, 0, main, fitCur, fitCur, "");
        }
        float fitAlt = gridFit(gaps, sug, tierDen);
        // A suggestion that fits the onsets worse than the current tempo is withdrawn, but both
        // fits are still reported.
        if (fitAlt > fitCur + 1e-6f) {
            return new BpmCheck(usedBpm, 0, 0, main, fitCur, fitAlt, "");
        }

        // The user-facing message is in Chinese and states the main gap, the beat length, and the
        // proposed tempo.
        String msg = "⚠️ 检测到实际速度约为设定("
                + usedBpm + "BPM)"
                + (kind > 0
                   ? "的 2 倍：主间隔 " + Math.round(main) + "ms ≈ 拍长("
                     + Math.round(beatMs) + "ms)的一半，八分会被画成十六分。"
                     + "是否改为 " + sug + " BPM？"
                   : "的一半：主间隔 " + Math.round(main) + "ms ≈ 拍长("
                     + Math.round(beatMs) + "ms)的两倍，时值会整体加倍。"
                     + "是否改为 " + sug + " BPM？");
        return new BpmCheck(usedBpm, sug, kind, main, fitCur, fitAlt, msg);
    }

    public static int clampBpm(int bpm) {
        return Math.max(BPM_MIN, Math.min(BPM_MAX, bpm));
    }

    /**
     * Absolute beat of an onset from the anchor, rounded to the tier grid and clamped at 0. It is
     * not split into bars, and unlike countCollapses it does not check the anchor for NaN.
     */
    public static float onsetAbsBeat(float onsetMs, float anchorMs,
                                      int bpm, int tierDen) {
        float beatMs = 60_000f / clampBpm(bpm);
        float beat = (onsetMs - anchorMs) / beatMs;
        if (!(beat > 0f)) beat = 0f;
        float minB = tierMinBeats(tierDen);
        return Math.round(beat / minB) * minB;
    }

    /**
     * An onset that lands before the anchor by more than half of the tier's smallest step is
     * left over from the count-in clicks, not part of the take. Without an anchor nothing is.
     */
    public static boolean isCountInResidue(float onsetMs, float anchorMs,
                                           int bpm, int tierDen) {
        if (!hasAnchor(anchorMs)) return false;
        float beatMs = 60_000f / clampBpm(bpm);
        return onsetMs < anchorMs - tierMinBeats(tierDen) * beatMs / 2f;
    }

    /**
     * Gaps between consecutive onsets in their given order, keeping only those from 150 to 4000 ms
     * inclusive. Out-of-range gaps are dropped rather than bridged, so the result can be shorter
     * than n-1 or empty.
     */
    public static float[] validGaps(float[] onsetsMs) {
        if (onsetsMs == null || onsetsMs.length < 2) return new float[0];
        float[] tmp = new float[onsetsMs.length - 1];
        int n = 0;
        for (int i = 1; i < onsetsMs.length; i++) {
            float g = onsetsMs[i] - onsetsMs[i - 1];
            if (g < GAP_MIN_MS || g > GAP_MAX_MS) continue;
            tmp[n++] = g;
        }
        float[] out = new float[n];
        System.arraycopy(tmp, 0, out, 0, n);
        return out;
    }

    /**
     * Finds the most populated 50 ms bin, with ties going to the bin met first, and returns the
     * mean of the gaps in it, never below GAP_MIN_MS. Example: gaps 480, 510, 730 fall in bins
     * 500, 500, 750, so the result is (480+510)/2 = 495. An empty or null input returns 500.
     */
    public static float mainGap(float[] gaps) {
        if (gaps == null || gaps.length == 0) return 500f;
        int bestCount = -1;
        int bestBin = -1;
        for (int i = 0; i < gaps.length; i++) {
            int bin = Math.round(gaps[i] / 50f) * 50;
            int c = 0;
            for (int j = 0; j < gaps.length; j++) {
                if (Math.round(gaps[j] / 50f) * 50 == bin) c++;
            }
            if (c > bestCount) { bestCount = c; bestBin = bin; }
        }
        float sum = 0f;
        int n = 0;
        for (int i = 0; i < gaps.length; i++) {
            if (Math.round(gaps[i] / 50f) * 50 == bestBin) {
                sum += gaps[i]; n++;
            }
        }
        return n > 0 ? Math.max(GAP_MIN_MS, sum / n)
                     : Math.max(GAP_MIN_MS, bestBin);
    }

    /**
     * Mean distance of each gap from the nearest whole grid step, in grid-step units, so lower is
     * better. Example at 120 bpm with eighths (250 ms step): a 300 ms gap is 1.2 steps and adds
     * 0.2. Empty input returns Float.MAX_VALUE so that it never wins a comparison.
     */
    public static float gridFit(float[] gaps, int bpm, int tierDen) {
        if (gaps == null || gaps.length == 0) return Float.MAX_VALUE;
        float beatMs = 60_000f / clampBpm(bpm);
        float minB = tierMinBeats(tierDen);
        float sum = 0f;
        int n = 0;
        for (int i = 0; i < gaps.length; i++) {
            float beats = gaps[i] / beatMs / minB;
            float q = Math.round(beats);
            sum += Math.abs(beats - q);
            n++;
        }
        return n > 0 ? sum / n : Float.MAX_VALUE;
    }

    /**
     * Counts gaps within GRID_HIT_EPS steps of the grid; same measure as gridFit but thresholded.
     */
    public static int gridHits(float[] gaps, int bpm, int tierDen) {
        if (gaps == null || gaps.length == 0) return 0;
        float beatMs = 60_000f / clampBpm(bpm);
        float minB = tierMinBeats(tierDen);
        int n = 0;
        for (int i = 0; i < gaps.length; i++) {
            float beats = gaps[i] / beatMs / minB;
            float q = Math.round(beats);
            if (Math.abs(beats - q) < GRID_HIT_EPS) n++;
        }
        return n;
    }

    /**
     * Distance of a beat length from the nearest grid multiple, in grid steps, ranging from 0 to
     * 0.5; the zero guard cannot trigger with the current tierMinBeats values.
     */
    public static float gridResidual(float beats, int tierDen) {
        float minB = tierMinBeats(tierDen);
        if (minB <= 0f) return 0f;
        float q = beats / minB;
        return Math.abs(q - Math.round(q));
    }

    public static float minNoteMs(int bpm, int tierDen) {
        return segParams(bpm, tierDen).minNoteMs;
    }

    /**
     * Example at 120 bpm with eighths: beatMs 500, grid step 250, minNote 125, blip 75, splitMerge
     * max(70, 125) = 125, refractory min(62.5, 120) = 62.5, debounce min(90, 62.5) = 62.5, octave
     * merge 187.5, semitone merge 100. The minimum note is always a sixteenth regardless of tier.
     */
    public static SegParams segParams(int bpm, int tierDen) {
        bpm = clampBpm(bpm);
        tierDen = normalizeTier(tierDen);
        float beatMs = 60_000f / bpm;
        float minGapMs = beatMs * tierMinBeats(tierDen);
        float minNoteMs = beatMs * MIN_NOTE_BEATS;
        float blipMs   = minNoteMs * BLIP_FRAC;
        float splitMergeMs = Math.max(SEG_HANGOVER_MS, minGapMs * SPLIT_FRAC);
        float refractoryMs = Math.min(minNoteMs * REFRACTORY_FRAC,
                                       REFRACTORY_CAP_MS);
        float debounceMs   = Math.min(SEG_DEBOUNCE_MAX_MS, minGapMs * 0.25f);
        float octaveMergeMs   = minGapMs * OCTAVE_MERGE_K;
        float semitoneMergeMs = minGapMs * SEMITONE_MERGE_K;
        return new SegParams(bpm, tierDen, beatMs, minGapMs, minNoteMs,
                              blipMs, splitMergeMs, refractoryMs, debounceMs,
                              octaveMergeMs, semitoneMergeMs);
    }

    /**
     * Timing windows derived by segParams for one tempo and tier; all values are in ms except bpm
     * and tier.
     */
    public static final class SegParams {
        public final int   bpm;
        public final int   tier;
        public final float beatMs;
        /**
         * Holds the grid step in ms, which is the minGapMs computed in segParams.
         */
        public final float minLegalMs;
        public final float minNoteMs;
        public final float blipMs;
        public final float splitMergeMs;
        public final float refractoryMs;
        public final float debounceMs;
        public final float octaveMergeMs;
        public final float semitoneMergeMs;
        public SegParams(int bpm, int tier, float beatMs, float minLegalMs,
                   float minNoteMs, float blipMs, float splitMergeMs,
                   float refractoryMs, float debounceMs,
                   float octaveMergeMs, float semitoneMergeMs) {
            this.bpm = bpm;
            this.tier = tier;
            this.beatMs = beatMs;
            this.minLegalMs = minLegalMs;
            this.minNoteMs = minNoteMs;
            this.blipMs = blipMs;
            this.splitMergeMs = splitMergeMs;
            this.refractoryMs = refractoryMs;
            this.debounceMs = debounceMs;
            this.octaveMergeMs = octaveMergeMs;
            this.semitoneMergeMs = semitoneMergeMs;
        }
    }

    /**
     * True when at least two distinct pitches each make up at least 35% of the list, which
     * suggests two notes sounding together. Example with ten pitches: four of 60 and four of 64
     * both reach the 3.5 threshold, so the result is true. The SegParams argument is not read.
     */
    public static boolean isPolyphonicSuspect(int[] pitches,
                                               SegParams P) {
        if (pitches == null || pitches.length == 0) return false;
        HashMap<Integer, Integer> counts = new HashMap<>();
        for (int i = 0; i < pitches.length; i++) {
            Integer c = counts.get(pitches[i]);
            counts.put(pitches[i], (c == null ? 0 : c) + 1);
        }
        float threshold = pitches.length * CHORD_SHARE;
        int suspect = 0;
        for (Integer c : counts.values()) {
            if (c >= threshold) suspect++;
        }
        return suspect >= CHORD_SUSPECT_MIN;
    }

    /**
     * Decides whether a same-pitch event at curTimeMs belongs to the earlier event rather than
     * being a new note. Checks run in order: a different pitch is never a split; a gap of zero or
     * less is always a split; a very short window with a gap under one grid step, or any gap under
     * splitMergeMs, merges; gaps of at least 0.75 grid steps or triplet-length gaps stay separate.
     * Example at 120 bpm with eighths: 100 ms merges, while 150 ms (0.3 beat) is a triplet and
     * stays separate.
     */
    public static boolean isSamePitchSplit(int prevPitch, float prevTimeMs,
            int cur, float curTimeMs, float windowMs, SegParams P) {
        int pp = prevPitch;
        int pc = cur;
        if (pc != pp) return false;
        float dt = curTimeMs - prevTimeMs;
        if (dt <= 0f) return true;
        if (windowMs < P.blipMs && dt < P.minLegalMs) return true;
        if (dt < P.splitMergeMs) return true;
        if (dt >= P.minLegalMs * SPLIT_MAX_K) return false;
        if (isTripletGap(dt, P)) return false;
        boolean offGridGap = gridResidual(dt / P.beatMs, P.tier)
                > OFFGRID_TOL;
        boolean tinyDur    = windowMs < P.minLegalMs * FRAG_DUR_K;
        boolean blipDur    = windowMs < P.blipMs;
        // With the current flags, a remaining gap splits if the window is under half a grid step,
        // or if the gap is off-grid and the window is also under blipMs.
        return SPLIT_OFFGRID_ON && (tinyDur || (SPLIT_OFFGRID_STRICT
                ? (offGridGap || blipDur) : (offGridGap && blipDur)));
    }

    /**
     * True within 0.06 beats of 1/3 or 2/3 of a beat, so triplet spacing is never treated as a
     * fragment or a collapse.
     */
    public static boolean isTripletGap(float dtMs, SegParams P) {
        float beats = dtMs / P.beatMs;
        return Math.abs(beats - 1f / 3f) < TRIPLET_TOL
                || Math.abs(beats - 2f / 3f) < TRIPLET_TOL;
    }

    public static float ghostMergeMs(int bpm, int tierDen) {
        return segParams(bpm, tierDen).splitMergeMs;
    }

    public static boolean isGhost(int prevPitch, float prevTimeMs,
                                   int cur, float curTimeMs,
                                   float windowMs) {
        return prevPitch == cur && (curTimeMs - prevTimeMs) < windowMs;
    }

    /**
     * Walks candidates in time order and compares each one with the last kept candidate rather
     * than the immediately previous one, so a run of rejected fragments is measured against a
     * single anchor. The first candidate is always kept. The window passed to isSamePitchSplit is
     * the gap to the following candidate, or dt for the last one. candTimes must be at least as
     * long as pitches.
     */
    public static boolean[] filterCandidates(int[] pitches,
                                              float[] candTimes,
                                              SegParams P) {
        int n = (pitches == null) ? 0 : pitches.length;
        boolean[] keep = new boolean[n];
        if (n == 0) return keep;
        keep[0] = true;
        int lastKept = 0;
        for (int i = 1; i < n; i++) {
            float dt = candTimes[i] - candTimes[lastKept];

            float dtNext = (i + 1 < n)
                    ? candTimes[i + 1] - candTimes[i] : dt;
            int dpPitch = Math.abs(pitches[i] - pitches[lastKept]);

            // A near-identical pitch (under two semitones apart) inside the refractory window is a
            // retrigger and is dropped before any other test.
            if (dt < P.refractoryMs && dpPitch < REFRACTORY_FORCE_SEMITONES) {
                keep[i] = false;
                continue;
            }

            if (isSamePitchSplit(pitches[lastKept], candTimes[lastKept],
                    pitches[i], candTimes[i], dtNext, P)) {
                keep[i] = false;
                continue;
            }

            // Extra rule for the final candidate only: a same-pitch, short, off-grid, non-triplet
            // gap is dropped even if isSamePitchSplit kept it, since no following candidate exists
            // to judge its window.
            if (i == n - 1
                    && pitches[i] == pitches[lastKept]
                    && dt < P.minLegalMs * SPLIT_MAX_K
                    && !isTripletGap(dt, P)
                    && gridResidual(dt / P.beatMs, P.tier) > OFFGRID_TOL) {
                keep[i] = false;
                continue;
            }
            keep[i] = true;
            lastKept = i;
        }
        return keep;
    }

    /**
     * Like filterCandidates but for segments with ends. The gap is measured from the latest end
     * seen so far, and that end is extended by dropped segments too. This way a chain of
     * overlapping fragments keeps merging into the last kept note. The first matching rule
     * decides; durMs is at least 1 ms.
     */
    public static boolean[] filterSegments(int[] pitches,
            float[] segStarts, float[] segEnds, SegParams P) {
        int n = (pitches == null) ? 0 : pitches.length;
        boolean[] keep = new boolean[n];
        if (n == 0) return keep;
        keep[0] = true;
        float lastEndMs = segEnds[0];
        int lastKept = 0;
        for (int i = 1; i < n; i++) {
            float durMs = Math.max(1f, segEnds[i] - segStarts[i]);
            float dt    = segStarts[i] - lastEndMs;
            int dpPitch = Math.abs(pitches[i] - pitches[lastKept]);
            boolean drop = false;

            if (dt < P.refractoryMs && dpPitch < REFRACTORY_FORCE_SEMITONES) {
                drop = true;
            } else if (isSamePitchSplit(pitches[lastKept], segStarts[lastKept],
                                         pitches[i], segStarts[i], durMs, P)) {
                drop = true;
            } else if (dpPitch == 12 && dt < P.octaveMergeMs) {
                drop = true;
            } else if (dpPitch <= 1 && dt < P.semitoneMergeMs) {
                drop = true;
            } else if (dpPitch == 0 && dt < SEG_HANGOVER_MS) {
                drop = true;
            } else if (dpPitch <= 1 && durMs < P.minNoteMs) {
                drop = true;
            }

            if (drop) {
                if (segEnds[i] > lastEndMs) lastEndMs = segEnds[i];
                continue;
            }
            keep[i] = true;
            lastEndMs = segEnds[i];
            lastKept = i;
        }
        return keep;
    }

    /**
     * Picks the allowed standard value with the smallest error relative to its own size, skipping
     * values below the tier step; relative scoring favours the larger value when the input lies
     * between two. Example with eighths and 0.7: 0.5 scores 0.4 and 1 scores 0.3, so the result is
     * 1.
     */
    public static float quantizeToStandard(float duration, int tierDen) {
        float minB = tierMinBeats(tierDen);
        float best = minB;
        float bestScore = Float.MAX_VALUE;
        for (int i = 0; i < STANDARD.length; i++) {
            float s = STANDARD[i];
            if (s < minB - 1e-6f) continue;
            float score = Math.abs(duration - s) / Math.max(s, 0.25f);
            if (score < bestScore) { bestScore = score; best = s; }
        }
        return best;
    }

    /**
     * Snaps a measured sounding length, then rounds up to the next standard value if that value is
     * within a small grace. The grace is the smallest of 0.25 beat, half a grid step, and half the
     * distance to that next value. Example with eighths, display 1.5 and next 2: grace is 0.25, so
     * the next value needs at least 1.75 beats. NaN or non-positive input returns one grid step.
     */
    public static float quantizeRelease(float continuousBeats, int tierDen) {
        if (Float.isNaN(continuousBeats) || continuousBeats <= 0f) {
            return tierMinBeats(tierDen);
        }
        float display = quantizeToStandard(continuousBeats, tierDen);
        if (Math.abs(continuousBeats - display) < 1e-6f) return display;

        float nxt = nextStandardAbove(display, tierDen);
        // No larger standard value exists (display is already 4), so there is nothing to round up
        // to.
        if (Float.isNaN(nxt)) return display;
        float up = nxt - continuousBeats;
        float grace = Math.min(Math.min(RELEASE_GRACE_BEATS,
                tierMinBeats(tierDen) * 0.5f), (nxt - display) * 0.5f);
        return (up <= grace + 1e-6f) ? nxt : display;
    }

    /**
     * Smallest allowed standard value strictly above beat, or NaN when beat is at or above 4.
     */
    private static float nextStandardAbove(float beat, int tierDen) {
        float minB = tierMinBeats(tierDen);
        float nxt = Float.NaN;
        for (int i = 0; i < STANDARD.length; i++) {
            float s = STANDARD[i];
            if (s < minB - 1e-6f) continue;
            if (s <= beat + 1e-6f) continue;
            if (Float.isNaN(nxt) || s < nxt) nxt = s;
        }
        return nxt;
    }

    /**
     * Largest allowed standard value not above beat, never below the tier step, even when beat is
     * smaller.
     */
    private static float maxStandardLE(float beat, int tierDen) {
        float minB = tierMinBeats(tierDen);
        float best = minB;
        for (int i = 0; i < STANDARD.length; i++) {
            float s = STANDARD[i];
            if (s < minB - 1e-6f) continue;
            if (s <= beat + 1e-6f && s > best) best = s;
        }
        return best;
    }

    /**
     * One notated note: beatPos is the snapped position inside the bar, and beatNo is the 1-based
     * beat within the bar, clamped to the bar length.
     */
    public static final class QNote {
        public int midi;
        public float duration;
        public int bar;
        public float beatPos;
        public float onsetMs;
        public int beatNo;
    }

    /**
     * No ends, no count-in, default meter of 4 and default position mode; routes through the
     * overload taking ends to the core.
     */
    public static QNote[] requantize(int[] pitches, float[] onsetsMs,
                                      int bpm, int beatUnit,
                                      int tierDen) {
        return requantize(pitches, onsetsMs, null,
                bpm, beatUnit, tierDen, POS_FROM_ONSET);
    }

    public static QNote[] requantize(int[] pitches, float[] onsetsMs,
                                      int bpm, int beatUnit,
                                      int tierDen, boolean useAbsPos) {
        return requantize(pitches, onsetsMs, null,
                bpm, beatUnit, tierDen, useAbsPos);
    }

    /**
     * With count-in but no position flag, this resolves to the overload that defaults the meter to
     * 4.
     */
    public static QNote[] requantize(int[] pitches, float[] onsetsMs,
                                      float[] onsetEndsMs, float countInMs,
                                      int bpm, int beatUnit,
                                      int tierDen) {
        return requantize(pitches, onsetsMs, onsetEndsMs, countInMs,
                bpm, beatUnit, tierDen, POS_FROM_ONSET);
    }

    public static QNote[] requantize(int[] pitches, float[] onsetsMs,
                                      float[] onsetEndsMs, float countInMs,
                                      int bpm, int beatUnit,
                                      int unitsPerBar, int tierDen) {
        return requantizeCore(pitches, onsetsMs, onsetEndsMs, countInMs,
                bpm, beatUnit, unitsPerBar, tierDen, POS_FROM_ONSET);
    }

    public static QNote[] requantize(int[] pitches, float[] onsetsMs,
                                      float[] onsetEndsMs, float countInMs,
                                      int bpm, int beatUnit,
                                      int unitsPerBar, int tierDen,
                                      boolean useAbsPos) {
        return requantizeCore(pitches, onsetsMs, onsetEndsMs, countInMs,
                bpm, beatUnit, unitsPerBar, tierDen, useAbsPos);
    }

    // Second meter argument defaults to 4.
    public static QNote[] requantize(int[] pitches, float[] onsetsMs,
                                      float[] onsetEndsMs, float countInMs,
                                      int bpm, int beatUnit,
                                      int tierDen, boolean useAbsPos) {
        // A NaN countInMs here means the first onset becomes the anchor when onset positions are
        // used.
        return requantizeCore(pitches, onsetsMs, onsetEndsMs, countInMs,
                bpm, beatUnit, 4, tierDen, useAbsPos);
    }

    public static QNote[] requantize(int[] pitches, float[] onsetsMs,
                                      float[] onsetEndsMs,
                                      int bpm, int beatUnit,
                                      int tierDen) {
        return requantize(pitches, onsetsMs, onsetEndsMs,
                bpm, beatUnit, tierDen, POS_FROM_ONSET);
    }

    /**
     * Passes Float.NaN as the count-in, so positions anchor on the first onset.
     */
    public static QNote[] requantize(int[] pitches, float[] onsetsMs,
                                      float[] onsetEndsMs,
                                      int bpm, int beatUnit,
                                      int tierDen, boolean useAbsPos) {
        return requantize(pitches, onsetsMs, onsetEndsMs, Float.NaN,
                bpm, beatUnit, tierDen, useAbsPos);
    }

    /**
     * Works in three passes: raw durations from inter-onset gaps, release lengths from
     * onsetEndsMs, then grid positions. A final pass picks each duration from the slot to the next
     * note or the release. onsetsMs must be at least as long as pitches. Returns an array of
     * length n, empty for null or empty pitches.
     */
    private static QNote[] requantizeCore(int[] pitches, float[] onsetsMs,
                                      float[] onsetEndsMs, float countInMs,
                                      int bpm, int beatUnit,
                                      int unitsPerBar, int tierDen,
                                      boolean useAbsPos) {
        int n = (pitches == null) ? 0 : pitches.length;
        QNote[] out = new QNote[n];
        if (n == 0) return out;
        bpm = clampBpm(bpm);
        tierDen = normalizeTier(tierDen);
        float beatMs = 60_000f / bpm;

        float quarterPerBar = MeterMath.quarterPerBar(beatUnit, unitsPerBar);
        float minB = tierMinBeats(tierDen);

        boolean hasCountIn = hasAnchor(countInMs);
        // Positions come from real onset times only when asked and when there is a time base: a
        // count-in, or onsets spanning some time. Otherwise they come from the running sum of
        // snapped durations.
        boolean usePitchClockPos = useAbsPos
                && onsetsMs != null && onsetsMs.length >= n
                && (hasCountIn || (onsetsMs[n - 1] - onsetsMs[0]) > 0f);
        boolean hasEnds = (onsetEndsMs != null && onsetEndsMs.length >= n);

        float[] durBeats = new float[n];
        for (int i = 0; i < n; i++) {
            // The last note reuses the previous gap, unless that gap is under half a beat, in
            // which case it gets one beat; a single note gets one beat.
            float rawDurMs = (i + 1 < n) ? (onsetsMs[i + 1] - onsetsMs[i])
                    : (n > 1
                        ? (onsetsMs[i] - onsetsMs[i - 1])
                          < FRAG_DUR_K * beatMs
                          ? beatMs
                          : onsetsMs[i] - onsetsMs[i - 1]
                        : beatMs);
            durBeats[i] = rawDurMs / beatMs;
        }
        float[] relBeats = new float[n];
        for (int i = 0; i < n; i++) {
            float relMs = hasEnds ? (onsetEndsMs[i] - onsetsMs[i]) : -1f;
            // NaN marks no usable release, which means no ends array, or an end at or before the
            // onset.
            relBeats[i] = (relMs > 0f) ? relMs / beatMs : Float.NaN;
        }

        float[] absBeat = new float[n];
        float anchorMs = usePitchClockPos
                ? (hasCountIn ? countInMs : onsetsMs[0]) : 0f;

        float absPrev = 0f;
        for (int i = 0; i < n; i++) {
            // In summed mode, absPrev is the running total of snapped durations of earlier notes.
            float continuous = usePitchClockPos
                    ? ((onsetsMs[i] - anchorMs) / beatMs) : absPrev;
            if (!(continuous > 0f)) continuous = 0f;

            int bar = (int) Math.floor(continuous / quarterPerBar) + 1;
            float inBar = continuous - (bar - 1) * quarterPerBar;
            float snapped = Math.round(inBar / minB) * minB;
            if (snapped >= quarterPerBar - 1e-6f) {
                snapped -= quarterPerBar;
                bar++;
            }
            if (snapped < 0f) snapped = 0f;

            float pre = (bar - 1) * quarterPerBar + snapped;
            // Keeps positions strictly increasing: a note that snaps onto or before the previous
            // one is pushed one grid step past it. Example with eighths: a previous note at 2.0
            // and a new snap to 2.0 give 2.5, and bar and in-bar position are recomputed from
            // that.
            if (i > 0 && pre <= absBeat[i - 1] + 1e-6f) {
                pre = absBeat[i - 1] + minB;
                bar = (int) Math.floor(pre / quarterPerBar) + 1;
                snapped = pre - (bar - 1) * quarterPerBar;
            }

            absBeat[i] = pre;
            QNote qn = new QNote();
            qn.midi = pitches[i];
            qn.onsetMs = onsetsMs == null ? 0f : onsetsMs[i];
            qn.bar = bar;
            qn.beatPos = snapped;
            {
                int bn = (int) Math.floor(snapped) + 1;
                if (bn < 1) bn = 1;
                if (bn > (int) quarterPerBar) bn = (int) quarterPerBar;
                qn.beatNo = bn;
            }
            out[i] = qn;

            absPrev += quantizeToStandard(durBeats[i], tierDen);
        }

        for (int i = 0; i < n; i++) {
            // Slot is the distance to the next note's position. For the last note, or a slot under
            // one grid step, the raw inter-onset duration is used instead.
            float slotBeats = (i + 1 < n) ? absBeat[i + 1] - absBeat[i]
                                          : durBeats[i];
            if (slotBeats < minB - 1e-6f) slotBeats = durBeats[i];
            float rel = relBeats[i];
            boolean hasRel = !Float.isNaN(rel);
            boolean isLast = (i + 1 >= n);
            // A release ending at least one beat before the next note is treated as a real rest,
            // so the duration follows the release instead of filling the slot.
            boolean explicitSilence = !isLast
                    && slotBeats - rel >= SILENCE_MIN_BEATS;

            float dur;
            if (!hasRel) {
                dur = slotBeats;
            } else if (isLast) {
                dur = quantizeRelease(rel, tierDen);
            } else if (explicitSilence) {
                // Example: slot 3 beats and release 1 beat leave a 2-beat gap, so grace = max(0.5,
                // 2) = 2. The duration is min(quantizeRelease(1) = 1, maxStandardLE(2) = 2) = 1
                // rather than 3.
                float grace = Math.max(minB, slotBeats - SILENCE_MIN_BEATS);
                dur = Math.min(quantizeRelease(rel, tierDen),
                                maxStandardLE(grace, tierDen));
            } else {
                dur = slotBeats;
            }
            // Every path ends on a standard value allowed by the tier.
            out[i].duration = quantizeToStandard(dur, tierDen);
        }
        return out;
    }
}
