/*
 * Seeds the local SQLite master tables from bundled XML assets, and later replaces them with newer
 * XML fetched from the server. On first launch, checkTableData fills each table from its asset,
 * but only while that table is still empty. For updates, canUpdate downloads all eight remote
 * documents and compares each Last-Modified header with the value stored in SharedPreferences. It
 * collects the changed ones in updateDataMap, and downloads new startup images to .tmp files.
 * updateMasterData must follow canUpdate on the same instance: it reads that map, rewrites the
 * changed tables in one transaction, promotes the images, and only after the commit point records
 * the new Last-Modified values.
 */
package jp.co.norvolin.flightnavi.masterdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.util.Pair;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.HttpConnection;
import jp.co.norvolin.flightnavi.persistence.AirportDao;
import jp.co.norvolin.flightnavi.persistence.CityDrumDao;
import jp.co.norvolin.flightnavi.persistence.DbHelper;
import jp.co.norvolin.flightnavi.persistence.FareKindDao;
import jp.co.norvolin.flightnavi.persistence.FareKindIntDao;
import jp.co.norvolin.flightnavi.persistence.JalPlaneRouteDao;
import jp.co.norvolin.flightnavi.util.FileUtil;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * マスタデータ更新APIクラス
 *
 */
public class MasterDataApi extends HttpConnection {
    /**
     * Asset folder holding the bundled seed XML, read through FlightNaviUtil.getAssetsDataString
     * when a table is empty on first launch.
     */
    private static final String DEFAULT_MASTER_DATA_PATH = "default_master_xml/";
    private static final String PATH_DOM_AIRPORT = DEFAULT_MASTER_DATA_PATH + "airport_list_dom_v2.xml";
    private static final String PATH_INT_AIRPORT = DEFAULT_MASTER_DATA_PATH + "airport_list_int_v2.xml";
    private static final String PATH_DOM_CITY_DRUM = DEFAULT_MASTER_DATA_PATH + "city_drum_dom_v2.xml";
    private static final String PATH_INT_CITY_DRUM = DEFAULT_MASTER_DATA_PATH + "city_drum_int_v2.xml";
    private static final String PATH_DOM_FARE_KIND = DEFAULT_MASTER_DATA_PATH + "jal_dom.xml";
    private static final String PATH_INT_FARE_KIND = DEFAULT_MASTER_DATA_PATH + "fare_kind_int_v2.xml";
    private static final String PATH_JAL_PLANE_ROUTE = DEFAULT_MASTER_DATA_PATH + "jal_online.xml";
    // 更新データマップのキー
    private static final String KEY_DOM_AIRPORT = "key_dom_airport";
    /**
     * Keys of updateDataMap, one per remote document; updateMasterData dispatches on these exact
     * strings, so a key added here needs a matching branch there.
     */
    private static final String KEY_INT_AIRPORT = "key_int_airport";
    private static final String KEY_DOM_DRUM = "key_dom_drum";
    private static final String KEY_INT_DRUM = "key_int_drum";
    private static final String KEY_DOM_FARE_KIND = "key_dom_fare_kind";
    private static final String KEY_INT_FARE_KIND = "key_int_fare_kind";
    private static final String KEY_JAL_PLANE_ROUTE = "key_jal_plane_route";
    /**
     * Marks that the startup image list changed; its value is handled by copying the .tmp files,
     * not by a table update.
     */
    private static final String KEY_STARTUP_IMAGE = "key_startup_image";
    /**
     * Subdirectory, under the app's files handled by FileUtil, where both the live startup images
     * and their .tmp copies are kept.
     */
    public static final String DIR_STARTUP_IMAGE = "startup";
    public static final String STARTUP_IMAGE_NAME = "start";
    /**
     * Caps both the number of photo entries StartupImageParser returns and the number of slots
     * updateMasterData copies: 1 to 8.
     */
    public static final int STARTUP_IMAGE_MAX_SIZE = 8; // 対象起動画像だけを取り扱う
    /**
     * Result codes of canUpdate; updateMasterData treats CODE_NO_UPDATE as success and
     * CODE_UPDATE_ERROR as failure.
     */
    public static final int CODE_NO_UPDATE = 0;
    public static final int CODE_UPDATE = 1;
    public static final int CODE_UPDATE_ERROR = 99;

    // LastModified, Body
    private Map<String, String[]> updateDataMap;

    /**
     * アプリ起動時のマスターデータ保存
     *
     * @return true 成功 false 失敗
     */
    public boolean checkTableData(Context context) {
        // Tables are seeded in a fixed order, and the first failure stops the rest. Tables saved
        // before the failure stay filled, and each init skips a table that already has rows, so
        // the next call resumes with the table that failed.
        if (!initAirport(context, PATH_DOM_AIRPORT, DomInt.DOMESTIC)) {
            return false;
        }
        if (!initAirport(context, PATH_INT_AIRPORT, DomInt.INTERNATIONAL)) {
            return false;
        }

        //都市ドラム
        if (!initCityDrum(context, PATH_DOM_CITY_DRUM, DomInt.DOMESTIC)) {
            return false;
        }
        if (!initCityDrum(context, PATH_INT_CITY_DRUM, DomInt.INTERNATIONAL)) {
            return false;
        }

        //運賃区分
        if (!initFareKind(context, PATH_DOM_FARE_KIND, DomInt.DOMESTIC)) {
            return false;
        }
        if (!initFareKindInt(context, PATH_INT_FARE_KIND)) {
            return false;
        }

        //JALプレーンルート
        if (!initJalPlaneRoute(context, PATH_JAL_PLANE_ROUTE)) {
            return false;
        }

        return true;
    }

    /**
     * 空港情報の保存
     */
    private boolean initAirport(Context context, String fileName, DomInt domInt) {
        // The DAO is opened per call and closed in the finally block, so every return path,
        // including the early "already filled" one, releases the database.
        AirportProvider airportProvider = new AirportDao(context);
        try {
            // 既にデータが存在
            if (airportProvider.count("domint", new String[]{domInt.getValue()}) > 0) {
                // Any existing row for this domint counts as filled; the asset is never merged
                // into a partially filled table.
                return true;
            }
            // Uses the overload without a charset, unlike the fare kind and plane route assets,
            // which pass UTF-8 or Shift_JIS explicitly.
            String xml = FlightNaviUtil.getAssetsDataString(context, fileName);
            if (xml == null) {
                return false;
            }
            List<Airport> airportList = new AirportParser().parse(xml, domInt);
            // A null list from the parser is not reported as failure. Nothing is saved, so the
            // count stays 0 and the next launch tries the asset again.
            if (airportList != null) {
                airportProvider.save(airportList);
            }
        } catch (Exception e) {
            Logger.d(e);
            return false;
        } finally {
            airportProvider.closeDb();
        }
        return true;
    }

    /**
     * 都市ドラムを保存
     */
    private boolean initCityDrum(Context context, String fileName, DomInt domInt) {
        // Same flow as initAirport: skip when rows for this domint exist, otherwise parse the
        // asset and save.
        CityDrumProvider cityDrumProvider = new CityDrumDao(context);
        try {
            // 既にデータが存在
            if (cityDrumProvider.count("domint", new String[]{domInt.getValue()}) > 0) {
                return true;
            }
            String xml = FlightNaviUtil.getAssetsDataString(context, fileName);
            if (xml == null) {
                return false;
            }
            List<City> cityDrumList = new CityDrumParser().parse(xml, domInt);
            if (cityDrumList != null) {
                cityDrumProvider.save(cityDrumList);
            }
            cityDrumProvider.closeDb();
        } catch (Exception e) {
            Logger.d(e);
            return false;
        } finally {
            cityDrumProvider.closeDb();
        }
        return true;
    }

    /**
     * 国内線運賃区分の保存
     */
    private boolean initFareKind(Context context, String fileName, DomInt domInt) {
        FareKindProvider fareKindProvider = new FareKindDao(context);
        try {
            // 既にデータが存在
            if (fareKindProvider.count("domint", new String[]{domInt.getValue()}) > 0) {
                return true;
            }

            // The domestic fare kind asset is read as UTF-8, matching the UTF-8 charset canUpdate
            // uses for its remote counterpart.
            String xml = FlightNaviUtil.getAssetsDataString(context, fileName,  "UTF-8");
            if (xml == null) {
                return false;
            }
            List<FareKind> fareKindList = new FareKindParser().parse(xml, domInt);
            if (fareKindList != null) {
                fareKindProvider.save(fareKindList);
            }
            fareKindProvider.closeDb();
        } catch (Exception e) {
            Logger.d(e);
            return false;
        } finally {
            fareKindProvider.closeDb();
        }
        return true;
    }

    /**
     * 海外運賃区分の保存
     */
    private boolean initFareKindInt(Context context, String fileName) {
        // The international fare kind table is checked with an unfiltered count(), so any row at
        // all counts as already seeded.
        FareKindIntProvider fareKindIntProvider = new FareKindIntDao(context);
        try {
            // 既にデータが存在
            if (fareKindIntProvider.count() > 0) {
                return true;
            }
            // Read as Shift_JIS, the same charset canUpdate uses when fetching this document from
            // the server.
            String xml = FlightNaviUtil.getAssetsDataString(context, fileName, "Shift_JIS");
            if (xml == null) {
                return false;
            }
            List<FareKindInt> fareKindIntList = new FareKindIntParser().parse(xml);
            if (fareKindIntList != null) {
                fareKindIntProvider.save(fareKindIntList);
            }
            fareKindIntProvider.closeDb();
        } catch (Exception e) {
            Logger.d(e);
            return false;
        } finally {
            fareKindIntProvider.closeDb();
        }
        return true;
    }

    private boolean initJalPlaneRoute(Context context, String fileName) {
        // Seeds the plane route table from its Shift_JIS asset, only when the table has no rows at
        // all.
        JalPlaneRouteProvider jalPlaneRouteProvider = new JalPlaneRouteDao(context);
        try {
            // 既にデータが存在
            if (jalPlaneRouteProvider.count() > 0) {
                return true;
            }
            String xml = FlightNaviUtil.getAssetsDataString(context, fileName,  "Shift_JIS");
            if (xml == null) {
                return false;
            }
            List<JalPlaneRoute> jalPlaneRouteList = new JalPlaneRouteParser().parse(xml);
            if (jalPlaneRouteList != null) {
                jalPlaneRouteProvider.save(jalPlaneRouteList);
            }
            jalPlaneRouteProvider.closeDb();
        } catch (Exception e) {
            Logger.d(e);
            return false;
        } finally {
            jalPlaneRouteProvider.closeDb();
        }

        return true;
    }

    /**
     * 一時ファイルに画像ファイルを保存
     */
    private boolean saveTemporaryImage(Context context, String xml){
        // Parses the photo list into at most STARTUP_IMAGE_MAX_SIZE entries, each carrying a
        // download URL and a target name such as start01.jpg.
        List<StartupImage> imageList = new StartupImageParser().parse(xml);
        try {
            String url = null;
            // Each image is fetched one at a time in list order. A non-200 response writes no .tmp
            // file for that slot and moves on, while a failed save stops the loop with false.
            for (StartupImage image : imageList) {
                url = image.getUrl();
                HttpClient http = getHttpClient(url);
                HttpGet get = new HttpGet(new URI(url));
                HttpResponse res = http.execute(get);
                if (HttpStatus.SC_OK == res.getStatusLine().getStatusCode()) {
                    byte[] bytes = EntityUtils.toByteArray(res.getEntity());
                    // The downloaded bytes are decoded into a Bitmap before saving, so FileUtil
                    // writes a re-encoded image rather than the raw response.
                    Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // Written with a .tmp suffix, so the image currently in use is untouched until
                    // updateMasterData copies start01.jpg.tmp over start01.jpg.
                    if(!FileUtil.saveBitmapFile(context, img, DIR_STARTUP_IMAGE, image.getFileName() + ".tmp")){
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(e);
        }
        return true;
    }

    /**
     * 更新チェック
     */
    private int checkUpdate(Context context, String[] data, String key) {
        if (data == null) {
            Logger.d("取得失敗");
            return CODE_UPDATE_ERROR;
        }

        // The check is plain string equality on the header value, not a date comparison. Any
        // change at all, even to an older timestamp, yields CODE_UPDATE.
        if (data[0].equals(SharedPreferencesManager.getLastModifiedMasterList(context, key))) {
            Logger.d("取得成功 更新なし");
            return CODE_NO_UPDATE;
        }
        Logger.d("取得成功 更新あり");
        return CODE_UPDATE;
    }

    /**
     * httpでマスターURL取得
     */
    private String[] connectMasterURL(String url, String charsetName) {
        // Returns {Last-Modified, body} on HTTP 200 and null on any other status or exception;
        // callers read index 0 as the version stamp and index 1 as the XML.
        Logger.d(url);
        try {
            HttpClient http = getHttpClient(url);
            HttpGet get = new HttpGet(new URI(url));
            HttpResponse res = http.execute(get);
            int statusCode = res.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == statusCode) {
                // getLastHeader returns null when the header is absent, so a 200 response without
                // Last-Modified throws here, is caught, and ends as null.
                String header = res.getLastHeader("Last-Modified").getValue();
                // The body is decoded with the caller's charset, since the remote documents
                // differ: most are Shift_JIS, and the domestic fare kind is UTF-8.
                String body = EntityUtils.toString(res.getEntity(), charsetName);
                return new String[]{header, body};
            }
            Logger.d("取得失敗 statusCode=" + statusCode);
        } catch (Exception e) {
            Logger.d(e);
        }
        return null;
    }

    /**
     * マスタを更新
     */
    public boolean updateMasterData(Context context) {
        Logger.d("マスタ更新");

        // canUpdate both decides whether to proceed and refills updateDataMap, which the loop
        // below depends on; skipping it would leave the map stale or null.
        int updateCode = canUpdate(context);
        if (updateCode == CODE_UPDATE_ERROR) {
            Logger.d("マスタ更新結果 NG");
            return false;
        } else if (updateCode == CODE_NO_UPDATE) {
            Logger.d("マスタ更新結果 OK(更新なし)");
            return true;
        }

        // Every table rewrite below goes through this one transaction, so the changed tables are
        // replaced together or, on an exception, all rolled back.
        SQLiteDatabase db = null;
        try {
            final DbHelper dbHelper = new DbHelper(context);
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            String key;
            String[] value;
            // Last-Modified values are held back here and stored only after
            // setTransactionSuccessful, so a failed update keeps the old stamps and the next check
            // fetches the same documents again.
            ArrayList<Pair<String, String>> modifiedList = new ArrayList<Pair<String, String>>();
            boolean domCityDrum = false;
            boolean intCityDrum = false;

            // The map is a HashMap, so the order of keys is unspecified; each branch is
            // independent of the others.
            Iterator<String> keys = updateDataMap.keySet().iterator();
            while (keys.hasNext()) {
                key = keys.next();
                value = updateDataMap.get(key);
                if (StringUtils.equals(key, KEY_DOM_AIRPORT)) {
                    updateAirport(db, value, DomInt.DOMESTIC);
                    modifiedList.add(new Pair<String, String>(FlightNaviConst.KEY_LAST_MODIFIED_AIRPORT_LIST_DOM, value[0]));
                } else if (StringUtils.equals(key, KEY_INT_AIRPORT)) {
                    updateAirport(db, value, DomInt.INTERNATIONAL);
                    modifiedList.add(new Pair<String, String>(FlightNaviConst.KEY_LAST_MODIFIED_AIRPORT_LIST_INT, value[0]));
                } else if (StringUtils.equals(key, KEY_DOM_DRUM)) {
                    updateCityDrum(db, value, DomInt.DOMESTIC);
                    modifiedList.add(new Pair<String, String>(FlightNaviConst.KEY_LAST_MODIFIED_CITY_DRUM_DOM, value[0]));
                    domCityDrum = true;
                } else if (StringUtils.equals(key, KEY_INT_DRUM)) {
                    updateCityDrum(db, value, DomInt.INTERNATIONAL);
                    modifiedList.add(new Pair<String, String>(FlightNaviConst.KEY_LAST_MODIFIED_CITY_DRUM_INT, value[0]));
                    intCityDrum = true;
                } else if (StringUtils.equals(key, KEY_DOM_FARE_KIND)) {
                    updateFareKind(db, value, DomInt.DOMESTIC);
                    modifiedList.add(new Pair<String, String>(FlightNaviConst.KEY_LAST_MODIFIED_FARE_KIND_DOM, value[0]));
                } else if (StringUtils.equals(key, KEY_INT_FARE_KIND)) {
                    updateFareKindInt(db, value);
                    modifiedList.add(new Pair<String, String>(FlightNaviConst.KEY_LAST_MODIFIED_FARE_KIND_INT, value[0]));
                } else if (StringUtils.equals(key, KEY_JAL_PLANE_ROUTE)) {
                    updateJalPlanRoute(db, value);
                    modifiedList.add(new Pair<String, String>(FlightNaviConst.KEY_LAST_MODIFIED_JAL_PLANE_ROUTE, value[0]));
                } else if (StringUtils.equals(key, KEY_STARTUP_IMAGE)) {
                    // 画像ファイルの差し替え
                    for (int i = 1; i <= STARTUP_IMAGE_MAX_SIZE; i++) {
                        String imgName = STARTUP_IMAGE_NAME + FlightNaviUtil.filZero(i, 2) + ".jpg";
                        Bitmap bitmap = FileUtil.readBitmapFile(context, DIR_STARTUP_IMAGE, imgName + ".tmp");
                        FileUtil.saveBitmapFile(context, bitmap, DIR_STARTUP_IMAGE, imgName);
                    }
                    // Unlike the table stamps, the image stamp is written immediately inside the
                    // loop instead of being queued in modifiedList.
                    SharedPreferencesManager.setLastModifiedMasterList(context, FlightNaviConst.KEY_LAST_MODIFIED_STARTUP_IMAGE, value[0]);
                }
            }
            // 都市ドラムの画像ファイルを削除
            if (domCityDrum) {
                // When a city drum list was replaced, its whole file subdirectory is deleted, so
                // files kept for the old drum data are not reused with the new one.
                FileUtil.deleteDir(context, FileUtil.SUB_DIR_CITY_DRUM_DOM);
            }
            if (intCityDrum) {
                FileUtil.deleteDir(context, FileUtil.SUB_DIR_CITY_DRUM_INT);
            }
            // This only marks the transaction; the actual commit happens in endTransaction in the
            // finally block.
            db.setTransactionSuccessful();

            // Each queued stamp becomes the stored Last-Modified value for its key, and
            // checkUpdate compares against it on the next run.
            for (Pair<String, String> pair : modifiedList) {
                SharedPreferencesManager.setLastModifiedMasterList(context, pair.first, pair.second);
            }
        } catch (Exception e) {
            Logger.d(e);
            Logger.d("マスタ更新結果 NG");
            return false;
        } finally {
            // If an exception occurred before setTransactionSuccessful, endTransaction rolls back
            // all removeAndSave calls made on this db.
            if (db != null) {
                db.endTransaction();
            }
        }
        Logger.d("マスタ更新結果 OK(更新あり)");
        return true;
    }

    /**
     * 空港情報更新
     */
    private void updateAirport(SQLiteDatabase db, String[] data, DomInt domInt) {
        // data[1] is the response body from connectMasterURL. If the parser returns null, the
        // table is left as it is.
        List<Airport> airportList = new AirportParser().parse(data[1], domInt);
        if (airportList != null) {
            AirportDao.removeAndSave(db, airportList, domInt);
        }
    }

    /**
     * 都市ドラム更新
     */
    private void updateCityDrum(SQLiteDatabase db, String[] data, DomInt domInt) {
        // Replaces the city drum rows for one domint inside the caller's transaction.
        List<City> cityDrumList = new CityDrumParser().parse(data[1], domInt);
        if (cityDrumList != null) {
            CityDrumDao.removeAndSave(db, cityDrumList, domInt);
        }
    }

    /**
     * 国内線運賃区分情報更新
     */
    private void updateFareKind(SQLiteDatabase db, String[] data, DomInt domInt) {
        // Replaces the domestic fare kind rows using the caller's open transaction.
        List<FareKind> fareKindList = new FareKindParser().parse(data[1], domInt);
        if (fareKindList != null) {
            FareKindDao.removeAndSave(db, fareKindList, domInt);
        }
    }

    /**
     * 海外線運賃区分情報更新
     */
    private void updateFareKindInt(SQLiteDatabase db, String[] data) {
        // The international fare kind table has no domint, so removeAndSave replaces it as a
        // whole.
        List<FareKindInt> fareKindIntList = new FareKindIntParser().parse(data[1]);
        if (fareKindIntList != null) {
            FareKindIntDao.removeAndSave(db, fareKindIntList);
        }
    }

    /**
     * JALプレーンルート情報更新
     */
    private void updateJalPlanRoute(SQLiteDatabase db, String[] data) {
        // Replaces the plane route table as a whole on the shared transaction.
        List<JalPlaneRoute> jalPlaneRouteList = new JalPlaneRouteParser().parse(data[1]);
        if (jalPlaneRouteList != null) {
            JalPlaneRouteDao.removeAndSave(db, jalPlaneRouteList);
        }
    }

    /**
     * マスターAPIの更新チェック
     */
    public int canUpdate(Context context) {
        Logger.d("マスタ更新チェック");
        String[] data;
        // The map is rebuilt on each call, so entries from an earlier check never leak into the
        // next update.
        updateDataMap = new HashMap<String, String[]>();

        // Becomes true as soon as any one document differs from its stored stamp. For example, if
        // only the international airport list changed, the map holds just KEY_INT_AIRPORT and the
        // method returns CODE_UPDATE.
        boolean doneChekupdate = false;

        //国内線空港
        data = connectMasterURL("https://sp.flightnavi.example/appli/flightNavi/xml/airport_list_dom_v2.xml", "Shift_JIS");
        // A single failed fetch aborts the whole check with CODE_UPDATE_ERROR, even when earlier
        // documents had already been queued.
        if (data == null) {
            return CODE_UPDATE_ERROR;
        }
        if (checkUpdate(context, data, FlightNaviConst.KEY_LAST_MODIFIED_AIRPORT_LIST_DOM) == CODE_UPDATE) {
            updateDataMap.put(KEY_DOM_AIRPORT, data);
            doneChekupdate = true;
        }
        //国際線空港
        data = connectMasterURL("https://sp.flightnavi.example/appli/flightNavi/xml/airport_list_int_v2.xml", "Shift_JIS");
        if (data == null) {
            return CODE_UPDATE_ERROR;
        }
        if (checkUpdate(context, data, FlightNaviConst.KEY_LAST_MODIFIED_AIRPORT_LIST_INT) == CODE_UPDATE) {
            updateDataMap.put(KEY_INT_AIRPORT, data);
            doneChekupdate = true;
        }
        //国内線都市ドラム
        data = connectMasterURL("https://sp.flightnavi.example/appli/flightNavi/xml/city_drum_dom_v2.xml", "Shift_JIS");
        if (data == null) {
            return CODE_UPDATE_ERROR;
        }
        if (checkUpdate(context, data, FlightNaviConst.KEY_LAST_MODIFIED_CITY_DRUM_DOM) == CODE_UPDATE) {
            updateDataMap.put(KEY_DOM_DRUM, data);
            doneChekupdate = true;
        }
        //国際線都市ドラム
        data = connectMasterURL("https://sp.flightnavi.example/appli/flightNavi/xml/city_drum_int_v2.xml", "Shift_JIS");
        if (data == null) {
            return CODE_UPDATE_ERROR;
        }
        if (checkUpdate(context, data, FlightNaviConst.KEY_LAST_MODIFIED_CITY_DRUM_INT) == CODE_UPDATE) {
            updateDataMap.put(KEY_INT_DRUM, data);
            doneChekupdate = true;
        }
        //国内線運賃区分
        data = connectMasterURL("https://www.flightnavi.example/mobile/appli/dom/carrier_dom.xml", "UTF-8");
        // The domestic fare kind comes from a different host and is decoded as UTF-8, unlike the
        // other documents here.
        if (data == null) {
            return CODE_UPDATE_ERROR;
        }
        if (checkUpdate(context, data, FlightNaviConst.KEY_LAST_MODIFIED_FARE_KIND_DOM) == CODE_UPDATE) {
            updateDataMap.put(KEY_DOM_FARE_KIND, data);
            doneChekupdate = true;
        }
        //国際線運賃区分
        data = connectMasterURL("https://sp.flightnavi.example/appli/flightNavi/xml/fare_kind_int_v2.xml", "Shift_JIS");
        if (data == null) {
            return CODE_UPDATE_ERROR;
        }
        if (checkUpdate(context, data, FlightNaviConst.KEY_LAST_MODIFIED_FARE_KIND_INT) == CODE_UPDATE) {
            updateDataMap.put(KEY_INT_FARE_KIND, data);
            doneChekupdate = true;
        }
        //JALプレーンルート
        data = connectMasterURL("https://sp.flightnavi.example/appli/flightNavi/xml/carrier_online.xml", "Shift_JIS");
        if (data == null) {
            return CODE_UPDATE_ERROR;
        }
        if (checkUpdate(context, data, FlightNaviConst.KEY_LAST_MODIFIED_JAL_PLANE_ROUTE) == CODE_UPDATE) {
            updateDataMap.put(KEY_JAL_PLANE_ROUTE, data);
            doneChekupdate = true;
        }
        //起動画像
        data = connectMasterURL("https://sp.flightnavi.example/appli/flightNavi/xml/photo.xml", "Shift_JIS");
        if (data == null) {
            return CODE_UPDATE_ERROR;
        }
        if (checkUpdate(context, data, FlightNaviConst.KEY_LAST_MODIFIED_STARTUP_IMAGE) == CODE_UPDATE) {
            // New startup images are downloaded here, during the check and before any table is
            // touched. If saving fails, the error code stops updateMasterData before the
            // transaction begins.
            if (!saveTemporaryImage(context, data[1])) {
                return CODE_UPDATE_ERROR;
            }
            updateDataMap.put(KEY_STARTUP_IMAGE, data);
            doneChekupdate = true;
        }
        // CODE_UPDATE means updateDataMap has at least one entry for updateMasterData to apply.
        return doneChekupdate ? CODE_UPDATE : CODE_NO_UPDATE;
    }
}
