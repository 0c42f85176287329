/*
 * Sets up the process-wide application object. At start-up it stores itself in a static field for
 * global access, and registers CREATE TABLE statements with DbHelper for the airport, keyword,
 * city drum, fare and route master tables and for flight notes. It also keeps a single shared
 * Bitmap slot that callers set, read and clear, so screens can hand one image to each other
 * without passing it in an Intent.
 */
package jp.co.norvolin.flightnavi;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import jp.co.norvolin.flightnavi.persistence.DbHelper;
import jp.co.norvolin.flightnavi.persistence.FlightNoteDao;

/**
 * アプリケーションクラス
 */
public class FlightNaviApplication extends Application {

    /** アプリケーションインスタンス*/
    private static FlightNaviApplication sInstance;
    /** BITMAP*/
    private Bitmap bitmap;


    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first. getInstance returns null, and getContext throws a
        // NullPointerException, if either is called before this line runs.
        sInstance = this;

        // The statements are only handed to DbHelper here, in call order; when they run is up to
        // DbHelper. Every table has an autoincrement _id and a NOT NULL update_time column.
        // Coordinates and flag columns are stored as TEXT.
        DbHelper.addCreationQuery(
                "CREATE TABLE Airport(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "area TEXT NOT NULL," +
                        "country TEXT NOT NULL," +
                        "code TEXT NOT NULL," +
                        "name_jp TEXT," +
                        "latitude TEXT," +
                        "longitude TEXT," +
                        "domint TEXT NOT NULL," +
                        "timezone TEXT," +
                        "page_name TEXT," +
                        "placeId TEXT," +
                        "multiCode TEXT," +
                        "yp TEXT," +
                        "fareCategory TEXT," +
                        "isDeparture TEXT," +
                        "isArrival TEXT," +
                        "isMulti TEXT," +
                        "zoom TEXT," +
                        "online TEXT," +
                        "areaType TEXT," +
                        "areaKey TEXT," +
                        "disable TEXT," +
                        "update_time TEXT NOT NULL" +
                        ");");
        // Keywords refer to an airport through the airport_code and domint text columns; there is
        // no foreign key constraint.
        DbHelper.addCreationQuery(
                "CREATE TABLE Airport_Keyword(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "airport_code TEXT NOT NULL," +
                        "domint TEXT NOT NULL," +
                        "keyword TEXT NOT NULL," +
                        "update_time TEXT NOT NULL" +
                        ");");
        DbHelper.addCreationQuery(
                "CREATE TABLE CityDrum(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "city TEXT NOT NULL," +
                        "domint TEXT NOT NULL," +
                        "img_url TEXT NOT NULL," +
                        "booking_airport_code TEXT NOT NULL," +
                        "update_time TEXT NOT NULL" +
                        ");");
        DbHelper.addCreationQuery(
                "CREATE TABLE FareKind(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "code TEXT NOT NULL," +
                        "value TEXT NOT NULL," +
                        "domint TEXT NOT NULL," +
                        "update_time TEXT NOT NULL" +
                        ");");
        // Unlike FareKind, this table groups codes by category and group_code and has its own
        // ug_flg column.
        DbHelper.addCreationQuery(
                "CREATE TABLE FareKindInt(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "category TEXT NOT NULL," +
                        "group_code TEXT NOT NULL," +
                        "group_value TEXT NOT NULL," +
                        "code TEXT NOT NULL," +
                        "value TEXT NOT NULL," +
                        "ug_flg TEXT NOT NULL," +
                        "update_time TEXT NOT NULL" +
                        ");");
        DbHelper.addCreationQuery(
                "CREATE TABLE JalPlaneRoute(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "group_code TEXT NOT NULL," +
                        "dep_code TEXT NOT NULL," +
                        "arr_code TEXT NOT NULL," +
                        "update_time TEXT NOT NULL" +
                        ");");
        // The flight note schemas come from FlightNoteDao and are registered after the master
        // tables.
        DbHelper.addCreationQuery(FlightNoteDao.CREATE);
        DbHelper.addCreationQuery(FlightNoteDao.CREATE_DETAIL);
    }

    /**
     * アプリケーションインスタンス取得
     * @return FlightNaviApplication
     */
    public static FlightNaviApplication getInstance() {
        return sInstance;
    }

    /**
     * @return Applicationコンテキスト
     */
    public static Context getContext() {
        // This returns the application context, not the Application subclass itself; use
        // getInstance for the latter.
        return sInstance.getApplicationContext();
    }

    /**
     * BitmapをセットするMethod
     * @param obtBitmap obtBitmap
     */
    public void setBitmap(Bitmap obtBitmap) {
        // A single slot: each call replaces the previous reference. clearBitmap only drops the
        // reference and does not recycle the bitmap.
        this.bitmap = obtBitmap;
    }

    /**
     * Bitmapを取得するMethod
     * @return bitmap
     */
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /** Bitmap初期化*/
    public void clearBitmap() {
        this.bitmap = null;
    }
}
