/*
 * Typed preference entries backed by one SharedPreferences file. Preferences holds a file name and
 * mode. On every call it fetches SharedPreferences from the application context, and it writes
 * with apply, which updates memory at once and writes to disk in the background. BooleanPreference
 * and StringPreference bind a key and a default to a Preferences and implement the public
 * interfaces. MediaPlayer exposes the only entries, both in the "MediaPlayerPreferences" file.
 * Callers use these constants because the implementing classes are private.
 */
package jp.co.norvolin.flightnavi.common;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.norvolin.flightnavi.FlightNaviApplication;

/**
 * SharedPreferenceを各画面で操作します。
 */
public class SharedPreference {
    /**
     * The nested interfaces named Boolean and String hide java.lang types inside Preference, which
     * is why the getter below spells out java.lang.String.
     */
    public interface Preference {
        interface Boolean {
            boolean isTrue();

            void save(boolean value);

            void clear();
        }

        interface String {
            java.lang.String get();

            void save(java.lang.String value);

            void clear();
        }
    }

    private static class Preferences {
        /**
         * Outside Preference, String still means java.lang.String here.
         */
        private String mName;
        private int mMode;

        private static Context getContext() {
            return FlightNaviApplication.getContext();
        }

        Preferences(String name, int mode) {
            mName = name;
            mMode = mode;
        }

        SharedPreferences getSp() {
            // Looked up on every access, so the application context must already be available when
            // a preference is read or written.
            return getContext().getSharedPreferences(mName, mMode);
        }

        SharedPreferences.Editor getEd() {
            return getSp().edit();
        }

        boolean get(String key, boolean defaultValue) {
            return getSp().getBoolean(key, defaultValue);
        }

        void put(String key, boolean value) {
            // apply does not report failure, so callers never learn whether the write reached
            // disk.
            getEd().putBoolean(key, value).apply();
        }

        String get(String key, String defaultValue) {
            return getSp().getString(key, defaultValue);
        }

        void put(String key, String value) {
            getEd().putString(key, value).apply();
        }

        void remove(String key) {
            // After removal, reads return the entry's default again.
            getEd().remove(key).apply();
        }
    }

    public static class MediaPlayer {
        /**
         * Created at class load. No context is touched until the first read or write.
         */
        private static final Preferences PREFERENCES = new Preferences("MediaPlayerPreferences", Context.MODE_PRIVATE);

        public static class App {
            private static final String PREFIX = "App";
            /**
             * Stored under the key "App.lastVersion". Reads give null until a value is saved.
             */
            public static final Preference.String LAST_VERSION = new StringPreference(PREFERENCES, PREFIX + ".lastVersion");
        }

        public static class Agreement {
            private static final String PREFIX = "Agreement";
            /**
             * Stored under the key "Agreement.agreed". Reads give false until a value is saved.
             */
            public static final Preference.Boolean AGREED = new BooleanPreference(PREFERENCES, PREFIX + ".agreed");
        }
    }

    private static class BooleanPreference implements Preference.Boolean {
        private final String mKey;
        private final Preferences mPreferences;
        private final boolean mDefaultValue;

        BooleanPreference(Preferences preferences, String key) {
            this(preferences, key, false);
        }

        BooleanPreference(Preferences preferences, String key, boolean defaultValue) {
            this.mPreferences = preferences;
            this.mKey = key;
            this.mDefaultValue = defaultValue;
        }

        @Override
        public boolean isTrue() {
            // Returns mDefaultValue when the key is missing or was cleared. That is false for
            // entries built with the two-argument constructor.
            return mPreferences.get(mKey, mDefaultValue);
        }

        @Override
        public void save(boolean value) {
            mPreferences.put(mKey, value);
        }

        @Override
        public void clear() {
            mPreferences.remove(mKey);
        }
    }

    private static class StringPreference implements Preference.String {
        private final String mKey;
        private final Preferences mPreferences;
        private final String mDefaultValue;

        StringPreference(Preferences preferences, String key) {
            this(preferences, key, null);
        }

        StringPreference(Preferences preferences, String key, String defaultValue) {
            this.mPreferences = preferences;
            this.mKey = key;
            this.mDefaultValue = defaultValue;
        }

        @Override
        public String get() {
            // Returns mDefaultValue when the key is missing or was cleared. That is null for
            // entries built with the two-argument constructor.
            return mPreferences.get(mKey, mDefaultValue);
        }

        @Override
        public void save(String value) {
            mPreferences.put(mKey, value);
        }

        @Override
        public void clear() {
            mPreferences.remove(mKey);
        }
    }
}
