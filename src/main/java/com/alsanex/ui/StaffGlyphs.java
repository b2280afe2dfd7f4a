/*
 * Builds filled Android Path outlines for clefs and accidentals from embedded SVG path strings,
 * and draws them on a Canvas. clefPath and accidentalPath pick a string by type and hand it to
 * pathOf. pathOf parses it in glyph units with parseSvgPath, then scales by fontSize/250 and flips
 * Y. drawClef and drawAccidental each work out a translation, save the canvas, translate, fill the
 * path and restore. Nothing is cached, so every draw call parses its string again.
 */
package com.alsanex.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Vector path data for the staff clefs and accidentals, turned into
 * {@link Path} objects scaled to the caller's font size.
 *
 * <p>Coordinate system: glyph units with Y measured upward from the glyph's
 * origin point (see {@link #clefPath} / {@link #accidentalPath}).
 */
public final class StaffGlyphs {

    /**
     * Clef selectors for clefPath and originLineFactor; ALTO and TENOR share one outline and
     * differ only in their vertical factor, and any unlisted value is treated as TREBLE.
     */
    public static final int TREBLE = 0, BASS = 1, ALTO = 2, TENOR = 3;

    /** Accidental kinds understood by {@link #drawAccidental}. */
    public static final int FLAT = -1, NATURAL = 0, SHARP = 1;

    /**
     * Only static members are used, so no instances are created.
     */
    private StaffGlyphs() {}

    // ---- clefs (origin = x,y of the clef's attachment point) ----------------

    static final String D_F_CLEF = "M252 262Q122 257 61 187Q-1 116 0 39Q0 -23 31 -65Q62 -108 123 -110Q171 -109 200 -80Q228 -51 229 -4Q228 45 199 72Q171 100 133 100Q113 100 103 97Q92 93 83 93Q73 93 70 98Q67 103 67 111Q68 144 110 183Q152 221 229 224Q308 222 345 152Q381 82 381 -37Q380 -243 283 -376Q186 -508 10 -605Q3 -609 -1 -613Q-5 -617 -5 -623Q-5 -628 -2 -631Q1 -635 8 -635Q16 -635 25 -630Q218 -542 370 -398Q522 -254 531 -28Q530 104 456 182Q383 260 252 262ZM629 180Q605 179 590 164Q575 149 574 125Q575 101 590 86Q605 71 629 70Q653 71 668 86Q683 101 684 125Q683 149 668 164Q653 179 629 180ZM630 -71Q606 -71 591 -86Q576 -101 576 -125Q576 -149 591 -164Q606 -179 630 -179Q654 -179 669 -164Q684 -149 684 -125Q684 -101 669 -86Q654 -71 630 -71Z";
    static final String D_C_CLEF = "M230 482Q230 503 209 503H208Q187 503 187 482V-482Q187 -503 208 -503H209Q230 -503 230 -482V-44Q230 -38 233 -38Q236 -37 239 -38Q260 -41 285 -71Q311 -101 328 -184Q330 -196 335 -202Q340 -209 347 -209Q355 -209 360 -202Q364 -195 368 -182Q377 -147 400 -119Q423 -91 475 -89Q523 -89 541 -137Q559 -186 558 -284Q559 -382 536 -428Q513 -474 452 -474Q438 -474 404 -468Q371 -462 367 -447Q368 -443 376 -439Q385 -435 394 -432Q410 -427 422 -411Q433 -395 434 -367Q433 -334 415 -316Q396 -298 366 -298Q333 -298 311 -319Q290 -340 289 -380Q289 -429 331 -467Q374 -504 463 -506Q585 -502 643 -435Q700 -369 699 -287Q698 -182 644 -118Q590 -55 490 -53Q468 -53 454 -56Q439 -59 429 -62Q421 -64 414 -65Q407 -65 400 -61Q389 -53 377 -35Q365 -16 364 0Q365 16 377 35Q389 53 400 61Q407 65 414 65Q421 64 429 62Q439 59 454 56Q468 53 490 53Q590 55 644 118Q698 182 699 287Q700 369 643 436Q585 502 463 506Q374 504 331 467Q289 429 289 380Q290 340 311 319Q333 298 366 298Q396 298 415 316Q433 334 434 367Q433 395 422 411Q410 427 394 432Q385 435 376 439Q368 443 367 447Q371 462 404 468Q438 474 452 474Q513 474 536 428Q559 382 558 284Q559 186 541 137Q523 89 475 89Q423 91 400 119Q377 147 368 182Q364 195 360 202Q355 209 347 209Q340 209 335 203Q330 196 328 184Q311 101 285 71Q260 41 239 38Q236 37 233 38Q230 38 230 44ZM21 503Q0 503 0 482V-482Q0 -503 21 -503H107Q128 -503 128 -482V482Q128 503 107 503Z";
    static final String D_G_CLEF = "M376 415Q375 424 376 427Q378 430 382 434Q465 510 518 605Q570 700 572 815Q572 881 555 942Q538 1002 507 1048Q495 1066 480 1081Q464 1097 455 1098Q444 1097 425 1082Q406 1067 390 1050Q335 987 313 903Q291 819 292 739Q292 695 296 651Q301 607 306 575Q308 567 307 562Q306 558 297 551Q184 463 95 350Q5 237 0 87Q0 -48 90 -148Q180 -247 364 -252Q382 -252 400 -250Q418 -249 433 -246Q441 -244 444 -245Q447 -246 448 -255Q458 -307 466 -363Q474 -419 475 -456Q471 -563 418 -594Q365 -625 316 -622Q276 -621 256 -612Q236 -603 236 -593Q236 -588 243 -584Q251 -581 268 -576Q293 -570 313 -547Q334 -525 335 -482Q335 -440 310 -410Q285 -381 239 -380Q188 -381 160 -414Q132 -447 132 -495Q130 -548 170 -601Q211 -654 322 -658Q378 -661 446 -622Q513 -582 519 -458Q518 -413 509 -353Q499 -293 490 -244Q488 -236 491 -233Q493 -231 503 -227Q580 -196 625 -135Q670 -74 671 11Q670 110 606 180Q542 249 430 252Q411 251 407 254Q402 257 401 270ZM470 943Q495 943 512 923Q529 902 530 861Q527 778 473 710Q419 643 356 591Q351 586 348 588Q344 589 343 599Q340 619 339 643Q337 667 337 691Q340 809 381 876Q422 942 470 943ZM361 262Q364 249 361 245Q359 242 346 238Q279 214 241 162Q202 109 201 44Q202 -24 233 -70Q264 -115 316 -133Q322 -135 330 -137Q337 -139 343 -139Q349 -139 352 -136Q355 -133 355 -128Q355 -123 350 -120Q346 -117 340 -115Q308 -101 288 -72Q269 -43 268 -8Q269 35 295 66Q322 96 368 109Q380 112 383 111Q387 109 388 101L438 -197Q440 -205 437 -207Q435 -209 424 -211Q412 -213 398 -215Q383 -216 368 -216Q235 -214 158 -150Q82 -86 80 20Q78 64 95 123Q113 181 173 252Q218 301 254 334Q291 366 326 394Q333 400 336 399Q339 398 340 390ZM430 103Q428 112 430 115Q432 118 441 117Q503 110 545 66Q587 21 589 -46Q588 -94 563 -130Q538 -167 495 -188Q486 -193 483 -192Q480 -191 479 -182Z";

    // ---- accidentals (origin = x,y of the glyph origin) ---------------------

    static final String D_SHARP = "M237 118Q242 120 246 125Q249 130 249 135V206Q249 210 247 212Q245 214 242 214Q241 214 240 214Q238 214 237 213Q236 213 226 209Q217 205 212 204Q207 204 202 208Q198 211 198 217V339Q198 344 194 347Q190 350 184 350Q176 350 172 347Q168 344 168 339V209Q167 201 165 193Q162 185 155 180Q145 174 125 166Q106 159 92 155Q85 156 83 162Q80 169 80 175V295Q80 300 76 303Q71 306 66 306Q58 306 54 303Q50 300 50 295V160Q50 149 46 142Q43 135 38 133Q32 130 23 126Q13 122 12 122Q7 120 3 116Q0 111 0 106V35Q0 26 9 26L11 27Q12 27 20 31Q28 34 35 37L36 38Q42 38 46 32Q50 26 50 20V-79Q50 -87 47 -93Q44 -100 39 -102Q33 -104 23 -108Q13 -112 12 -113Q7 -115 3 -119Q0 -124 0 -129V-200Q0 -209 9 -209L11 -208Q12 -208 20 -205Q28 -202 35 -199Q37 -198 38 -198Q43 -199 47 -204Q50 -210 50 -214V-337Q50 -342 54 -345Q58 -348 63 -348Q71 -348 75 -345Q80 -342 80 -337V-198Q80 -188 83 -183Q86 -177 90 -176L151 -151Q152 -151 152 -151L154 -150Q161 -151 164 -157Q168 -163 168 -168V-293Q168 -298 172 -301Q176 -304 181 -304Q189 -304 194 -301Q198 -298 198 -293V-151Q198 -145 201 -138Q204 -131 209 -128Q215 -125 226 -121Q236 -117 237 -117Q242 -115 246 -110Q249 -105 249 -100V-29Q249 -25 247 -23Q245 -21 242 -21Q241 -21 240 -21Q238 -21 237 -22L211 -32Q206 -32 202 -27Q198 -23 198 -14V79Q198 85 202 95Q205 105 211 108ZM168 -45Q161 -61 136 -72Q111 -84 92 -85Q87 -85 84 -84Q81 -82 80 -80Q79 -76 78 -62Q77 -48 77 -30Q77 -6 78 16Q79 37 80 44Q84 58 108 69Q132 81 153 82Q158 82 162 81Q166 79 168 76Q170 72 171 56Q172 40 172 19Q172 -2 171 -20Q170 -38 168 -45Z";
    static final String D_FLAT = "M12 -170Q17 -175 21 -175Q23 -175 25 -174Q27 -173 27 -173Q49 -160 68 -142Q87 -125 106 -112Q172 -65 199 -21Q227 22 226 57Q225 100 198 125Q172 150 136 153Q123 153 107 148Q92 143 81 136Q76 132 70 127Q63 122 59 122Q58 122 57 122Q55 122 54 123Q49 125 46 130Q43 135 43 140Q44 170 47 282Q50 393 50 422Q50 430 44 435Q39 439 31 439Q20 439 11 432Q1 425 0 411Q0 376 3 124Q6 -127 12 -170ZM47 -81Q47 -78 46 -46Q44 -13 44 19Q44 31 45 40Q45 48 46 51Q53 67 75 83Q97 99 116 100Q138 99 147 80Q157 62 157 42Q155 1 129 -36Q102 -72 68 -93Q62 -96 58 -96Q51 -96 49 -90Q47 -85 47 -81Z";
    static final String D_NATURAL = "M141 181Q140 181 139 181Q138 180 137 180Q134 179 102 169Q70 158 47 157Q42 157 40 158Q37 159 37 162V329Q37 334 33 338Q30 341 25 341H12Q7 341 3 338Q0 334 0 329V-186Q0 -195 9 -195L11 -194Q12 -194 13 -194Q14 -194 15 -193Q28 -187 59 -176Q90 -164 114 -163Q122 -163 126 -165Q131 -168 131 -174V-323Q131 -328 134 -332Q138 -335 143 -335H156Q161 -335 164 -332Q168 -328 168 -323V179Q168 183 166 185Q163 187 160 187Q159 187 158 187Q157 187 156 186ZM37 39Q40 51 71 64Q101 78 122 79Q131 80 131 74V-29Q128 -43 99 -56Q71 -69 49 -70Q44 -70 40 -68Q37 -67 37 -64Z";

    /**
     * Returns a freshly parsed Path each call; for example fontSize 20 gives scale 0.08, so a
     * glyph point (250, 500) lands at (20, -40) relative to the origin.
     */
    public static Path clefPath(int type, float fontSize) {
        switch (type) {
            case BASS: return pathOf(D_F_CLEF, scaleOf(fontSize));
            case ALTO: return pathOf(D_C_CLEF, scaleOf(fontSize));
            // Tenor reuses the C clef outline; only originLineFactor places it differently.
            case TENOR: return pathOf(D_C_CLEF, scaleOf(fontSize));
            case TREBLE:
            default: return pathOf(D_G_CLEF, scaleOf(fontSize));
        }
    }

    /**
     * Only the sign of type matters, so any positive value gives a sharp, any negative a flat, and
     * zero a natural.
     */
    public static Path accidentalPath(int type, float fontSize) {
        if (type > 0) return pathOf(D_SHARP, scaleOf(fontSize));
        if (type < 0) return pathOf(D_FLAT, scaleOf(fontSize));
        return pathOf(D_NATURAL, scaleOf(fontSize));
    }

    /** Scale factor from glyph units to the given font size. */
    public static float scaleOf(float fontSize) {
        // 250 glyph units map to one font size; fontSize 0 collapses every path to the origin.
        return fontSize / 250.0f;
    }

    /** Vertical offset, in multiples of the font size, at which the clef is drawn below the given y. */
    public static float originLineFactor(int type) {
        // Treble is dropped 3 font sizes, alto 2, bass and tenor 1; for example originY 100 at
        // fontSize 20 puts a treble clef's origin at y 160.
        switch (type) {
            case BASS: return 1.0f;
            case ALTO: return 2.0f;
            case TENOR: return 1.0f;
            case TREBLE:
            default: return 3.0f;
        }
    }

    /** Draw a clef at {@code x}, shifted down from {@code originY} by {@link #originLineFactor} font sizes. */
    public static void drawClef(Canvas canvas, float x, float originY,
                                int type, float fontSize, Paint ink) {
        // Builds the scaled path first, so the translation below only positions it.
        Path p = clefPath(type, fontSize);
        float h = originLineFactor(type);
        float dy = originY + h * fontSize;
        // Saving and restoring to this count keeps the translate from affecting anything the
        // caller draws afterwards.
        int save = canvas.save();
        canvas.translate(x, dy);
        // The style change stays on the caller's Paint after return.
        ink.setStyle(Paint.Style.FILL);
        canvas.drawPath(p, ink);
        canvas.restoreToCount(save);
    }

    /** Draw an accidental whose right edge ends left of {@code xNote}. */
    public static void drawAccidental(Canvas canvas, float xNote, float yNote,
                                      float lineSep, int type, float fontSize,
                                      Paint ink) {
        // Advance width scaled to pixels; a sharp at fontSize 20 gives 249 × 0.08 = 19.92.
        float adv = (type > 0 ? ADV_SHARP : type < 0 ? ADV_FLAT : ADV_NATURAL)
                * scaleOf(fontSize);
        // Starts the glyph its own width plus 2·lineSep plus 1.5 left of the note; with xNote 200,
        // lineSep 5 and that sharp, x = 200 − 10 − 1.5 − 19.92 = 168.58.
        float x = xNote - 2 * lineSep - 1.5f - adv;
        Path p = accidentalPath(type, fontSize);
        int save = canvas.save();
        // The glyph origin sits on the note's y, so the accidental is centred vertically by its
        // own path data.
        canvas.translate(x, yNote);
        ink.setStyle(Paint.Style.FILL);
        canvas.drawPath(p, ink);
        canvas.restoreToCount(save);
    }

    // Glyph advance widths in glyph units: how far the accidental is shifted
    // left of its note.
    static final float ADV_SHARP = 249f;
    /**
     * Each advance is in the same glyph units as the path strings and is multiplied by scaleOf
     * before use.
     */
    static final float ADV_FLAT = 226f;
    static final float ADV_NATURAL = 169f;

    // ---- minimal SVG path parser (M L H V C Q Z, absolute + relative) -------

    private static Path pathOf(String d, float scale) {
        // Parsing happens in raw glyph units; scaling is applied afterwards as one matrix, so
        // parseSvgPath never sees the font size.
        Path p = new Path();
        parseSvgPath(d, p);
        Matrix m = new Matrix();
        // Glyph Y is up (origin at baseline/line); screen Y is down.
        m.setScale(scale, -scale);
        // Negative Y scale turns glyph-up into screen-up; glyph y 500 at scale 0.08 becomes −40,
        // above the origin.
        p.transform(m);
        return p;
    }

    /**
     * Single-pass tokenizer that appends to the given path: a letter only records the current
     * command, and numbers are then read in groups sized for that command. Extra groups without a
     * new letter repeat the same command.
     */
    public static void parseSvgPath(String d, Path path) {
        int n = d.length();
        int i = 0;
        // Current point, needed for relative commands and for H and V, which change only one
        // coordinate.
        float cx = 0f, cy = 0f;       // current point
        // Until a letter is seen, cmd is 0, so any leading numbers fall into the skipping branch
        // one character at a time.
        char cmd = 0;
        // Reused argument buffer; six slots cover the largest group, C.
        float[] a = new float[6];

        while (i < n) {
            char c = d.charAt(i);
            if (Character.isLetter(c)) {
                cmd = c;
                i++;
                continue;
            }
            // Only comma and space are separators; any other character where a number is expected
            // ends the whole parse.
            if (c == ',' || c == ' ') {
                i++;
                continue;
            }
            // The upper-cased command picks the group size, while the original case later decides
            // absolute versus relative.
            char up = Character.toUpperCase(cmd);
            int required;
            if (up == 'M' || up == 'L') {
                required = 2;
            } else if (up == 'C') {
                required = 6;
            } else if (up == 'Q') {
                required = 4;
            } else if (up == 'H' || up == 'V') {
                required = 1;
            } else {
                // Commands without number handling (Z, ...) skip one
                // character; Z closes the contour.
                if (up == 'Z') {
                    path.close();
                }
                // Characters under a command this parser does not draw are skipped one at a time,
                // so their numbers are ignored.
                i++;
                continue;
            }
            // Parse up to `required` numbers for the current drawing command.
            int got = 0;
            while (got < required && i < n) {
                int end = i;
                // A sign is accepted only as the first character, so "10-5" splits into 10 and −5;
                // digits, dots and exponent letters extend the token.
                while (end < n && (Character.isDigit(d.charAt(end)) || d.charAt(end) == '.'
                        || (d.charAt(end) == '-' || d.charAt(end) == '+') && end == i
                        || d.charAt(end) == 'e' || d.charAt(end) == 'E')) {
                    end++;
                }
                // No number character at this position means the group cannot be completed.
                if (end == i) break;
                try {
                    // A token that Float.parseFloat rejects stops reading, leaving the group
                    // short.
                    a[got++] = Float.parseFloat(d.substring(i, end));
                    i = end;
                } catch (Exception e) {
                    break;
                }
                while (i < n && (d.charAt(i) == ',' || d.charAt(i) == ' ')) i++;
            }
            // A short group ends parsing entirely; segments already appended stay in the path.
            if (got < required) break;
            // Lowercase commands offset every number from the current point.
            boolean rel = Character.isLowerCase(cmd);
            if (up == 'M') {
                cx = rel ? cx + a[0] : a[0];
                cy = rel ? cy + a[1] : a[1];
                path.moveTo(cx, cy);
                // Following the SVG rule, further coordinate pairs after a move are lines, keeping
                // the move's relative or absolute mode.
                cmd = rel ? 'l' : 'L';
            } else if (up == 'L') {
                cx = rel ? cx + a[0] : a[0];
                cy = rel ? cy + a[1] : a[1];
                path.lineTo(cx, cy);
            } else if (up == 'C') {
                // In relative form all three points offset from the same starting point; from
                // (5,5), "c1 1 2 2 3 3" gives (6,6), (7,7), (8,8).
                float x1 = rel ? cx + a[0] : a[0], y1 = rel ? cy + a[1] : a[1];
                float x2 = rel ? cx + a[2] : a[2], y2 = rel ? cy + a[3] : a[3];
                float x3 = rel ? cx + a[4] : a[4], y3 = rel ? cy + a[5] : a[5];
                path.cubicTo(x1, y1, x2, y2, x3, y3);
                cx = x3; cy = y3;
            } else if (up == 'Q') {
                // From (5,5), "q10 20 30 40" gives control (15,25) and end (35,45), which becomes
                // the new current point.
                float x1 = rel ? cx + a[0] : a[0], y1 = rel ? cy + a[1] : a[1];
                float x2 = rel ? cx + a[2] : a[2], y2 = rel ? cy + a[3] : a[3];
                path.quadTo(x1, y1, x2, y2);
                cx = x2; cy = y2;
            } else if (up == 'H') {
                // Horizontal line: x changes and y is kept from the current point.
                cx = rel ? cx + a[0] : a[0];
                path.lineTo(cx, cy);
            } else if (up == 'V') {
                // Vertical line: y changes and x is kept from the current point.
                cy = rel ? cy + a[0] : a[0];
                path.lineTo(cx, cy);
            }
        }
    }
}
