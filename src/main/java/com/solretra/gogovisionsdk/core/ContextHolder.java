package com.solretra.gogovisionsdk.core;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Static helper class to set a hard reference to the Application Context
 */
public final class ContextHolder {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Sets a reference to the {@code Application Context} that can be used statically
     *
     * @param context The context to makes a reference to.
     */
    public static void setContext(Context context) {
        // A null context or a repeat call does nothing, so the first non-null context stays for
        // the life of the process.
        if (context == null || hasContext()) {
            return;
        }

        // Stores the application context, not the caller's context, so the static field does not
        // hold an Activity.
        ContextHolder.context = context.getApplicationContext();
    }

    /**
     * Indicates <tt>true</tt> if a {@link Context} reference has been set
     */
    public static boolean hasContext() {
        return context != null;
    }

    /**
     * Returns the static reference to the {@code Application Context}
     */
    public static Context getContext() {
        return context;
    }
}
