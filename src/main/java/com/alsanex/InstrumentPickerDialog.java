/*
 * Builds and shows a modal instrument chooser and reports one outcome per dialog through a
 * Listener. show() reads the stored choice as the preselection and builds one chip per instrument
 * for each InstrumentProfile group, three to a row. It attaches the button handlers only after the
 * dialog is shown. A chip click writes into a shared one-element selected array and repaints every
 * chip and both status lines. The buttons then save the choice via InstrumentStore, clear it, or
 * skip. A shared one-element settled flag, checked in settle(), lets only the first of pick,
 * clear, skip or cancel reach the listener.
 */
package com.alsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsanex.ui.UiColors;

/**
 * 选乐器弹窗。
 *
 * 网格按分组渲染：第一组默认展开，其它分组给一行可点的折叠标题（点开才展）；
 * 预选乐器所在的分组及其后的分组默认展开。
 * 点"就用它"后保存并调 onPicked(id)。
 */
public final class InstrumentPickerDialog {


    /** 弹窗结果回调，每个弹窗只回调一次。 */
    public interface Listener {
        /** 用户点"就用它"且本地保存成功时调用。 */
        void onPicked(String id);

        /** 用户点"稍后再说"/"取消"或点外部关闭时调用。 */
        void onSkipped();

        /** 用户点"不筛选"时调用。 */
        void onCleared();
    }

    /** 一行放几个。 */
    private static final int PER_ROW = 3;
    /** 选中态填充色。 */
    private static final int SELECTED_FILL = 0x1F6C5CE7;

    private InstrumentPickerDialog() {
    }

    /**
     * Runs from the dialog's cancel listener, which setCancelable(true) allows. It counts as a
     * skip, so onSkipped fires unless another outcome has already settled.
     */
    public static void onCancelled(boolean[] settled, Listener listener, DialogInterface d) {
        settle(settled, listener, 2, null);
    }

    /**
     * Creates one chip per instrument of the group, in group order, so index k of the returned
     * array matches group.instruments[k]; refreshAll depends on that alignment. Colors and
     * backgrounds are not set here because the first refreshAll call paints them. selected,
     * current, hint and allRows are shared with show() and captured by each chip's click handler.
     */
    private static TextView[] buildChips(
            final Activity activity,
            InstrumentProfile.Group group,
            float density,
            String[] selected,
            TextView current,
            TextView hint,
            TextView[][] allRows) {
        TextView[] rowViews = new TextView[group.size()];
        for (int k = 0; k < group.size(); k++) {
            final InstrumentProfile.Instrument inst = group.instruments[k];
            TextView chip = new TextView(activity);
            // Width 0 with weight 1 gives every chip an equal share of the row, whatever the
            // length of its label.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            int m = (int) (3 * density);
            lp.setMargins(m, m, m, m);
            chip.setLayoutParams(lp);
            chip.setGravity(Gravity.CENTER);
            chip.setTextSize(12);
            int pxH = (int) (4 * density);
            int pxV = (int) (10 * density);
            chip.setPadding(pxH, pxV, pxH, pxV);
            chip.setText(inst.emoji + " " + inst.label);
            chip.setClickable(true);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the choice in the shared slot, then repaints all groups so the
                    // previously selected chip loses its highlight, then refreshes both status
                    // lines.
                    selected[0] = inst.id;
                    refreshAll(allRows, selected[0], density);
                    current.setText(currentLine(selected[0]));
                    hint.setText(hintLine(selected[0]));
                }
            });
            rowViews[k] = chip;
        }
        return rowViews;
    }

    private static String currentLine(String selectedId) {
        // Null, empty or unknown ids all fall back to the prompt text, which is how the dialog
        // shows that nothing is preselected.
        return InstrumentProfile.isValidId(selectedId)
                ? "当前：" + InstrumentProfile.emojiOf(selectedId) + " " + InstrumentProfile.labelOf(selectedId)
                : "当前：未选择 · 请点一个";
    }

    public static void skipAndDismiss(AlertDialog dialog, boolean[] settled, Listener listener, View v) {
        // dismiss() does not run the cancel listener, so the skip outcome has to be settled
        // explicitly after it.
        dialog.dismiss();
        settle(settled, listener, 2, null);
    }

    public static void clearAndDismiss(
            Activity activity, AlertDialog dialog, boolean[] settled, Listener listener, View v) {
        // Stores an empty choice, which InstrumentStore marks as pending and tries to upload. The
        // dialog then reports onCleared instead of onSkipped.
        InstrumentStore.clear(activity);
        InstrumentStore.markWelcomeSeen(activity); // 清空属"用户作答"：不再弹首次引导
        dialog.dismiss();
        Toast.makeText(activity, "已改为不筛选，独立训练保留原多层选择", Toast.LENGTH_SHORT).show();
        settle(settled, listener, 1, null);
    }

    private static String hintLine(String selectedId) {
        // When the id maps to no instrument, returns generic guidance. Otherwise it builds: the
        // staff, then either the default pitch-filter summary or the reason none is available,
        // then the basis, and the tip on its own line only when it is non-empty.
        InstrumentProfile.Instrument inst = InstrumentProfile.byId(selectedId);
        if (inst == null) {
            return "选好后，独立训练会直接匹配你的乐器（随时可在设置里改）";
        }
        StringBuilder sb = new StringBuilder("谱表：").append(inst.staffLabel);
        String prefs = InstrumentProfile.pitchFilterSummary(selectedId);
        if (prefs.length() > 0) {
            sb.append("　独立训练默认：").append(prefs);
        } else {
            sb.append("　独立训练：").append(InstrumentProfile.pitchUnavailableReason(selectedId));
        }
        sb.append("　依据：").append(inst.basis);
        if (inst.tip.length() > 0) {
            sb.append("\n").append(inst.tip);
        }
        return sb.toString();
    }

    /**
     * 重新着色：选中 chip 加粗边 + 浅色填充 + 加粗字，其余还原。
     * 用 GradientDrawable 保证两态都始终带边。
     */
    private static void refreshAll(TextView[][] allRows, String selectedId, float density) {
        // Rows stay null for groups that groupAt returned null for at build time, and those rows
        // are skipped. Each chip gets its own fresh drawable on every repaint.
        for (int gi = 0; gi < allRows.length; gi++) {
            TextView[] rows = allRows[gi];
            if (rows == null) {
                continue;
            }
            InstrumentProfile.Group g = InstrumentProfile.groupAt(gi);
            if (g == null) {
                continue;
            }
            for (int k = 0; k < rows.length; k++) {
            TextView chip = rows[k];
            if (chip == null) {
                continue;
            }
            // Relies on rows[k] having been built from instruments[k] of the same group index, as
            // buildChips guarantees.
            boolean sel = g.instruments[k].id.equals(selectedId);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(10 * density);
            if (sel) {
                bg.setColor(SELECTED_FILL);
                // The stroke is 2 dp but never thinner than 2 px. For example, density 0.75 gives
                // (int) 1.5 = 1, which is raised to 2.
                bg.setStroke(Math.max(2, (int) (2 * density)), 0xFF6C5CE7);
                chip.setTextColor(0xFF6C5CE7);
                chip.setTypeface(null, Typeface.BOLD);
            } else {
                bg.setColor(UiColors.card());
                bg.setStroke(1, UiColors.border());
                chip.setTextColor(UiColors.textPrimary());
                chip.setTypeface(null, Typeface.NORMAL);
            }
            chip.setBackground(bg);
            }
        }
    }

    /**
     * kind 0 calls onPicked(id), 1 calls onCleared, and any other value calls onSkipped; id is
     * only read for kind 0. The flag is set before the null-listener check, so a dialog without a
     * listener still settles once and ignores later triggers.
     */
    private static void settle(boolean[] settled, Listener listener, int kind, String id) {
        if (settled[0]) {
            return;
        }
        settled[0] = true;
        if (listener == null) {
            return;
        }
        if (kind == 0) {
            listener.onPicked(id);
        } else if (kind == 1) {
            listener.onCleared();
        } else {
            listener.onSkipped();
        }
    }

    /** 弹窗。canDefer=true 则否定按钮显示"稍后再说"，否则显示"取消"。allowNoFilter=true 加"不筛选"按钮。 */
    public static void show(
            final Activity activity,
            String title,
            String message,
            final boolean canDefer,
            final boolean allowNoFilter,
            final Listener listener) {
        // When the activity is missing or finishing, nothing is shown and no callback ever fires.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final float density = activity.getResources().getDisplayMetrics().density;
        // The stored value passes through preselectId. It becomes the starting selection only if
        // isValidId accepts it; otherwise the dialog opens with nothing selected.
        final String preselect = InstrumentProfile.preselectId(InstrumentStore.getSafe(activity));

        // settled 保证回调只结算一次，后到者静默忽略。
        final boolean[] settled = new boolean[]{false};
        // One-element arrays let the anonymous click handlers share and update these values.
        final String[] selected = new String[]{InstrumentProfile.isValidId(preselect) ? preselect : null};

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (6 * density);
        root.setPadding(pad, pad, pad, 0);

        final TextView current = new TextView(activity);
        current.setTextSize(12);
        current.setTextColor(UiColors.textSecondary());
        current.setPadding(pad, 0, pad, pad);
        root.addView(current);

        final TextView hint = new TextView(activity);
        hint.setTextSize(12);
        hint.setTextColor(UiColors.textSecondary());
        int hPad = (int) (2 * density);
        // hint is created here but added to root after all groups, so it sits below the grid.
        hint.setPadding(pad, (int) (8 * density), pad, hPad);

        int groupCount = InstrumentProfile.groupCount();
        // Both arrays are indexed by group position and keep null entries for groups that groupAt
        // returns null for.
        final TextView[][] allRows = new TextView[groupCount][];
        final LinearLayout[] groupBodies = new LinearLayout[groupCount];
        for (int gi = 0; gi < groupCount; gi++) {
            final InstrumentProfile.Group g = InstrumentProfile.groupAt(gi);
            if (g == null) {
                continue;
            }
            LinearLayout groupWrap = new LinearLayout(activity);
            groupWrap.setOrientation(LinearLayout.VERTICAL);
            groupBodies[gi] = groupWrap;

            TextView groupTitle = new TextView(activity);
            // Only the first group gets a decorated inline title. Later groups are headed by the
            // clickable toggle, which is added before their body.
            groupTitle.setText((gi == 0 ? "─ " : "") + g.title + (gi == 0 ? " ─" : ""));
            groupTitle.setTextSize(12);
            groupTitle.setTextColor(UiColors.textSecondary());
            int gpad = (int) (4 * density);
            groupTitle.setPadding(gpad, pad, gpad, hPad);
            groupWrap.addView(groupTitle);

            final TextView[] rows = buildChips(activity, g, density, selected, current, hint, allRows);
            allRows[gi] = rows;

            LinearLayout rowsWrap = new LinearLayout(activity);
            rowsWrap.setOrientation(LinearLayout.VERTICAL);
            // Splits the chips into rows of PER_ROW. For example, 7 chips give rows starting at 0,
            // 3 and 6, and the last row holds one chip and two fillers.
            for (int start = 0; start < rows.length; start += PER_ROW) {
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (int k = start; k < start + PER_ROW; k++) {
                    if (k < rows.length) {
                        row.addView(rows[k]);
                    } else {
                        // 占位 weight=1：最后一行沿用 3 列等宽
                        TextView filler = new TextView(activity);
                        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
                                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                        int m = (int) (3 * density);
                        flp.setMargins(m, m, m, m);
                        filler.setLayoutParams(flp);
                        filler.setText("");
                        row.addView(filler);
                    }
                }
                rowsWrap.addView(row);
            }
            groupWrap.addView(rowsWrap);

            // The first group is always visible and gets no toggle, so it cannot be collapsed.
            if (gi == 0) {
                groupWrap.setVisibility(View.VISIBLE);
            } else {
                TextView toggle = new TextView(activity);
                int count = 0;
                for (int gj = gi; gj < groupCount; gj++) {
                    InstrumentProfile.Group gg = InstrumentProfile.groupAt(gj);
                    if (gg != null) {
                        count += gg.size();
                    }
                }
                final int totalCount = count;
                toggle.setTextSize(14);
                toggle.setTextColor(0xFFA29BFE);
                toggle.setTypeface(null, Typeface.BOLD);
                toggle.setGravity(Gravity.CENTER);
                toggle.setPadding(0, (int) (10 * density), 0, pad);
                toggle.setClickable(true);
                // A later group starts open when the preselected instrument's group index is at or
                // before this one. The preselected group and every later group are expanded and
                // the rest start collapsed.
                final int preselectGroup = InstrumentProfile.groupIndexOf(preselect);
                // A negative index, as when nothing is preselected, keeps every later group
                // collapsed.
                final boolean startOpen = preselectGroup >= 0 && gi >= preselectGroup;
                toggle.setText((startOpen ? "▴ " : "▾ ") + g.title + "（" + totalCount + " 个）");
                groupWrap.setVisibility(startOpen ? View.VISIBLE : View.GONE);
                toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the current visibility and rewrites the label, so the arrow always
                        // matches the state after the click.
                        boolean open = groupWrap.getVisibility() != View.VISIBLE;
                        groupWrap.setVisibility(open ? View.VISIBLE : View.GONE);
                        toggle.setText((open ? "▴ " : "▾ ") + g.title + "（" + totalCount + " 个）");
                    }
                });
                // Adding the toggle before groupWrap places the header above the body it opens.
                root.addView(toggle);
            }
            root.addView(groupWrap);
        }
        root.addView(hint);

        // The initial paint runs only after every group's chips exist, so refreshAll can walk all
        // of allRows and give each chip its first background.
        refreshAll(allRows, selected[0], density);
        current.setText(currentLine(selected[0]));
        hint.setText(hintLine(selected[0]));

        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : "选择学习乐器")
                .setMessage(message)
                .setView(root)
                .setPositiveButton("✅ 就用它", null); // null → 用 OnShowListener 接管，防自动关
        // The negative and neutral buttons also start with null listeners. Their real handlers are
        // attached in onShow, so a click does not trigger the builder's automatic dismissal.
        b.setNegativeButton(canDefer ? "稍后再说" : "取消", null);
        if (allowNoFilter) {
            b.setNeutralButton("🔓 不筛选", null);
        }
        b.setCancelable(true);
        final AlertDialog dialog = b.create();
        // getButton returns the buttons only once the dialog has been shown, which is why every
        // handler is attached here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String id = selected[0];
                                // A null or invalid selection keeps the dialog open with a toast
                                // and settles nothing.
                                if (!InstrumentProfile.isValidId(id)) {
                                    Toast.makeText(activity, "请先点一个乐器", Toast.LENGTH_SHORT).show();
                                    return; // dialog 不自动关闭
                                }
                                // The welcome flag and a server sync run even when saving fails.
                                // On failure the dialog stays open and nothing is settled, so the
                                // user can retry or back out.
                                boolean saved = InstrumentStore.set(activity, id);
                                InstrumentStore.markWelcomeSeen(activity); // 主动作答即结束首次引导
                                InstrumentStore.syncPlaceholder(activity);
                                if (!saved) {
                                    Toast.makeText(activity, "保存失败，请稍后在设置里再试",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The dialog is dismissed before settling, so the listener runs
                                // after it is gone. The same flag guards this outcome as every
                                // other one.
                                dialog.dismiss();
                                Toast.makeText(activity,
                                        "已设置：" + InstrumentProfile.labelOf(id) + " · 独立训练将自动匹配",
                                        Toast.LENGTH_SHORT).show();
                                settle(settled, listener, 0, id);
                            }
                        });
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                skipAndDismiss(dialog, settled, listener, v);
                            }
                        });
                // The neutral button exists only when allowNoFilter added it, and the null check
                // also guards against getButton finding none.
                if (allowNoFilter && dialog.getButton(DialogInterface.BUTTON_NEUTRAL) != null) {
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clearAndDismiss(activity, dialog, settled, listener, v);
                                        }
                                    });
                }
            }
        });
        // Cancellation settles as a skip; if a button has already settled, the shared flag makes
        // this a no-op.
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        onCancelled(settled, listener, d);
                    }
                });
        dialog.show();
    }
}
