/*
 * Entry activity for a parent account. onCreate checks the stored token and role through
 * UserManager, then either sets the Compose content (theme, surface, screen) or sends the user to
 * LoginActivity and finishes.
 */
package com.alsanex;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import java.util.Objects;

import androidx.activity.compose.ComponentActivityKt;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class u5bb6u957fu7aefActivity extends ComponentActivity {
    public static final int $stable = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UserManager instance = UserManager.getInstance(this);
        // token.length() is called below without a null check, so getToken() must return a
        // non-null string here.
        String token = instance.getToken();
        // Only a logged-in parent gets the parent screen; everyone else goes to login.
        if (!(token.length() == 0) && Objects.equals(instance.getRole(), "parent")) {
            // The root lambda gets a fixed key and the same UserManager and activity, which flow
            // down to the logout action.
            ComponentActivityKt.setContent(this, null, (Function2) ComposableLambdaKt.composableLambdaInstance(-1657946156, true, new ParentHomeThemeContent(instance, this)));
            return;
        }
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing keeps this activity off the back stack, so Back from login does not reopen it
        // without a valid session.
        finish();
    }
}
