/*
 * Stores and searches the keywords of airports in the Airport_Keyword table, one row per airport
 * code, domint value and keyword. AirportDao calls save and the remove methods inside its own
 * write flows and findCode for keyword search, always passing in its own database, so no method
 * here starts a transaction.
 */
package jp.co.norvolin.flightnavi.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.norvolin.flightnavi.masterdata.Airport;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

public class AirportKeywordDao extends AbstractDao {
    private static final String TABLE_NAME = "Airport_Keyword";
    private static final String COLUMN_NAME_ID = "_id";
    private static final String COLUMN_NAME_AIRPORT_CODE = "airport_code";
    public static final String COLUMN_NAME_DOMINT = "domint";
    private static final String COLUMN_NAME_KEYWORD = "keyword";
    private static final String COLUMN_NAME_UPDATETIME = "update_time";
    private static final String[] FIND_COLUMNS_FOR_CODE = {
            COLUMN_NAME_AIRPORT_CODE
    };


    public AirportKeywordDao(final SQLiteDatabase storage) {
        super(storage);
    }

    /**
     * The keyword is wrapped in % for a substring LIKE match, so any % or _ inside it also acts as
     * a wildcard, and a null keyword becomes the text "null". Codes are gathered as HashMap keys
     * so a code matched by several keywords appears once, and the returned key set has no defined
     * order.
     */
    Set<String> findCode(final String keyword, final DomInt domInt) {
        Map<String, Integer> codeSet = new HashMap<>();

        String selection = getSelection(COLUMN_NAME_KEYWORD + " like ?", domInt, COLUMN_NAME_DOMINT);
        String[] selectionArgs = getSelectionArgs(new String[]{"%" + keyword + "%"}, domInt);
        Cursor cursor = mStorage.query(TABLE_NAME, FIND_COLUMNS_FOR_CODE,
                selection, selectionArgs,
                null, null, COLUMN_NAME_ID);
        while (cursor.moveToNext()) {
            String code = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AIRPORT_CODE));
            codeSet.put(code, 1);
        }
        cursor.close();

        return codeSet.keySet();
    }

    private static final String INSERT = "INSERT INTO " + TABLE_NAME + "(" +
            COLUMN_NAME_AIRPORT_CODE + "," +
            COLUMN_NAME_DOMINT + "," +
            COLUMN_NAME_KEYWORD + "," +
            COLUMN_NAME_UPDATETIME +
            ") VALUES (?, ?, ?, ?);";

    /**
     * Writes one row per keyword, skipping airports whose Fyi is null or has no keywords;
     * getKeywords itself must not return null. Ids are returned per keyword row, so the list
     * length need not match the number of airports.
     */
    List<Long> save(final List<? extends Airport> airports) {
        List<Long> ids = new ArrayList<>(airports.size());

        SQLiteStatement stmt = mStorage.compileStatement(INSERT);
        for (Airport airport : airports) {
            Airport.Fyi fyi = airport.getFyi();
            if (fyi != null) {
                if (!fyi.getKeywords().isEmpty()) {
                    for (String keyword : fyi.getKeywords()) {
                        stmt.bindString(1, airport.getCode());
                        stmt.bindString(2, airport.getDomInt().getValue());
                        stmt.bindString(3, keyword);
                        stmt.bindString(4, toStringDate(new Date()));

                        ids.add(stmt.executeInsert());
                        stmt.clearBindings();
                    }
                }
            }
        }
        return ids;
    }

    public static final String CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_NAME_AIRPORT_CODE + " TEXT NOT NULL," +
            COLUMN_NAME_DOMINT + " TEXT NOT NULL," +
            COLUMN_NAME_KEYWORD + " TEXT NOT NULL," +
            COLUMN_NAME_UPDATETIME + " TEXT NOT NULL" +
            ");";

    int remove(final String airportCode) {
        return mStorage.delete(TABLE_NAME, COLUMN_NAME_AIRPORT_CODE + " = ?", new String[]{airportCode});
    }

    /**
     * Each remove returns the number of rows deleted; here the null where clause deletes every
     * row.
     */
    int removeAll() {
        return mStorage.delete(TABLE_NAME, null, null);
    }

    int remove(final DomInt domInt) {
        return mStorage.delete(TABLE_NAME, COLUMN_NAME_DOMINT + " = ?", new String[]{domInt.getValue()});
    }
}
