/*
 * Base for data-access classes, holding a SQLiteDatabase that is either opened writable through
 * DbHelper or passed in directly, in which case mHelper stays null. It offers cursor reads by
 * column name, a fixed timestamp format, and two helpers that add a domestic or international
 * filter. getSelection and getSelectionArgs must be called with the same di so the extra
 * placeholder and its value line up.
 */
package jp.co.norvolin.flightnavi.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.norvolin.flightnavi.masterdata.DomInt;

/**
 * DB操作を行うクラスの基底クラス
 */
abstract class AbstractDao {

    protected SQLiteDatabase mStorage;
    private SQLiteOpenHelper mHelper;
    private static final String UPDATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    protected AbstractDao(Context context) {
        this.mHelper = new DbHelper(context);
        this.mStorage = mHelper.getWritableDatabase();
    }
    protected AbstractDao(SQLiteDatabase storage) {
        this.mStorage = storage;
    }

    protected final String getString(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    protected final int getInt(Cursor cursor, String name) {
        return cursor.getInt(cursor.getColumnIndex(name));
    }

    /**
     * A new formatter is built on every call, so no SimpleDateFormat instance is shared between
     * threads.
     */
    protected static final String toStringDate(Date date) {
        return new SimpleDateFormat(UPDATETIME_FORMAT, Locale.US).format(date);
    }

    /**
     * Example: "name = ?" with DOMESTIC and column "dom" gives "name = ? AND dom = ?"; an empty
     * selection gives "dom = ?"; a null or other di leaves the selection unchanged.
     */
    protected String getSelection(String selection, DomInt di, String columnName) {
        if(di == null) {
            return selection;
        }
        switch (di) {
            case DOMESTIC:
            case INTERNATIONAL:
                if(TextUtils.isEmpty(selection)) {
                    return columnName + " = ?";
                }
                return selection + " AND " + columnName + " = ?";
            default:
                return selection;
        }
    }

    /**
     * Example: {"HND"} with INTERNATIONAL gives {"HND", di.getValue()}, with the value placed last
     * to match the placeholder that getSelection appends at the end.
     */
    protected String[] getSelectionArgs(String[] selectionArgs, DomInt di) {
        if(di == null) {
            return selectionArgs;
        }
        switch (di) {
            case DOMESTIC:
            case INTERNATIONAL:
                if(selectionArgs == null) {
                    return new String[]{ di.getValue() };
                }
                // The arguments are copied into a new array, so the caller's array is not
                // modified.
                String[] newArgs = new String[selectionArgs.length + 1];
                for(int i = 0; i < newArgs.length - 1; i++) {
                    newArgs[i] = selectionArgs[i];
                }
                newArgs[newArgs.length - 1] = di.getValue();
                return newArgs;
            default:
                return selectionArgs;
        }
    }
}
