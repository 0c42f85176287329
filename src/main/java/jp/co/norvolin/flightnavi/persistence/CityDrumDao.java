/*
 * Stores city entries in the CityDrum SQLite table and reads them back as City objects, grouped by
 * a domestic/international DomInt value kept as text. Reads go through query into load, which
 * turns each cursor row into a City and closes the cursor. Writes bind one INSERT per object in
 * the column order city, domint, img_url, booking_airport_code, update_time. The instance methods
 * use the database handle mStorage from AbstractDao, while the static removeAndSave works on a
 * database whose transaction the caller already manages.
 */
package jp.co.norvolin.flightnavi.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.norvolin.flightnavi.masterdata.City;
import jp.co.norvolin.flightnavi.masterdata.CityDrumProvider;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

public class CityDrumDao extends AbstractDao implements CityDrumProvider {
	// テーブル
	public static final String TABLE_NAME = "CityDrum";
	// 列名
	public static final String COLUMN_NAME_DOMINT = "domint";
	private static final String COLUMN_NAME_ID = "_id";
	private static final String COLUMN_NAME_CITY = "city";
	private static final String COLUMN_NAME_IMG_URL = "img_url";
	private static final String COLUMN_NAME_BOOKING_AIRPORT_CODE = "booking_airport_code";
	private static final String COLUMN_NAME_UPDATETIME = "update_time";
	// テーブル作成文
	public static final String CREATE = "CREATE TABLE " + TABLE_NAME + "(_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
										COLUMN_NAME_CITY + " TEXT NOT NULL," +
										COLUMN_NAME_DOMINT + " TEXT NOT NULL," +
										COLUMN_NAME_IMG_URL + " TEXT NOT NULL," +
										COLUMN_NAME_BOOKING_AIRPORT_CODE + " TEXT NOT NULL," +
										COLUMN_NAME_UPDATETIME + " TEXT NOT NULL" + ");";
	// SQL
	// INSERT
	private static final String INSERT = "INSERT INTO " + TABLE_NAME + "(" +
											COLUMN_NAME_CITY + "," +
											COLUMN_NAME_DOMINT + "," +
											COLUMN_NAME_IMG_URL  + "," +
											COLUMN_NAME_BOOKING_AIRPORT_CODE + "," +
											COLUMN_NAME_UPDATETIME + ")" +
										" VALUES (?, ?, ?, ?, ?);";

	// FIND COLUMNS
	private static final String[] FIND_COLUMNS = new String[] {
		COLUMN_NAME_ID, COLUMN_NAME_CITY, COLUMN_NAME_IMG_URL, COLUMN_NAME_BOOKING_AIRPORT_CODE, COLUMN_NAME_DOMINT, COLUMN_NAME_UPDATETIME
	};

	/**
	 * コンストラクタ
	 * @param appContext アプリケーションコンテキスト
	 */
	public CityDrumDao(Context appContext) {
		super(appContext);
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.CityDrumProvider#findAll()
	 */
	@Override
	public List<City> findAll() {
		// No selection or ORDER BY is given, so the list follows whatever row order SQLite
		// returns.
		Cursor cursor = mStorage.query(
			TABLE_NAME
			,FIND_COLUMNS
			,null
			,null
			,null
			,null
			,null
			);
		
		return load(cursor);
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.CityDrumProvider#findByDomInt(jp.co.norvolin.flightnavi.masterdata.DomInt)
	 */
	@Override
	public List<City> findByDomInt(DomInt dom) {
		// Ordering by _id, which AUTOINCREMENT raises on each insert, returns the cities of one
		// group in the order save or removeAndSave wrote them.
		Cursor cursor = mStorage.query(
			TABLE_NAME
			,FIND_COLUMNS
			,COLUMN_NAME_DOMINT + "=?"
			,new String[]{dom.getValue()}
			,null
			,null
			,COLUMN_NAME_ID
			);
		
		return load(cursor);
	}

	/**
	 * City検索
	 * @param cursor
	 * @return
	 */
	private List<City> load(Cursor cursor) {
		List<City> result = new ArrayList<City>();

			while(cursor.moveToNext()) {
				// The city column holds Boolean.toString(isCity()), that is "true" or "false";
				// Boolean.parseBoolean reads any other text as false.
				City cd = new City(Boolean.parseBoolean(getString(cursor, COLUMN_NAME_CITY)));
				cd.setImgUrl(getString(cursor, COLUMN_NAME_IMG_URL))
					.setAirportCode(getString(cursor, COLUMN_NAME_BOOKING_AIRPORT_CODE))
					.setDomInt(DomInt.getDomInt(getString(cursor, COLUMN_NAME_DOMINT)));
					result.add(cd);
			}

		// load closes the cursor it is given, so callers hand it over and must not use it after
		// this returns.
		cursor.close();
		return result;
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.CityDrumProvider#save(java.util.List)
	 */
	@Override
	public List<Long> save(List<? extends City> objs) {
		List<Long> insertedRecordIds = new ArrayList<Long>(objs.size());
		
		// All inserts share one transaction: if any bind or insert throws, endTransaction runs
		// without setTransactionSuccessful, so every row of this call is rolled back and the
		// exception propagates.
		mStorage.beginTransaction();
		try{
			SQLiteStatement statement = mStorage.compileStatement(INSERT);
			for(City city : objs) {
					int column = 1;
					// bindString rejects null, so a City with a null image URL or airport code
					// makes the whole batch fail and roll back.
					statement.bindString(column++, Boolean.toString(city.isCity()));
					statement.bindString(column++, city.getDomInt().getValue());
					statement.bindString(column++, city.getImgUrl());
					statement.bindString(column++, city.getAirportCode());
					// Each row gets its own timestamp, taken when that row is bound.
					statement.bindString(column++, toStringDate(new Date()));
					// executeInsert returns the new _id, or -1 if the row could not be inserted;
					// the ids line up with objs by index.
					insertedRecordIds.add(statement.executeInsert());
					// Clearing between rows keeps one row's values from carrying into the next.
					statement.clearBindings();
			}
			statement.close();
			mStorage.setTransactionSuccessful();
			
		}finally{
			mStorage.endTransaction();
		}

		return insertedRecordIds;	}
	
	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.CityDrumProvider#remove(jp.co.norvolin.flightnavi.masterdata.City)
	 */
	@Override
	public int remove(City obj) {
		// Matches on airport code only, so every row with that code is deleted whatever its
		// DomInt; the result is the number of rows removed.
		int ret = mStorage.delete(
				TABLE_NAME
				,COLUMN_NAME_BOOKING_AIRPORT_CODE + " = ?"
				,new String[]{obj.getAirportCode()}
				);

		return ret;	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.CityDrumProvider#removeAll()
	 */
	@Override
	public int removeAll() {
		// A null where clause deletes every row in both DomInt groups.
		int ret = mStorage.delete(
				TABLE_NAME
				,null
				,null
			);
		
		return ret;
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.CityDrumProvider#closeDb()
	 */
	@Override
	public void closeDb(){
		// Closes mStorage, the handle that every query and write method of this DAO uses.
		mStorage.close();
	}

	/**
	 * 国際線、国内線区分を元にレコードを削除します。
	 * @param dom 国際線、国内線区分
	 * @return 削除された行数
	 */
	@Override
	public int remove(DomInt dom) {
		// Deletes only the rows whose stored domint text equals dom.getValue(), leaving the other
		// group untouched.
		int ret = mStorage.delete(
				TABLE_NAME
				,COLUMN_NAME_DOMINT + " = ?"
				,new String[]{dom.getValue()}
				);

		return ret;
	}

	/**
	 * テーブルに登録されているレコードの総数を取得します。
	 * @param column カウント対象の列名
	 * @param selectionArgs column対象のWhere句の条件値
	 * @return 合致したレコードの総数
	 */
	@Override
	public int count(String column, String[] selectionArgs) {
		// column is pasted into the where clause as text, so it must be a real column name, and
		// selectionArgs must hold exactly one value for the single placeholder; only _id is
		// fetched because just the row count is used.
		Cursor cursor = mStorage.query(
				TABLE_NAME
				,new String[]{COLUMN_NAME_ID}
				,column + "=?"
				,selectionArgs
				,null
				,null
				,null
				);
		
		int count = cursor.getCount();
		cursor.close();

		return count;
	}
	/**
	 * 国際線、国内線区分を指定して削除し、該当する国際線、国内線区分を設定してINSERTします。
	 * @param storage トランザクションを管理しているDB
	 * @param objs INSERTしたいデータの一覧
	 * @return INSERTした行のID
	 */
	public static List<Long> removeAndSave(SQLiteDatabase storage, List<? extends City> objs, DomInt dom) {
		// No transaction is begun here: the delete and the inserts take effect together only when
		// the caller's transaction on storage is marked successful.
		List<Long> updRecordIds = new ArrayList<Long>(objs.size());

		// 国際線、国内線区分をもとに削除
		storage.delete(
				TABLE_NAME
				,COLUMN_NAME_DOMINT + " = ?"
				,new String[]{dom.getValue()}
			);

		// INSERT
		SQLiteStatement statement = storage.compileStatement(INSERT);
		// Each row is written with its own City's DomInt, not dom, which only picks the rows to
		// delete; a City from the other group is added next to that group's existing rows.
		for(City city : objs) {
				int column = 1;
				statement.bindString(column++, Boolean.toString(city.isCity()));
				statement.bindString(column++, city.getDomInt().getValue());
				statement.bindString(column++, city.getImgUrl());
				statement.bindString(column++, city.getAirportCode());
				statement.bindString(column++, toStringDate(new Date()));
				updRecordIds.add(statement.executeInsert());
				statement.clearBindings();
		}
		statement.close();
		
		return updRecordIds;
	}
}
