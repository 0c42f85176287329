/*
 * Persists the last update time of each master data file in the app's default SharedPreferences.
 * The key is the file object's runtime class simple name, so all instances of one class share one
 * timestamp.
 */
package jp.co.norvolin.flightnavi.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import jp.co.norvolin.flightnavi.masterdata.file.MasterDataFile;

public class AppBehavior {

    private SharedPreferences prefs;

    public AppBehavior(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 指定したマスタデータの最終更新日を取得する
     */
    public Date getLastUpdate(MasterDataFile file) {
        Date returnDate;
        // Checking contains first lets a never-saved file return null instead of the epoch date
        // that the default 0 would give.
        if(prefs.contains(file.getClass().getSimpleName())) {
            Long timestamp = prefs.getLong(file.getClass().getSimpleName(), 0);
            returnDate = new Date(timestamp);
        } else {
            returnDate = null;
        }

        return returnDate;
    }

    public void saveLastUpdate(MasterDataFile file, Date date) {
        // Stored as epoch milliseconds, and apply() writes asynchronously; date must not be null.
        prefs.edit().putLong(file.getClass().getSimpleName(), date.getTime()).apply();
    }
}
