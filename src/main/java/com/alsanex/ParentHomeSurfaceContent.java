package com.alsanex;

import com.alsanex.ui.theme.ColorKt;

import j1.i_2;
import l6.k_2;
import q1.b_2;
import x6.p_2;
import y6.j_2;

/**
 * Middle layer: sits between the theme and the parent screen content.
 */
final class ParentHomeSurfaceContent extends j_2 implements p_2 {
    final u5bb6u957fu7aefActivity activity;
    final UserManager manager;

    public ParentHomeSurfaceContent(UserManager userManager, u5bb6u957fu7aefActivity activity) {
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
        // Same mask rule as the other layers: i = 6 gives 6 & 11 = 2, i = 3 gives 3.
        if ((i & 11) != 2 || !composer.y()) {
            // Fills the background with ColorKt.getBgDeep() and nests a ParentHomeScreenContent
            // built from the same manager and activity.
            androidx.compose.material3.l2_2.a(androidx.compose.foundation.layout.d_2.d(androidx.compose.ui.e.a_2.c), null, ColorKt.getBgDeep(), 0L, 0.0f, 0.0f, null, b_2.b(composer, 1188619720, new ParentHomeScreenContent(this.manager, this.activity)), composer, 12582918, 122);
            return;
        }
        composer.e();
    }
}
