package com.alsanex;

import com.alsanex.ui.theme.ThemeKt;

import j1.i_2;
import l6.k_2;
import q1.b_2;
import x6.p_2;
import y6.j_2;

/**
 * Outermost layer: wraps the parent screen in LianbanTheme.
 */
final class ParentHomeThemeContent extends j_2 implements p_2 {
    final u5bb6u957fu7aefActivity activity;
    final UserManager manager;

    public ParentHomeThemeContent(UserManager userManager, u5bb6u957fu7aefActivity activity) {
        super(2);
        this.manager = userManager;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke((i_2) obj, ((Number) obj2).intValue());
        return k_2.a;
    }

    public final void invoke(i_2 composer, int i) {
        // Emits unless i & 11 equals 2 and composer.y() is true, e.g. i = 6 takes the composer.e()
        // branch.
        if ((i & 11) != 2 || !composer.y()) {
            ThemeKt.LianbanTheme(b_2.b(composer, -1222111165, new ParentHomeSurfaceContent(this.manager, this.activity)), composer, 6);
            return;
        }
        composer.e();
    }
}
