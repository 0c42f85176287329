/*
 * Maps rows of the SQLite Airport table to Airport objects and back, answering AirportProvider
 * lookups by code, Japanese name, domestic/international value, departure/arrival/multi flags and
 * an online flag. Each read builds a selection string and a matching argument array, queries the
 * inherited mStorage database, copies each cursor row into the result and closes the cursor.
 * Keyword search and keyword storage go through AirportKeywordDao on the same database, so writes
 * and deletes touch both tables. The placeholders in every selection must line up, in order, with
 * the argument array built beside it.
 */
package jp.co.norvolin.flightnavi.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.norvolin.flightnavi.masterdata.Airport;
import jp.co.norvolin.flightnavi.masterdata.AirportProvider;
import jp.co.norvolin.flightnavi.masterdata.DepArrMulti;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.masterdata.LatLon;

public class AirportDao extends AbstractDao implements AirportProvider {
    public static final String TABLE_NAME = "Airport";
    protected static final String COLUMN_NAME_AREA = "area";
    protected static final String COLUMN_NAME_COUNTRY = "country";
    protected static final String COLUMN_NAME_CODE = "code";
    protected static final String COLUMN_NAME_NAME_JP = "name_jp";
    public static final String COLUMN_NAME_AREA_TYPE = "areaType";
    public static final String COLUMN_NAME_AREA_KEY = "areaKey";
    public static final String COLUMN_NAME_DOMINT = "domint";
    private static final String COLUMN_NAME_ID = "_id";
    private static final String COLUMN_NAME_LATITUDE = "latitude";
    private static final String COLUMN_NAME_LONGITUDE = "longitude";
    private static final String COLUMN_NAME_TIMEZONE = "timezone";
    private static final String COLUMN_NAME_PLACE_ID = "placeId";
    private static final String COLUMN_NAME_MULTI_CODE = "multiCode";
    private static final String COLUMN_NAME_FARE_CATEGORY = "fareCategory";
    private static final String COLUMN_NAME_YP = "yp";
    private static final String COLUMN_NAME_IS_DEPARTURE = "isDeparture";
    private static final String COLUMN_NAME_IS_ARRIVAL = "isArrival";
    private static final String COLUMN_NAME_IS_MULTI = "isMulti";
    private static final String COLUMN_NAME_ZOOM = "zoom";
    private static final String COLUMN_NAME_ONLINE = "online";
    private static final String COLUMN_NAME_WIKI_PAGE = "page_name";
    private static final String COLUMN_NAME_DISABLE = "disable";
    private static final String COLUMN_NAME_UPDATETIME = "update_time";

    /**
     * Projection for full Airport reads; setAirportInfo reads each of these columns by name except
     * _id, so any column it reads must stay in this list.
     */
    private static final String[] FIND_COLUMNS = {
            COLUMN_NAME_ID,
            COLUMN_NAME_AREA,
            COLUMN_NAME_COUNTRY,
            COLUMN_NAME_CODE,
            COLUMN_NAME_TIMEZONE,
            COLUMN_NAME_NAME_JP,
            COLUMN_NAME_LATITUDE,
            COLUMN_NAME_LONGITUDE,
            COLUMN_NAME_DISABLE,
            COLUMN_NAME_YP,
            COLUMN_NAME_FARE_CATEGORY,
            COLUMN_NAME_IS_DEPARTURE,
            COLUMN_NAME_IS_ARRIVAL,
            COLUMN_NAME_IS_MULTI,
            COLUMN_NAME_ZOOM,
            COLUMN_NAME_ONLINE,
            COLUMN_NAME_PLACE_ID,
            COLUMN_NAME_MULTI_CODE,
            COLUMN_NAME_WIKI_PAGE,
            COLUMN_NAME_DOMINT,
            COLUMN_NAME_AREA_TYPE,
            COLUMN_NAME_AREA_KEY
    };

    /**
     * The code column is included so the list variant of findLatLonBy can key its results by
     * airport code.
     */
    private static final String[] FIND_COLUMNS_FOR_LATLON = {
            COLUMN_NAME_CODE,
            COLUMN_NAME_LATITUDE,
            COLUMN_NAME_LONGITUDE
    };

    /**
     * Only identity, name, coordinates and timezone are loaded, so airports built from this
     * projection get no Fyi or DomInt set.
     */
    private static final String[] FIND_COLUMNS_FOR_FARE_REVIEW = {
            COLUMN_NAME_AREA,
            COLUMN_NAME_COUNTRY,
            COLUMN_NAME_CODE,
            COLUMN_NAME_NAME_JP,
            COLUMN_NAME_LATITUDE,
            COLUMN_NAME_LONGITUDE,
            COLUMN_NAME_TIMEZONE
    };

    private static final String[] FIND_COLUMNS_FOR_NAME_BY_DOMINT = {
            COLUMN_NAME_CODE,
            COLUMN_NAME_NAME_JP
    };

    private static final String[] FIND_COLUMNS_FOR_WIKIPEDIA = {
            COLUMN_NAME_LATITUDE,
            COLUMN_NAME_LONGITUDE,
            COLUMN_NAME_WIKI_PAGE
    };


    public AirportDao(final Context context) {
        super(context);
    }

    /**
     * Returns every row with no filter at all, domestic and international alike, sorted by code as
     * text; an empty table gives an empty list.
     */
    @Override
    public List<Airport> findAllWithoutKeyword() {
        List<Airport> airportList = new ArrayList<>();
        Cursor cursor = mStorage.query(TABLE_NAME, FIND_COLUMNS, null, null, null, null, COLUMN_NAME_CODE);
        while (cursor.moveToNext()) {
            Airport airport = setAirportInfo(cursor);
            airportList.add(airport);
        }

        cursor.close();

        return airportList;
    }

    /**
     * Builds one Airport from the current cursor row, which must come from a query projecting
     * FIND_COLUMNS. Every value is read as a string and passed on unchanged; the flags, zoom and
     * other extra fields go into a fresh Airport.Fyi, and domint becomes the enum through
     * DomInt.getDomInt. Keywords are not loaded, and the cursor is neither moved nor closed here,
     * so the caller owns iteration.
     */
    private Airport setAirportInfo(final Cursor cursor) {
        String area = getString(cursor, COLUMN_NAME_AREA);
        String country = getString(cursor, COLUMN_NAME_COUNTRY);
        String code = getString(cursor, COLUMN_NAME_CODE);
        String name_jp = getString(cursor, COLUMN_NAME_NAME_JP);
        Airport airport = new Airport(area, country, code,
                new Airport.Name(name_jp));

        String latitude = getString(cursor, COLUMN_NAME_LATITUDE);
        String longitude = getString(cursor, COLUMN_NAME_LONGITUDE);
        airport.setLatLon(new LatLon(latitude, longitude));

        String timezone = getString(cursor, COLUMN_NAME_TIMEZONE);
        airport.setUtc(new Airport.Utc(timezone));

        Airport.Fyi fyi = new Airport.Fyi();
        String disable = getString(cursor, COLUMN_NAME_DISABLE);
        String isArrival = getString(cursor, COLUMN_NAME_IS_ARRIVAL);
        String isDeparture = getString(cursor, COLUMN_NAME_IS_DEPARTURE);
        String isMulti = getString(cursor, COLUMN_NAME_IS_MULTI);
        String multiCode = getString(cursor, COLUMN_NAME_MULTI_CODE);
        String zoom = getString(cursor, COLUMN_NAME_ZOOM);
        String online = getString(cursor, COLUMN_NAME_ONLINE);
        String placeId = getString(cursor, COLUMN_NAME_PLACE_ID);
        String wikiPageName = getString(cursor, COLUMN_NAME_WIKI_PAGE);
        String yp = getString(cursor, COLUMN_NAME_YP);
        String fareCategory = getString(cursor, COLUMN_NAME_FARE_CATEGORY);
        String areaType = getString(cursor, COLUMN_NAME_AREA_TYPE);
        String areaKey = getString(cursor, COLUMN_NAME_AREA_KEY);

        fyi.setDisable(disable);
        fyi.setIsArrival(isArrival);
        fyi.setIsDeparture(isDeparture);
        fyi.setIsMulti(isMulti);
        fyi.setMultiCode(multiCode);
        fyi.setZoom(zoom);
        fyi.setOnline(online);
        fyi.setPlaceId(placeId);
        fyi.setWikiPageName(wikiPageName);
        fyi.setYp(yp);
        fyi.setFareCategory(fareCategory);
        fyi.setAreaType(areaType);
        fyi.setAreaKey(areaKey);

        airport.setFyi(fyi);

        String domint = getString(cursor, COLUMN_NAME_DOMINT);
        airport.setDomInt(DomInt.getDomInt(domint));

        return airport;
    }

    @Override
    public Airport findAirportBy(final String code, final DomInt domInt) {
        // The code clause comes first and getSelection may append the domint clause, so the
        // inherited getSelectionArgs must put code first and the domInt value second, in the same
        // cases.
        String selection = getSelection(COLUMN_NAME_CODE + " = ?", domInt);
        String[] selectionArgs = getSelectionArgs(new String[]{code}, domInt);

        // There is no ORDER BY, so if several rows share the code, which one is returned is up to
        // SQLite; no row gives null.
        Cursor cursor = mStorage.query(TABLE_NAME, FIND_COLUMNS, selection,
                selectionArgs, null, null, null);

        Airport airport = null;
        if (cursor.moveToNext()) {
            airport = setAirportInfo(cursor);
        }
        cursor.close();

        return airport;
    }

    /**
     * Counts rows where the given column equals the value in target. column is spliced into the
     * SQL unquoted, so it must be a real column name, and target must hold exactly one value for
     * the one placeholder.
     */
    @Override
    public int count(final String column, final String[] target) {
        Cursor cursor = mStorage.query(TABLE_NAME, new String[]{COLUMN_NAME_ID}, column + "=?", target, null, null, null);
        int cnt = cursor.getCount();
        cursor.close();

        return cnt;
    }

    /**
     * Returns null when no row matches code.
     */
    @Override
    public LatLon findLatLonBy(final String code) {
        // Matches on code alone, with no domestic/international filter, and maps whichever
        // matching row comes back first.
        Cursor cursor = mStorage.query(TABLE_NAME, FIND_COLUMNS_FOR_LATLON,
                COLUMN_NAME_CODE + " = ?",
                new String[]{code},
                null, null, null);
        LatLon latLon = null;
        if (cursor.moveToNext()) {
            String latitude = getString(cursor, COLUMN_NAME_LATITUDE);
            String longitude = getString(cursor, COLUMN_NAME_LONGITUDE);
            latLon = new LatLon(latitude, longitude);
        }
        cursor.close();
        return latLon;
    }

    /**
     * Fetches coordinates for many codes in one IN query; an empty list makes makePlaceholders
     * throw. Rows go into a HashMap keyed by code, so a code with several rows yields one LatLon
     * (the last read) and codes with no row are absent. The list follows HashMap order, not the
     * order of codes, so results cannot be matched to inputs by position.
     */
    @Override
    public List<LatLon> findLatLonBy(List<String> codes) {
        Cursor cursor = mStorage.query(TABLE_NAME, FIND_COLUMNS_FOR_LATLON,
                COLUMN_NAME_CODE + " IN ("+ makePlaceholders(codes.size()) +")",
                Arrays.copyOf(codes.toArray(), codes.size(), String[].class),
                null, null, null);
        Map<String, LatLon> map = new HashMap<>();
        while (cursor.moveToNext()) {
            String code = getString(cursor, COLUMN_NAME_CODE);
            String latitude = getString(cursor, COLUMN_NAME_LATITUDE);
            String longitude = getString(cursor, COLUMN_NAME_LONGITUDE);
            map.put(code, new LatLon(latitude, longitude));
        }
        cursor.close();
        List<LatLon> latLonList = new ArrayList<>();
        latLonList.addAll(map.values());
        return latLonList;
    }

    /**
     * With domInt null or ALL, depArrMulti null and isOnline false, the selection stays null and
     * every row is returned; rows are neither de-duplicated nor ordered.
     */
    @Override
    public List<LatLon> findLatLonBy(DomInt domInt, DepArrMulti depArrMulti, boolean isOnline) {
        String selection = null;
        String[] selectionArgs = null;
        // Both helpers must get the same three filters, because each appends its clause or value
        // in the same order: depArrMulti, then domInt, then online.
        selection = addSelection(selection, domInt, depArrMulti, isOnline);
        selectionArgs = addSelectionArgs(null, domInt, depArrMulti, isOnline);

        Cursor cursor = mStorage.query(TABLE_NAME, FIND_COLUMNS_FOR_LATLON,
                selection,
                selectionArgs,
                null, null, null);
        List<LatLon> latLonList = new ArrayList<>();
        while (cursor.moveToNext()) {
            String latitude = getString(cursor, COLUMN_NAME_LATITUDE);
            String longitude = getString(cursor, COLUMN_NAME_LONGITUDE);
            latLonList.add(new LatLon(latitude, longitude));
        }
        cursor.close();
        return latLonList;
    }

    /**
     * Appends the domint clause only for DOMESTIC and INTERNATIONAL; a null domInt or any other
     * value, such as ALL, returns selection unchanged, null included. For example "code = ?" with
     * DOMESTIC becomes "code = ? AND domint = ?". The caller's argument array must carry the
     * domInt value in exactly the cases a placeholder is added here.
     */
    private String getSelection(String selection, final DomInt domInt) {
        if (domInt == null) return selection;

        switch (domInt) {
            case DOMESTIC:
            case INTERNATIONAL:
                if (TextUtils.isEmpty(selection)) {
                    selection = COLUMN_NAME_DOMINT + " = ?";
                } else {
                    selection += " AND " + COLUMN_NAME_DOMINT + " = ?";
                }
                break;
        }

        return selection;
    }

    /**
     * Looks up airports by exact Japanese names, one placeholder per name; an empty array makes
     * makePlaceholders throw. Result order is unspecified, a name held by several rows yields one
     * Airport per row, and names with no row are left out.
     */
    @Override
    public List<Airport> findByJpNameForFareReview(final String[] jpNames) {
        List<Airport> airportList = new ArrayList<>();
        Cursor cursor = mStorage.query(TABLE_NAME, FIND_COLUMNS_FOR_FARE_REVIEW,
                COLUMN_NAME_NAME_JP + " IN ("+ makePlaceholders(jpNames.length) +")",
                jpNames,
                null, null, null);
        while (cursor.moveToNext()) {
            String area = getString(cursor, COLUMN_NAME_AREA);
            String country = getString(cursor, COLUMN_NAME_COUNTRY);
            String code = getString(cursor, COLUMN_NAME_CODE);
            String name_jp = getString(cursor, COLUMN_NAME_NAME_JP);
            Airport airport = new Airport(area, country, code,
                    new Airport.Name(name_jp));
            String latitude = getString(cursor, COLUMN_NAME_LATITUDE);
            String longitude = getString(cursor, COLUMN_NAME_LONGITUDE);
            airport.setLatLon(new LatLon(latitude, longitude));
            String timezone = getString(cursor, COLUMN_NAME_TIMEZONE);
            airport.setUtc(new Airport.Utc(timezone));
            airportList.add(airport);
        }
        cursor.close();
        return airportList;
    }

    /**
     * Filtered the same way as findAirportBy. No match gives an empty map; when several rows
     * match, each overwrites the same three keys, so the last row read wins.
     */
    @Override
    public Map<String, String> findWikiNameByAirportCode(final String code, final DomInt domInt) {
        String selection = getSelection(COLUMN_NAME_CODE + " = ?", domInt);
        String[] selectionArgs = getSelectionArgs(new String[]{code}, domInt);
        Cursor cursor = mStorage.query(TABLE_NAME, FIND_COLUMNS_FOR_WIKIPEDIA,
                selection, selectionArgs, null, null, null);

        Map<String, String> map = new HashMap<>();
        while (cursor.moveToNext()) {
            String wikiName = getString(cursor, COLUMN_NAME_WIKI_PAGE);
            String lat = getString(cursor, COLUMN_NAME_LATITUDE);
            String lon = getString(cursor, COLUMN_NAME_LONGITUDE);
            map.put("wiki", wikiName);
            map.put("lat", lat);
            map.put("lon", lon);
        }
        cursor.close();

        return map;
    }

    /**
     * Builds the comma-separated list for an IN clause: len 3 gives "?,?,?", whose 5 characters
     * equal the len * 2 - 1 capacity. A len below 1 throws instead of returning an empty list, so
     * callers with input that may be empty must check first, as the keyword overload of
     * findJpNameBy does.
     */
    private String makePlaceholders(final int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * The online filter is always off here. Ordering by _id into a LinkedHashMap keeps table
     * order; a code found in two rows keeps its first position but takes the later row's name.
     */
    @Override
    public Map<String, String> findJpNameBy(final DomInt domInt, final DepArrMulti depArrMulti) {
        String selection = null;
        String[] selectionArgs = null;
        selection = addSelection(selection, domInt, depArrMulti, false);
        selectionArgs = addSelectionArgs(null, domInt, depArrMulti, false);

        Cursor cursor = mStorage.query(TABLE_NAME, FIND_COLUMNS_FOR_NAME_BY_DOMINT,
                selection, selectionArgs, null, null, COLUMN_NAME_ID);
        Map<String, String> map = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            String code = getString(cursor, COLUMN_NAME_CODE);
            String name_jp = getString(cursor, COLUMN_NAME_NAME_JP);
            map.put(code, name_jp);
        }
        cursor.close();
        return map;
    }

    /**
     * Two steps: AirportKeywordDao finds the codes whose keywords contain the text, then those
     * codes are filtered by the flags and mapped to Japanese names. The early return on an empty
     * set also keeps makePlaceholders from throwing.
     */
    @Override
    public Map<String, String> findJpNameBy(final String keyword, final DomInt domInt, final DepArrMulti depArrMulti) {
        Map<String, String> map = new LinkedHashMap<>();
        Set<String> codeSet = findCodeByKeyword(keyword, domInt);
        if (codeSet.size() == 0) return map;

        // The IN clause comes first, so addSelectionArgs puts the codes at the front of the
        // argument array, before the flag values; only the count of codes has to match, not their
        // order.
        String selection = COLUMN_NAME_CODE + " IN (" + makePlaceholders(codeSet.size()) + ")";
        String[] selectionArgs = null;

        selection = addSelection(selection, domInt, depArrMulti, false);
        selectionArgs = addSelectionArgs(codeSet, domInt, depArrMulti, false);

        Cursor cursor = mStorage.query(TABLE_NAME, FIND_COLUMNS_FOR_NAME_BY_DOMINT,
                selection, selectionArgs, null, null, COLUMN_NAME_ID);
        while (cursor.moveToNext()) {
            String code = getString(cursor, COLUMN_NAME_CODE);
            String jpName = getString(cursor, COLUMN_NAME_NAME_JP);
            map.put(code, jpName);
        }
        cursor.close();

        return map;
    }

    private Set<String> findCodeByKeyword(final String keyword, final DomInt domInt) {
        return new AirportKeywordDao(mStorage).findCode(keyword, domInt);
    }

    /**
     * Appends clauses in a fixed order: a flag clause for depArrMulti, a Japan exclusion for
     * NO_MULTI_EXCLUDE_JAPAN, domint unless domInt is null or ALL, and online when isOnline. Each
     * clause except the Japan one adds a placeholder. For example NO_MULTI_EXCLUDE_JAPAN, DOMESTIC
     * and true give "isMulti = ? AND timezone != 'Asia/Tokyo' AND domint = ? AND online = ?",
     * bound to "0", the DOMESTIC value and "1".
     */
    private String addSelection(String selection, final DomInt domInt, final DepArrMulti depArrMulti, final boolean isOnline) {
        // 到着/出発/multi
        if (depArrMulti != null) {
            if (TextUtils.isEmpty(selection)) {
                selection = "";
            } else {
                selection += " AND ";
            }
            switch (depArrMulti) {
                case DEPARTURE:
                    selection += COLUMN_NAME_IS_DEPARTURE;
                    break;
                case ARRIVAL:
                    selection += COLUMN_NAME_IS_ARRIVAL;
                    break;
                // Both multi cases test isMulti; addSelectionArgs binds them to "0", while
                // DEPARTURE and ARRIVAL are bound to "1".
                case NO_MULTI:
                    selection += COLUMN_NAME_IS_MULTI;
                    break;
                case NO_MULTI_EXCLUDE_JAPAN:
                    selection += COLUMN_NAME_IS_MULTI;
                    break;
            }
            selection += " = ?";
        }

        // The timezone test is a literal with no placeholder, so addSelectionArgs adds nothing for
        // it; selection is non-empty here because depArrMulti was non-null above.
        if (depArrMulti == DepArrMulti.NO_MULTI_EXCLUDE_JAPAN) {
            selection += " AND " + COLUMN_NAME_TIMEZONE + " != 'Asia/Tokyo'";
        }

        // 国内/国際
        if (domInt != null && domInt != DomInt.ALL) {
            if (TextUtils.isEmpty(selection)) {
                selection = COLUMN_NAME_DOMINT + " = ?";
            } else {
                selection += " AND " + COLUMN_NAME_DOMINT + " = ?";
            }
        }

        // オンライン
        if (isOnline) {
            if (TextUtils.isEmpty(selection)) {
                selection = COLUMN_NAME_ONLINE + " = ?";
            } else {
                selection += " AND " + COLUMN_NAME_ONLINE + " = ?";
            }
        }

        return selection;
    }

    /**
     * Builds values in the same order addSelection emits placeholders: the caller's args first
     * (nothing when null), then the flag value, then domInt's value unless it is null or ALL, then
     * "1" for online. Any change to the order or conditions in one method must be made in the
     * other as well, or values bind to the wrong columns.
     */
    private String[] addSelectionArgs(final Set<String> args, final DomInt domInt, final DepArrMulti depArrMulti, final boolean isOnline) {
        List<String> list;
        if (args != null) {
            list = new ArrayList<>(args);
        } else {
            list = new ArrayList<>();
        }

        if (depArrMulti != null) {
            switch (depArrMulti) {
                case DEPARTURE:
                case ARRIVAL:
                    list.add("1");
                    break;
                case NO_MULTI:
                    list.add("0");
                    break;
                case NO_MULTI_EXCLUDE_JAPAN:
                    list.add("0");
                    break;
            }
        }

        if (domInt != null && domInt != DomInt.ALL) {
            list.add(domInt.getValue());
        }
        if (isOnline) {
            list.add("1");
        }

        return list.toArray(new String[list.size()]);
    }

    /**
     * getSelection yields null when there is no domint filter, so every row is read then; ordering
     * and duplicate handling are as in the other findJpNameBy overloads.
     */
    @Override
    public Map<String, String> findJpNameBy(final DomInt domInt) {
        Map<String, String> map = new LinkedHashMap<>();
        String selection = getSelection(null, domInt);
        String[] selectionArgs = getSelectionArgs(null, domInt);

        Cursor cursor = mStorage.query(TABLE_NAME, FIND_COLUMNS_FOR_NAME_BY_DOMINT,
                selection,
                selectionArgs,
                null, null, COLUMN_NAME_ID);
        while (cursor.moveToNext()) {
            String code = getString(cursor, COLUMN_NAME_CODE);
            String jpName = getString(cursor, COLUMN_NAME_NAME_JP);
            map.put(code, jpName);
        }
        cursor.close();

        return map;
    }

    /**
     * Goes through the list version, so it gets the same transaction and keyword rows, and returns
     * the single row id.
     */
    @Override
    public long save(final Airport obj) {
        return save(Collections.singletonList(obj)).get(0);
    }

    /**
     * Every value is stored as TEXT, flags and coordinates included. code has no unique
     * constraint, so the same code can be stored more than once.
     */
    public static final String CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_NAME_AREA + " TEXT NOT NULL," +
            COLUMN_NAME_COUNTRY + " TEXT NOT NULL," +
            COLUMN_NAME_CODE + " TEXT NOT NULL," +
            COLUMN_NAME_NAME_JP + " TEXT," +
            COLUMN_NAME_LATITUDE + " TEXT," +
            COLUMN_NAME_LONGITUDE + " TEXT," +
            COLUMN_NAME_DOMINT + " TEXT NOT NULL," +
            COLUMN_NAME_TIMEZONE + " TEXT," +
            COLUMN_NAME_WIKI_PAGE + " TEXT," +
            COLUMN_NAME_PLACE_ID + " TEXT," +
            COLUMN_NAME_MULTI_CODE + " TEXT," +
            COLUMN_NAME_YP + " TEXT," +
            COLUMN_NAME_FARE_CATEGORY + " TEXT," +
            COLUMN_NAME_IS_DEPARTURE + " TEXT," +
            COLUMN_NAME_IS_ARRIVAL + " TEXT," +
            COLUMN_NAME_IS_MULTI + " TEXT," +
            COLUMN_NAME_ZOOM + " TEXT," +
            COLUMN_NAME_ONLINE + " TEXT," +
            COLUMN_NAME_AREA_TYPE + " TEXT," +
            COLUMN_NAME_AREA_KEY + " TEXT," +
            COLUMN_NAME_DISABLE + " TEXT," +
            COLUMN_NAME_UPDATETIME + " TEXT NOT NULL" +
            ");";

    /**
     * The order of these 22 columns sets the bind indexes 1 to 22 in save and removeAndSave; _id
     * is omitted so SQLite assigns it.
     */
    private static final String INSERT = "INSERT INTO " + TABLE_NAME + "(" +
            COLUMN_NAME_AREA + "," +
            COLUMN_NAME_COUNTRY + "," +
            COLUMN_NAME_CODE + "," +
            COLUMN_NAME_NAME_JP + "," +
            COLUMN_NAME_LATITUDE + "," +
            COLUMN_NAME_LONGITUDE + "," +
            COLUMN_NAME_DOMINT + "," +
            COLUMN_NAME_TIMEZONE + "," +
            COLUMN_NAME_WIKI_PAGE + "," +
            COLUMN_NAME_PLACE_ID + "," +
            COLUMN_NAME_MULTI_CODE + "," +
            COLUMN_NAME_YP + "," +
            COLUMN_NAME_FARE_CATEGORY + "," +
            COLUMN_NAME_IS_DEPARTURE + "," +
            COLUMN_NAME_IS_ARRIVAL + "," +
            COLUMN_NAME_IS_MULTI + "," +
            COLUMN_NAME_ZOOM + "," +
            COLUMN_NAME_ONLINE + "," +
            COLUMN_NAME_AREA_TYPE + "," +
            COLUMN_NAME_AREA_KEY + "," +
            COLUMN_NAME_DISABLE + "," +
            COLUMN_NAME_UPDATETIME +
            ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

    /**
     * Inserts all airports and then their keyword rows in one transaction: if anything throws,
     * setTransactionSuccessful is skipped and endTransaction in finally rolls both tables back.
     * Existing rows are not removed, so saving the same airports twice stores duplicates. Returns
     * one executeInsert row id per airport in input order.
     */
    @Override
    public List<Long> save(final List<? extends Airport> airports) {
        List<Long> ids = new ArrayList<>(airports.size());

        mStorage.beginTransaction();
        try {
            SQLiteStatement stmt = mStorage.compileStatement(INSERT);
            for (Airport obj : airports) {
                // bindString rejects null, so every getter bound here must return a non-null
                // string or the whole batch is rolled back.
                stmt.bindString(1, obj.getArea());
                stmt.bindString(2, obj.getCountry());
                stmt.bindString(3, obj.getCode());
                stmt.bindString(4, obj.getName().getJp());
                stmt.bindString(5, obj.getLatLon().getLatitude());
                stmt.bindString(6, obj.getLatLon().getLongitude());
                stmt.bindString(7, obj.getDomInt().getValue());
                stmt.bindString(8, obj.getUtc().getTimezone());
                stmt.bindString(9, obj.getFyi().getWikiPageName());
                stmt.bindString(10, obj.getFyi().getPlaceId());
                stmt.bindString(11, obj.getFyi().getMultiCode());
                stmt.bindString(12, obj.getFyi().getYp());
                stmt.bindString(13, obj.getFyi().getFareCategory());
                stmt.bindString(14, obj.getFyi().getIsDeparture());
                stmt.bindString(15, obj.getFyi().getIsArrival());
                stmt.bindString(16, obj.getFyi().getIsMulti());
                stmt.bindString(17, obj.getFyi().getZoom());
                stmt.bindString(18, obj.getFyi().getOnline());
                stmt.bindString(19, obj.getFyi().getAreaType());
                stmt.bindString(20, obj.getFyi().getAreaKey());
                stmt.bindString(21, obj.getFyi().getDisable());
                stmt.bindString(22, toStringDate(new Date()));

                ids.add(stmt.executeInsert());
                stmt.clearBindings();
            }
            stmt.close();

            new AirportKeywordDao(mStorage).save(airports);
            mStorage.setTransactionSuccessful();
        } finally {
            mStorage.endTransaction();
        }

        return ids;
    }

    /**
     * Deletes the Airport rows and then the keyword rows for domInt, without a transaction here,
     * and returns only the Airport row count. A null domInt throws on getValue before anything is
     * deleted.
     */
    @Override
    public int remove(final DomInt domInt) {
        int ret;
        ret = mStorage.delete(TABLE_NAME, COLUMN_NAME_DOMINT + " = ?", new String[]{domInt.getValue()});

        new AirportKeywordDao(mStorage).remove(domInt);
        return ret;
    }

    /**
     * Closes the database that every AirportKeywordDao built from this DAO also uses.
     */
    @Override
    public void closeDb() {
        mStorage.close();
    }

    /**
     * Replaces all airports of one domInt on the given database: it deletes their Airport and
     * keyword rows, inserts the list with the same bindings as save, then writes the new keywords.
     * It opens no transaction, so the caller must wrap the call in one to make the replacement
     * all-or-nothing. Returns row ids in input order.
     */
    public static List<Long> removeAndSave(final SQLiteDatabase storage, final List<? extends Airport> airports, final DomInt domInt) {
        List<Long> ids = new ArrayList<>(airports.size());

        storage.delete(TABLE_NAME, COLUMN_NAME_DOMINT + " = ?", new String[]{domInt.getValue()});

        AirportKeywordDao dao = new AirportKeywordDao(storage);
        dao.remove(domInt);

        SQLiteStatement stmt = storage.compileStatement(INSERT);
        for (Airport obj : airports) {
            stmt.bindString(1, obj.getArea());
            stmt.bindString(2, obj.getCountry());
            stmt.bindString(3, obj.getCode());
            stmt.bindString(4, obj.getName().getJp());
            stmt.bindString(5, obj.getLatLon().getLatitude());
            stmt.bindString(6, obj.getLatLon().getLongitude());
            stmt.bindString(7, obj.getDomInt().getValue());
            stmt.bindString(8, obj.getUtc().getTimezone());
            stmt.bindString(9, obj.getFyi().getWikiPageName());
            stmt.bindString(10, obj.getFyi().getPlaceId());
            stmt.bindString(11, obj.getFyi().getMultiCode());
            stmt.bindString(12, obj.getFyi().getYp());
            stmt.bindString(13, obj.getFyi().getFareCategory());
            stmt.bindString(14, obj.getFyi().getIsDeparture());
            stmt.bindString(15, obj.getFyi().getIsArrival());
            stmt.bindString(16, obj.getFyi().getIsMulti());
            stmt.bindString(17, obj.getFyi().getZoom());
            stmt.bindString(18, obj.getFyi().getOnline());
            stmt.bindString(19, obj.getFyi().getAreaType());
            stmt.bindString(20, obj.getFyi().getAreaKey());
            stmt.bindString(21, obj.getFyi().getDisable());
            stmt.bindString(22, toStringDate(new Date()));

            ids.add(stmt.executeInsert());
            stmt.clearBindings();
        }
        stmt.close();
        dao.save(airports);
        return ids;
    }
}
