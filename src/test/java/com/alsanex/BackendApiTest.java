/*
 * Calls the app's ApiService directly against the backend, without any screen, to check that
 * registering and logging in work and that a wrong password's error carries the server's message.
 * Result collects the single callback for one request, and await polls until it has either a
 * success or an error. Each test registers a user with a fresh name.
 */
package com.alsanex;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's own ApiService reaching the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {

    /**
     * The callback may run on another thread, so each outcome is kept in an AtomicReference that
     * the test thread reads after await.
     */
    static final class Result implements ApiService.ApiCallback {
        final AtomicReference<JSONObject> ok = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();

        @Override public void onSuccess(JSONObject response) { ok.set(response); }

        @Override public void onError(String message) { error.set(message); }

        /**
         * Fails with "no answer" if neither callback runs within TestAudio.waitFor's wait; it
         * returns itself so calls can be chained.
         */
        Result await() throws InterruptedException {
            assertTrue("no answer", TestAudio.waitFor(() -> ok.get() != null || error.get() != null));
            return this;
        }
    }

    @Test
    public void registerThenLogInReadsToken() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        ApiService api = ApiService.getInstance(ctx);
        String name = "stu" + System.nanoTime();
        Result reg = new Result();
        api.register(name, name + "@user.example", "secret1", "student", reg);
        // A null error after await means registration succeeded, so the login below has an account
        // to use.
        assertEquals(null, reg.await().error.get());

        Result login = new Result();
        api.login(name, "secret1", login);
        JSONObject r = login.await().ok.get();
        assertFalse(r.getString("access_token").isEmpty());
        // The user_id from login must match the one registration returned, which ties the token to
        // the same account.
        assertEquals(reg.ok.get().getInt("user_id"), r.getInt("user_id"));
        assertEquals("student", r.getString("role"));
    }

    @Test
    public void wrongPasswordShowsServerDetail() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        ApiService api = ApiService.getInstance(ctx);
        String name = "stu" + System.nanoTime();
        api.register(name, name + "@user.example", "secret1", "student", new Result());
        Result login = new Result();
        // The registration's answer is never awaited, so this pause gives it time to complete
        // before the login is sent.
        Thread.sleep(200);
        api.login(name, "wrong-password", login);
        String error = login.await().error.get();
        assertTrue(error, error.contains("用户名或密码错误"));
    }
}
