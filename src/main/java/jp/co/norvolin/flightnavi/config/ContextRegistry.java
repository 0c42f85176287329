/*
 * Holds one Context per thread. set() stores it for the calling thread only, get() returns it or
 * null if that thread never set one, and unset() clears it.
 */
package jp.co.norvolin.flightnavi.config;

import android.content.Context;

/**
 * Contextを格納するシステム変数ライクな実装
 */
public class ContextRegistry {

    private static ThreadLocal<Context> mStorage = new ThreadLocal<Context>();

    public static Context get() {
        return mStorage.get();
    }

    public static void set(Context context) {
        mStorage.set(context);
    }

    public static void unset() {
        mStorage.remove();
    }

}
