package com.alsanex;

import android.content.Context;

import backend.BackendStub;

import java.lang.reflect.Field;

/** Points the app at the backend stand-in (stubs/backend) on a free localhost port. */
public final class TestBackend {

    private TestBackend() {}

    /** The app, pointed at the stand-in before MainApplication.onCreate runs its own sync. */
    public static class App extends MainApplication {
        @Override
        public void onCreate() {
            point(this);
            super.onCreate();
        }
    }

    /** Starts the stand-in if needed and writes its URL into every host setting; returns the URL. */
    public static String point(Context ctx) {
        try {
            String url = BackendStub.shared().url();
            // the app keeps these singletons for the process; each test gets fresh ones on its prefs
            for (Class<?> c : new Class<?>[]{UserManager.class, ApiService.class}) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            ctx.getSharedPreferences("alsanex_user", Context.MODE_PRIVATE).edit()
                    .putString("server_url", url).putString("cloud_url", url)
                    .putString("scores_url", url).putString("recognize_url", url).commit();
            return url;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
