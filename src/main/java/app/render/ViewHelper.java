/*
 * Gathers unrelated static helpers around one surface-request callback, which creates a detached
 * SurfaceTexture sized to the request and hands a Surface over it to that request. mergeInfo and
 * mergeEntry build a merged SessionInfo from two optional inputs, key by key. Other groups map
 * numeric codes to names, build strings, drive composer calls in fixed orders, compute intrinsic
 * sizes through one measure call, and resolve f3 sizes. applyVisibilityChange applies numbered
 * changes to views. The helpers share no state, but the visibility codes 2, 3 and 4 mean the same
 * in mapVisibility, visibilityName and applyVisibilityChange.
 */
package app.render;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsanex.BarEvaluationReportActivity;
import com.alsanex.RhythmStaffOtherPredicate;

import j1.z2_2;

import java.util.Objects;

public final class ViewHelper implements x.t0_2.c_2 {

    /**
     * Creates a SurfaceTexture with texture name 0, sizes its buffers to the request's b
     * dimensions, and detaches it from the GL context so that a consumer can attach it later with
     * attachToGLContext.
     */
    @Override
    public void a(x.e1_2 renderRequest) {
        SurfaceTexture slotSurfaceTexture = new SurfaceTexture(0);
        slotSurfaceTexture.setDefaultBufferSize(renderRequest.b.getWidth(), renderRequest.b.getHeight());
        slotSurfaceTexture.detachFromGLContext();

        Surface slotSurface = new Surface(slotSurfaceTexture);
        // The request receives the Surface, g2.c_2.R(), and a z.l_2 built from that same Surface
        // and its texture, so the two objects are handed over together.
        renderRequest.a(
                slotSurface,
                g2.c_2.R(),
                new z.l_2(
                        slotSurface, 1, slotSurfaceTexture));
    }

    public static MergedInfo mergeInfo(SessionInfo defaultConfig,
            SessionInfo infoColumn) {
        // Only when both inputs are null is the shared EMPTY result returned; when only
        // defaultConfig is null, the result holds just what AutoStopTask.fromInfo(infoColumn)
        // produced.
        if (defaultConfig == null && infoColumn == null) {
            return MergedInfo.EMPTY;
        }

        AutoStopTask mergedTask;
        if (infoColumn != null) {
            mergedTask = AutoStopTask.fromInfo(
                    infoColumn);
        } else {
            mergedTask = AutoStopTask.empty();
        }

        if (defaultConfig != null) {
            // Argument order matters: infoColumn goes in as base and defaultConfig as override, so
            // for every key that defaultConfig lists, defaultConfig's entry is what lands in the
            // result.
            for (SessionInfo.Key key : defaultConfig.listKeys()) {
                mergeEntry(mergedTask, infoColumn, defaultConfig, key);
            }
        }

        return MergedInfo.of(mergedTask);
    }

    // For the registry's default key the two entries are combined field by field,
    // the override's non-empty fields taking precedence.
    public static void mergeEntry(AutoStopTask mergedResult, SessionInfo baseInfo,
            SessionInfo overrideInfo, SessionInfo.Key key) {
        // overrideInfo is dereferenced unconditionally and must be non-null, while baseInfo may be
        // null, which mergeInfo relies on when infoColumn is null.
        if (Objects.equals(key, KeyRegistry.DEFAULT_KEY)) {
            k0.a_2 constraints = baseInfo == null ? null : baseInfo.getOrDefault(key, null);
            k0.a_2 overrideConstraints = overrideInfo.getOrDefault(key, null);

            // The value part always comes from the override, even when the override's constraints
            // are null.
            SessionInfo.Value insets = overrideInfo.getValue(key);
            // With no override constraints, the base ones are kept, possibly null; when only the
            // base lacks them, the override's are used as they stand.
            if (overrideConstraints == null) {
                // Do nothing
            } else if (constraints == null) {
                constraints = overrideConstraints;
            } else {
                // A null a or b and a zero c count as unset: base (A, B, 5) with override (null,
                // B2, 0) gives (A, B2, 5).
                g2.c_2 newModifier = overrideConstraints.a == null ? constraints.a
                        : overrideConstraints.a;
                k0.b_2 newAlignment =
                        overrideConstraints.b == null ? constraints.b
                                : overrideConstraints.b;
                int flags = overrideConstraints.c == 0 ? constraints.c : overrideConstraints.c;
                constraints = new k0.a_2(newModifier, newAlignment, flags);
            }
            mergedResult.put(key, insets, constraints);
        } else {
            // Any other key is copied wholesale from the override, replacing whatever the base
            // held for it.
            mergedResult.put(key, overrideInfo.getValue(key),
                    overrideInfo.get(key));
        }
    }

    public static int getEffectiveVisibility(View view) {
        // A view that is VISIBLE but fully transparent is reported as View.INVISIBLE, whose value
        // 4 equals mapVisibility's INVISIBLE code, so both cases yield the same code.
        return view.getAlpha() == 0.0f && view.getVisibility() == View.VISIBLE ? View.INVISIBLE
                : mapVisibility(view.getVisibility());
    }

    public static int mapVisibility(int visibility) {
        // Other flags throw IllegalArgumentException with the value in the message, for example
        // "Unknown visibility 5".
        switch (visibility) {
            case View.VISIBLE:
                return 2;
            case View.INVISIBLE:
                return 4;
            case View.GONE:
                return 3;
            default:
                throw new IllegalArgumentException(formatInt(
                        "Unknown visibility ", visibility));
        }
    }

    public static androidx.compose.ui.Modifier sizedModifier(
            androidx.compose.ui.Modifier.Companion bodyModifier, float widthOffset,
            j1.j_2 innerScope, int argValue, androidx.compose.ui.Modifier.Companion horizontalPadding) {
        // The modifier sized by d_2.g is consumed by g2.c_2.i with innerScope and argValue; the
        // returned modifier is built only from horizontalPadding and does not include it.
        androidx.compose.ui.Modifier sizedContent = androidx.compose.foundation.layout.d_2.g(
                bodyModifier, widthOffset);
        g2.c_2.i(sizedContent, innerScope,
                argValue);
        return androidx.compose.foundation.layout.d_2.f(horizontalPadding);
    }

    public static void emitKeyedContent(int keysRemovedInHolder,
            q1.a_2 block, z2_2 scopeXr, j1.j_2 composer2,
            int totalLength) {
        // The block runs first with the boxed int as its third argument, and only then does the
        // composer receive f(totalLength).
        block.invoke(scopeXr, composer2, Integer.valueOf(keysRemovedInHolder));
        composer2.f(totalLength);
    }

    public static void emitSpacer(androidx.compose.ui.Modifier.Companion prf, float dpSpacer,
            j1.j_2 b8, int placeablesSpaceLeft, int zero) {
        // Same first two steps as sizedModifier, followed by b8.f(zero); nothing is returned.
        androidx.compose.ui.Modifier modifier = androidx.compose.foundation.layout.d_2.g(
                prf, dpSpacer);
        g2.c_2.i(modifier, b8, placeablesSpaceLeft);
        b8.f(zero);
    }

    public static void emitContent(j1.j_2 before,
            q1.a_2 block, j1.j_2 composer4, Integer second2,
            int changedBefore) {
        // Unlike emitKeyedContent, the scope is built here from before, and f is called on before
        // rather than on the composer passed to the block.
        block.invoke(new z2_2(before), composer4,
                second2);
        before.f(changedBefore);
    }

    public static void endBlock(j1.j_2 k) {
        // Runs B, C, B, B in exactly this order; endNodes uses the different sequence B, B, C, B,
        // B, so the two are not interchangeable.
        k.B();
        k.C();
        k.B();
        k.B();
    }

    public static void endNodes(j1.j_2 j) {
        j.B();
        j.B();
        j.C();
        j.B();
        j.B();
    }

    public static String cameraStateName(int state) {
        // These four name lookups use 1-based codes and return the literal string "null", not a
        // null reference, for any unlisted code, including 0.
        return switch (state) {
            case 1 -> "UNINITIALIZED";
            case 2 -> "INITIALIZED";
            case 3 -> "GET_SURFACE";
            case 4 -> "OPENING";
            case 5 -> "OPENED";
            case 6 -> "CLOSED";
            case 7 -> "RELEASING";
            case 8 -> "RELEASED";
            default -> "null";
        };
    }

    public static String visibilityName(int x) {
        return switch (x) {
            case 1 -> "REMOVED";
            case 2 -> "VISIBLE";
            case 3 -> "GONE";
            case 4 -> "INVISIBLE";
            default -> "null";
        };
    }

    public static String describeState(int error) {
        return switch (error) {
            case 1 -> "UNKNOWN";
            case 2 -> "NONE";
            case 3 -> "READY";
            case 4 -> "FIRED";
            default -> "null";
        };
    }

    public static String imageFormatName(int validate) {
        return switch (validate) {
            case 1 -> "PRIV";
            case 2 -> "YUV";
            case 3 -> "JPEG";
            case 4 -> "RAW";
            default -> "null";
        };
    }

    public static float lerp(float f, float lhs, float amountCorner, float gutter) {
        // Shifts f by lhs, scales by amountCorner and adds gutter: f=5, lhs=2, amountCorner=3,
        // gutter=1 gives (5-2)*3+1 = 10.
        return (f - lhs) * amountCorner + gutter;
    }

    public static void appendAll(StringBuilder stringBuilder, int index, String prefix2, int captureRequest,
            String stringBuilder2) {
        // The four parts go in argument order with no separators: (3, "x", 4, "!") appends "3x4!".
        stringBuilder.append(index);
        stringBuilder.append(prefix2);
        stringBuilder.append(captureRequest);
        stringBuilder.append(stringBuilder2);
    }

    public static void appendAndShow(StringBuilder stringBuilder, String text, TextView view) {
        stringBuilder.append(text);
        // The TextView shows the builder's whole contents, so repeated calls on the same builder
        // accumulate text rather than replace it.
        view.setText(stringBuilder.toString());
    }

    public static int minIntrinsicWidthModifier(l2.t_2 offsetModifier, l2.l_2 rootMap,
            l2.k_2 atRoot, int intValue) {
        // The six intrinsic-size helpers share one pattern: wrap atRoot, encode intValue with
        // g3.b_2.b, measure with offsetModifier.k against an l2.m_2 carrying rootMap's layout
        // direction, then read one dimension. Min variants pass 1 as the second argument and max
        // variants pass 2. Width variants pass 2, put intValue first with 13 and read a(); height
        // variants pass 1, put intValue second with 7 and read b().
        y6.i_2.f(rootMap, "<this>");
        y6.i_2.f(offsetModifier, "modifier");
        l2.g0_2 rawResult = new l2.g0_2(atRoot, 1, 2);
        long raw2 = g3.b_2.b(intValue, 0, 13);
        l2.m_2 root2 = new l2.m_2(rootMap, rootMap.getLayoutDirection());
        return offsetModifier.k(root2, rawResult, raw2).a();
    }

    public static int minIntrinsicWidthNode(n2.z_2 offsetModifier, l2.l_2 rootMap,
            l2.k_2 atRoot, int intValue) {
        // Node variants pass only rootMap to y6.i_2.f and wrap atRoot in an n2.x0_2 instead of an
        // l2.g0_2.
        y6.i_2.f(rootMap, "<this>");
        n2.x0_2 rawResult = new n2.x0_2(atRoot, 1, 2);
        long raw = g3.b_2.b(intValue, 0, 13);
        l2.m_2 root = new l2.m_2(rootMap, rootMap.getLayoutDirection());
        return offsetModifier.k(root, rawResult, raw).a();
    }

    public static String formatFloat(String value, float value2, String suffix) {
        // StringBuilder formats the float, so ("w=", 1.5f, "px") gives "w=1.5px", and NaN appears
        // as "NaN".
        return new StringBuilder(value).append(value2).append(suffix).toString();
    }

    public static String formatInt(String name, int value) {
        return new StringBuilder(name).append(value).toString();
    }

    public static String formatIntWithSuffix(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String formatMixed(String name, int value, String prefix, String suffix) {
        // Parts are appended in argument order, so prefix follows the number: ("w", 3, "px", ";")
        // gives "w3px;".
        return new StringBuilder(name).append(value).append(prefix).append(suffix).toString();
    }

    public static String concatStrings(String prefix, String valueStr, String suffix) {
        return new StringBuilder(prefix).append(valueStr).append(suffix).toString();
    }

    public static void fail(Object value) {
        // Ignores its argument and always throws NullPointerException, as unsupportedOperation
        // does; neither method returns normally.
        throw new NullPointerException();
    }

    public static long emitAndGetLong(int value, q1.a_2 block, z2_2 scopeXr,
            j1.j_2 composer3, int totalLength, int originalLength) {
        // Same block-then-f order as emitKeyedContent; the returned long comes only from
        // Closeables.toLong(originalLength), not from the block.
        block.invoke(scopeXr, composer3, Integer.valueOf(value));
        composer3.f(totalLength);
        return Closeables.toLong(originalLength);
    }

    public static TextView createLabel(BarEvaluationReportActivity context, String text, int color, float textSize) {
        // The label is created in the activity's context but not added to any layout;
        // setTextSize(float) treats textSize as scaled pixels.
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(color);
        label.setTextSize(textSize);
        return label;
    }

    public static boolean matchesPredicate(RhythmStaffOtherPredicate rule, int index) {
        return rule.test(index);
    }

    public static Object applyFunction(com.alsanex.DetectScoreCombiner rule, Float value) {
        // The second argument to apply is always null.
        return rule.apply(value, null);
    }

    public static void unsupportedOperation() {
        throw new NullPointerException();
    }

    public static l2.b0_2 createRemembered(j1.j_2 composer1, int argValue, x0.b_2.j horizontalAlignment, u1.b_2.a_2 horizontalAlignment2, j1.j_2 picture, int totalLength) {
        // The x0.k_2.a call is bracketed by composer1.f(argValue) before and
        // composer1.f(totalLength) after; picture is a separate composer passed to that call.
        composer1.f(argValue);
        l2.b0_2 result = x0.k_2.a(
                horizontalAlignment, horizontalAlignment2, picture);
        composer1.f(totalLength);
        return result;
    }

    public static f3.k_2 resolveSize(f3.k_2 dim1, f3.k_2 dim2) {
        // Four cases. If both are f3.b_2, the result is a new b_2 with dim2's a and d(), or the
        // f3.l_2(dim1) value when d() is NaN. Only dim2 a b_2 returns dim2 itself. Neither a b_2
        // returns dim2.b(new f3.m_2(dim1)). Only dim1 a b_2 returns dim1 unchanged.
        f3.k_2 result = dim1;
        if (dim2 instanceof f3.b_2 && dim1 instanceof f3.b_2) {
            f3.b_2 fixed = (f3.b_2) dim2;
            float amount = dim2.d();
            f3.l_2 lazySize = new f3.l_2(dim1);
            // The f3.l_2 is always created, but its value is computed only when dim2's amount is
            // NaN.
            if (Float.isNaN(amount)) {
                amount = ((Number) lazySize.invoke()).floatValue();
            }
            result = new f3.b_2(fixed.a, amount);
        } else {
            if (dim2 instanceof f3.b_2 && !(dim1 instanceof f3.b_2)) {
                return dim2;
            }
            // Reached only when dim2 is not a b_2, so this test reduces to dim1 not being a b_2;
            // otherwise result stays dim1.
            if (dim2 instanceof f3.b_2 || !(dim1 instanceof f3.b_2)) {
                result = dim2.b(new f3.m_2(dim1));
            }
        }
        return result;
    }

    public static f3.k_2 orElse(f3.k_2 dim1, x6.a_2 creator) {
        y6.i_2.f(creator, "other");
        // creator runs only when y6.i_2.a matches dim1 against f3.k_2.b_2.a; otherwise dim1 is
        // returned and creator is never invoked.
        return y6.i_2.a(dim1, f3.k_2.b_2.a) ? (f3.k_2) creator.invoke() : dim1;
    }

    public static int maxIntrinsicWidthNode(n2.z_2 offsetModifier, l2.l_2 rootMap, l2.k_2 atRoot, int intValue) {
        y6.i_2.f(rootMap, "<this>");
        n2.x0_2 rawResult = new n2.x0_2(atRoot, 2, 2);
        long raw = g3.b_2.b(intValue, 0, 13);
        l2.m_2 root = new l2.m_2(rootMap, rootMap.getLayoutDirection());
        return offsetModifier.k(root, rawResult, raw).a();
    }

    public static int maxIntrinsicWidthModifier(l2.t_2 offsetModifier, l2.l_2 rootMap, l2.k_2 atRoot, int intValue) {
        y6.i_2.f(rootMap, "<this>");
        y6.i_2.f(offsetModifier, "modifier");
        l2.g0_2 rawResult = new l2.g0_2(atRoot, 2, 2);
        long raw2 = g3.b_2.b(intValue, 0, 13);
        l2.m_2 root2 = new l2.m_2(rootMap, rootMap.getLayoutDirection());
        return offsetModifier.k(root2, rawResult, raw2).a();
    }

    public static int maxIntrinsicHeightModifier(l2.t_2 offsetModifier, l2.l_2 rootMap, l2.k_2 atRoot, int intValue) {
        y6.i_2.f(rootMap, "<this>");
        y6.i_2.f(offsetModifier, "modifier");
        l2.g0_2 rawResult = new l2.g0_2(atRoot, 2, 1);
        long raw2 = g3.b_2.b(0, intValue, 7);
        l2.m_2 root2 = new l2.m_2(rootMap, rootMap.getLayoutDirection());
        return offsetModifier.k(root2, rawResult, raw2).b();
    }

    public static int maxIntrinsicHeightNode(n2.z_2 offsetModifier, l2.l_2 rootMap, l2.k_2 atRoot, int intValue) {
        y6.i_2.f(rootMap, "<this>");
        n2.x0_2 rawResult = new n2.x0_2(atRoot, 2, 1);
        long raw = g3.b_2.b(0, intValue, 7);
        l2.m_2 root = new l2.m_2(rootMap, rootMap.getLayoutDirection());
        return offsetModifier.k(root, rawResult, raw).b();
    }

    public static int minIntrinsicHeightModifier(l2.t_2 offsetModifier, l2.l_2 rootMap, l2.k_2 atRoot, int intValue) {
        y6.i_2.f(rootMap, "<this>");
        y6.i_2.f(offsetModifier, "modifier");
        l2.g0_2 rawResult = new l2.g0_2(atRoot, 1, 1);
        long raw2 = g3.b_2.b(0, intValue, 7);
        l2.m_2 root2 = new l2.m_2(rootMap, rootMap.getLayoutDirection());
        return offsetModifier.k(root2, rawResult, raw2).b();
    }

    public static int minIntrinsicHeightNode(n2.z_2 offsetModifier, l2.l_2 rootMap, l2.k_2 atRoot, int intValue) {
        y6.i_2.f(rootMap, "<this>");
        n2.x0_2 rawResult = new n2.x0_2(atRoot, 1, 1);
        long raw = g3.b_2.b(0, intValue, 7);
        l2.m_2 root = new l2.m_2(rootMap, rootMap.getLayoutDirection());
        return offsetModifier.k(root, rawResult, raw).b();
    }

    // index: 1 removes the view from its parent, 2 shows it, 3 hides it as GONE, 4 as INVISIBLE.
    public static final void applyVisibilityChange(int index, View atRoot) {
        // Index 0 throws NullPointerException; any other value outside 1 to 4 matches no case and
        // leaves the view untouched.
        if (index == 0) {
            throw new NullPointerException();
        }
        switch (index - 1) {
            case 0: {
                // The parent is cast to ViewGroup, so a parent of another type throws
                // ClassCastException; a view with no parent is skipped silently.
                ViewGroup parent = (ViewGroup) atRoot.getParent();
                if (parent != null) {
                    // Messages go to Log.v only when FragmentManager logging is enabled for level
                    // 2; the view change happens either way.
                    if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
                        Log.v("FragmentManager", "SpecialEffectsController: Removing view " + atRoot + " from container " + parent);
                    }
                    parent.removeView(atRoot);
                }
                break;
            }
            case 1: {
                if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + atRoot + " to VISIBLE");
                }
                // The raw values 0, 8 and 4 used here are View.VISIBLE, View.GONE and
                // View.INVISIBLE.
                atRoot.setVisibility(0);
                break;
            }
            case 2: {
                if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + atRoot + " to GONE");
                }
                atRoot.setVisibility(8);
                break;
            }
            case 3: {
                if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + atRoot + " to INVISIBLE");
                }
                atRoot.setVisibility(4);
                break;
            }
        }
    }
}
