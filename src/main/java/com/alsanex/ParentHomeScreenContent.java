package com.alsanex;

import com.alsanex.ui.screens.家长端页Kt;

import j1.i_2;
import l6.k_2;
import x6.p_2;
import y6.j_2;

final class ParentHomeScreenContent extends j_2 implements p_2 {
    final u5bb6u957fu7aefActivity activity;
    final UserManager manager;

    public ParentHomeScreenContent(UserManager userManager, u5bb6u957fu7aefActivity activity) {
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
        // Content is emitted unless i & 11 equals 2 and composer.y() is true; e.g. i = 6 gives 2,
        // while i = 3 gives 3 and always emits.
        if ((i & 11) != 2 || !composer.y()) {
            // A new logout action is built on every emit, bound to the same manager and activity.
            家长端页Kt.家长端Screen(null, new ParentHomeLogoutAction(this.manager, this.activity), composer, 0, 1);
            return;
        }
        composer.e();
    }
}
