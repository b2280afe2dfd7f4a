/*
 * Shows the welcome screen and wires its three buttons. The launch helpers start the next activity
 * and then finish this one, so pressing back does not return to the welcome screen.
 */
package com.alsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class WelcomeActivity extends AppCompatActivity {


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ThemeBar.apply(this);
        

        findViewById(R.id.btnRegister).setOnClickListener(new com.alsanex.WelcomeClickListener(this, 0));
        // The login button goes through the static openLoginByPassword, which starts LoginActivity
        // with the mode extra set to login.
        findViewById(R.id.btnLogin).setOnClickListener(v -> openLoginByPassword(this, v));
        findViewById(R.id.btnSkip).setOnClickListener(new com.alsanex.WelcomeClickListener(this, 1));
    }

    public static void openNewMainActivity(WelcomeActivity activity, View view) {
        activity.launchNewMain(view);
    }

    public static void openLoginByCode(WelcomeActivity activity, View view) {
        activity.launchCodeLogin(view);
    }

    public static void openLoginByPassword(WelcomeActivity activity, View view) {
        activity.launchPasswordLogin(view);
    }

    private void goHome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void launchCodeLogin(View v) {
        Intent i = new Intent(this, LoginActivity.class);
        // Only the mode extra separates this from launchPasswordLogin: code here, login there.
        i.putExtra("mode", "code");
        startActivity(i);
        finish();
    }

    private void launchPasswordLogin(View v) {
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("mode", "login");
        startActivity(i);
        finish();
    }

    private void launchNewMain(View v) {
        // NEW_TASK combined with CLEAR_TASK removes every activity in the task before
        // NewMainActivity starts, so it becomes the root; finish then closes this instance as
        // well.
        startActivity(new Intent(this, NewMainActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
