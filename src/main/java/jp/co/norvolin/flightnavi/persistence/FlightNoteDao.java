/*
 * Keeps flight notes in two SQLite tables: a parent row holding the memo and update time, and leg
 * rows linked by note_id. findAll reads the notes in _id order and runs a second query per note
 * for its legs. save runs in a single transaction: it inserts or updates the parent, deletes the
 * old legs on update, then inserts each leg again with a fresh route_no. The mStorage connection
 * comes from AbstractDao, and closeDb closes it, so it must be the last call on the instance.
 */
package jp.co.norvolin.flightnavi.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteBean;
import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteDetailBean;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

/**
 * DAO for the user's flight notes: FlightNote holds a note's memo, FlightNoteDetail its legs, one
 * row per leg in route_no order.
 */
public class FlightNoteDao extends AbstractDao {
	// テーブル
	private static final String TABLE_NAME = "FlightNote";
	private static final String DETAIL_TABLE_NAME = "FlightNoteDetail";
	// 列名
	private static final String COLUMN_NAME_ID = "_id";
	private static final String COLUMN_NAME_MEMO = "memo";
	private static final String COLUMN_NAME_NOTE_ID = "note_id";
	private static final String COLUMN_NAME_ROUTE_NO = "route_no";
	private static final String COLUMN_NAME_DEP_DATE = "dep_date";
	private static final String COLUMN_NAME_DEP_CODE = "dep_code";
	private static final String COLUMN_NAME_DEP_NAME = "dep_name";
	private static final String COLUMN_NAME_ARR_CODE = "arr_code";
	private static final String COLUMN_NAME_ARR_NAME = "arr_name";
	private static final String COLUMN_NAME_FLIGHT_NO = "flight_no";
	private static final String COLUMN_NAME_DOMINT = "domint";
	private static final String COLUMN_NAME_UPDATETIME = "update_time";
	// テーブル作成文
	public static final String CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
			COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			COLUMN_NAME_MEMO + " TEXT," +
			COLUMN_NAME_UPDATETIME + " TEXT NOT NULL" + ");";
	/**
	 * The two tables are linked only by note_id; no foreign key is declared, so deleting a note
	 * leaves its legs unless they are deleted as well.
	 */
	public static final String CREATE_DETAIL = "CREATE TABLE " + DETAIL_TABLE_NAME + "(" +
			COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			COLUMN_NAME_NOTE_ID + " INTEGER NOT NULL," +
			COLUMN_NAME_ROUTE_NO + " INTEGER NOT NULL," +
			COLUMN_NAME_DEP_DATE + " TEXT NOT NULL," +
			COLUMN_NAME_DEP_CODE + " TEXT NOT NULL," +
			COLUMN_NAME_DEP_NAME + " TEXT," +
			COLUMN_NAME_ARR_CODE + " TEXT NOT NULL," +
			COLUMN_NAME_ARR_NAME + " TEXT," +
			COLUMN_NAME_FLIGHT_NO + " TEXT," +
			COLUMN_NAME_DOMINT + " TEXT NOT NULL," +
			COLUMN_NAME_UPDATETIME + " TEXT NOT NULL" + ");";
	// SQL
	private static final String INSERT = "INSERT INTO " + TABLE_NAME + "(" +
			COLUMN_NAME_MEMO + "," + COLUMN_NAME_UPDATETIME + ") VALUES (?, ?);";
	/**
	 * Rewrites both the memo and update_time; the legs are handled separately by save.
	 */
	private static final String UPDATE = "UPDATE " + TABLE_NAME + " SET " +
			COLUMN_NAME_MEMO + " = ?," + COLUMN_NAME_UPDATETIME + " = ? WHERE " + COLUMN_NAME_ID + " = ?;";
	private static final String INSERT_DETAIL = "INSERT INTO " + DETAIL_TABLE_NAME + "(" +
			COLUMN_NAME_NOTE_ID + "," + COLUMN_NAME_ROUTE_NO + "," + COLUMN_NAME_DEP_DATE + "," +
			COLUMN_NAME_DEP_CODE + "," + COLUMN_NAME_DEP_NAME + "," + COLUMN_NAME_ARR_CODE + "," +
			COLUMN_NAME_ARR_NAME + "," + COLUMN_NAME_FLIGHT_NO + "," + COLUMN_NAME_DOMINT + "," +
			COLUMN_NAME_UPDATETIME + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

	public FlightNoteDao(Context context) {
		super(context);
	}

	/**
	 * Every stored note with its legs, in the order the notes were registered.
	 */
	public List<FlightNoteBean> findAll() {
		List<FlightNoteBean> result = new ArrayList<>();
		// AUTOINCREMENT ids only grow, so ordering by _id gives the order the notes were first
		// saved.
		Cursor cursor = mStorage.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME_ID);
		while (cursor.moveToNext()) {
			FlightNoteBean bean = new FlightNoteBean();
			bean.setId(getInt(cursor, COLUMN_NAME_ID));
			bean.setMemo(getString(cursor, COLUMN_NAME_MEMO));
			// One extra query per note: ten notes cost eleven queries.
			bean.setDetailList(findDetails(bean.getId()));
			result.add(bean);
		}
		cursor.close();
		return result;
	}

	private ArrayList<FlightNoteDetailBean> findDetails(int noteId) {
		ArrayList<FlightNoteDetailBean> result = new ArrayList<>();
		// Passes the id as a selection argument, and route_no orders the legs as save numbered
		// them.
		Cursor cursor = mStorage.query(DETAIL_TABLE_NAME, null, COLUMN_NAME_NOTE_ID + " = ?",
				new String[]{String.valueOf(noteId)}, null, null, COLUMN_NAME_ROUTE_NO);
		while (cursor.moveToNext()) {
			FlightNoteDetailBean detail = new FlightNoteDetailBean();
			detail.setDepartureDate(getString(cursor, COLUMN_NAME_DEP_DATE));
			detail.setDepartureCode(getString(cursor, COLUMN_NAME_DEP_CODE));
			detail.setDepartureName(getString(cursor, COLUMN_NAME_DEP_NAME));
			detail.setArrivalCode(getString(cursor, COLUMN_NAME_ARR_CODE));
			detail.setArrivalName(getString(cursor, COLUMN_NAME_ARR_NAME));
			detail.setFlightNo(getString(cursor, COLUMN_NAME_FLIGHT_NO));
			// Turns the stored text back into a DomInt; save wrote it with getValue.
			detail.setDomInt(DomInt.getDomInt(getString(cursor, COLUMN_NAME_DOMINT)));
			result.add(detail);
		}
		cursor.close();
		return result;
	}

	/**
	 * Stores a new note (id 0, given its new id here) or replaces a stored note's memo and legs.
	 * Every value must be non-null.
	 */
	public void save(FlightNoteBean bean) {
		// One timestamp is shared by the parent row and every leg of this save.
		String now = toStringDate(new Date());
		mStorage.beginTransaction();
		try {
			// An id of 0 marks a new note; SQLite AUTOINCREMENT starts at 1, so no stored note has
			// id 0.
			if (bean.getId() == 0) {
				SQLiteStatement stmt = mStorage.compileStatement(INSERT);
				stmt.bindAllArgsAsStrings(new String[]{bean.getMemo(), now});
				// executeInsert returns the new rowid, and writing it back into the bean makes the
				// caller's next save an update.
				bean.setId((int) stmt.executeInsert());
			} else {
				SQLiteStatement stmt = mStorage.compileStatement(UPDATE);
				stmt.bindAllArgsAsStrings(new String[]{bean.getMemo(), now, String.valueOf(bean.getId())});
				stmt.executeUpdateDelete();
				// Deleting every old leg before inserting the list again drops removed legs and
				// renumbers the ones kept.
				mStorage.delete(DETAIL_TABLE_NAME, COLUMN_NAME_NOTE_ID + " = ?",
						new String[]{String.valueOf(bean.getId())});
			}
			// One compiled statement is reused; each bindAllArgsAsStrings call replaces all of its
			// bindings.
			SQLiteStatement stmt = mStorage.compileStatement(INSERT_DETAIL);
			for (int i = 0; i < bean.getDetailList().size(); i++) {
				FlightNoteDetailBean d = bean.getDetailList().get(i);
				// route_no is the list index, so three legs get 0, 1 and 2. Values are bound as
				// text, and SQLite's INTEGER affinity stores note_id and route_no as numbers.
				stmt.bindAllArgsAsStrings(new String[]{String.valueOf(bean.getId()), String.valueOf(i),
						d.getDepartureDate(), d.getDepartureCode(), d.getDepartureName(), d.getArrivalCode(),
						d.getArrivalName(), d.getFlightNo(), d.getDomInt().getValue(), now});
				stmt.executeInsert();
			}
			// If any bind or insert throws, this line is skipped and endTransaction rolls back
			// every statement of this save.
			mStorage.setTransactionSuccessful();
		} finally {
			mStorage.endTransaction();
		}
	}

	public void closeDb() {
		// Closes the connection shared by every method here; the DAO cannot be used afterwards.
		mStorage.close();
	}
}
