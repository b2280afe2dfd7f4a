package com.alsanex.audio;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class DtwAlignerTest {

    /** A blank (silent) user frame is skipped: it keeps the cost of the frames before it. */
    @Test
    public void aTrailingSilentFrameKeepsTheSungFramesCost() {
        DtwAligner.DtwScore s = DtwAligner.alignCents(Arrays.asList(500f, 500f, 0f), Arrays.asList(510f));
        assertEquals(5f, s.avgDeviation, 0.001f);
        assertEquals(92.5f, s.score, 0.001f);
    }
}
