/*
 * Keeps the route master table and reads routes back with airport coordinates attached. Each read
 * joins a route row twice against the Airport table, once by departure code and once by arrival
 * code, so a route whose code has no Airport row is left out. The two filtered queries are built
 * by replacing the base query's " group by " text with extra conditions, so SELECT must contain
 * that text exactly once. Instance methods share the mStorage handle, while removeAndSave works on
 * a database the caller passes in. Reads come back in ascending _id order, which is insertion
 * order.
 */
package jp.co.norvolin.flightnavi.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.masterdata.JalPlaneRoute;
import jp.co.norvolin.flightnavi.masterdata.JalPlaneRouteProvider;

/**
 * JalPlaneRouteDao
 * 
 * JAL 就航路線マスタ データベースアクセスクラス
 */
public class JalPlaneRouteDao extends AbstractDao implements JalPlaneRouteProvider {

	/**
	 * ID
	 */
	public static final String COLUMN_NAME_ID = "_id";

	/**
	 * GROUP_CODE
	 */
	private static final String COLUMN_NAME_GROUP_CODE = "group_code";

	/**
	 * Column name デパーチャーコード
	 */
	protected static final String COLUMN_NAME_DEP_CODE = "dep_code";

	/**
	 * Column name アライバーコード
	 */
	protected static final String COLUMN_NAME_ARR_CODE = "arr_code";

	/**
	 * 更新日時
	 */
	private static final String COLUMN_NAME_UPDATETIME = "update_time";

	/**
	 * デパーチャーコードに対する緯度を別名で定義
	 */
	private static final String COLUMN_AS_NAME_DEP_LATITUDE = "dep_latitude";

	/**
	 * デパーチャーコードに対する経度を別名で定義
	 */
	private static final String COLUMN_AS_NAME_DEP_LONGITUDE = "dep_longitude";

	/**
	 * アライバーコードに対する緯度を別名で定義
	 */
	private static final String COLUMN_AS_NAME_ARR_LATITUDE = "arr_latitude";

	/**
	 * アライバーコードに対する経度を別名で定義
	 */
	private static final String COLUMN_AS_NAME_ARR_LONGITUDE = "arr_longitude";
	
	/**
	 * テーブル名
	 */
	protected static final String TABLE_NAME = "JalPlaneRoute";
	
	/**
	 * テーブル作成
	 */
	public static final String CREATE = 
			"CREATE TABLE " + TABLE_NAME
				+ "(" + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_NAME_GROUP_CODE + " TEXT NOT NULL,"
				+ COLUMN_NAME_DEP_CODE + " TEXT NOT NULL,"
				+ COLUMN_NAME_ARR_CODE + " TEXT NOT NULL,"
				+ COLUMN_NAME_UPDATETIME + " TEXT NOT NULL"
			+ ");";

	/**
	 * レコード取得
	 */
	private static final String SELECT = 
			"select "
					+ TABLE_NAME + "." + COLUMN_NAME_GROUP_CODE
					+ "," + TABLE_NAME + "." + COLUMN_NAME_DEP_CODE
					+ "," + "air_dep." + "latitude" + " as " + COLUMN_AS_NAME_DEP_LATITUDE
					+ "," + "air_dep." + "longitude" + " as " + COLUMN_AS_NAME_DEP_LONGITUDE
					+ "," + TABLE_NAME + "." + COLUMN_NAME_ARR_CODE
					+ "," + "air_arr." + "latitude" + " as " + COLUMN_AS_NAME_ARR_LATITUDE
					+ "," + "air_arr." + "longitude" + " as " + COLUMN_AS_NAME_ARR_LONGITUDE
			+ " from "
					+ TABLE_NAME 
					+ ", " + "Airport" + " as air_dep"
					+ "," + "Airport" + " as air_arr"
			+ " where "
					+ TABLE_NAME + "." + COLUMN_NAME_DEP_CODE + " = air_dep." + "code"
					+ " and "
					+ TABLE_NAME + "." + COLUMN_NAME_ARR_CODE + " = air_arr." + "code"
			+ " group by "
					+ TABLE_NAME + "." + COLUMN_NAME_ID
			+ " order by "
					+ TABLE_NAME + "." + COLUMN_NAME_ID 
					+ ", "
					+ TABLE_NAME + "." + COLUMN_NAME_GROUP_CODE;

	/**
	 * レコード取得（アライバーインターナショナル用）
	 */
	private static final String SELECT_ARR_INT =
			SELECT
			.replace(
					" group by "
				,
					" and "
					+ "air_dep." + "domint" + " = 'dom'"
					+ " and "
					+ "air_arr." + "domint" + " = 'int'"
					+ " and "
					+ "air_arr." + "timezone" + " != 'Asia/Tokyo'"
					+ "group by "
			);

	/**
	 * レコード取得（ドメ用/インター用）
	 * {__domint__} は検索時に置換する
	 */
	private static final String SELECT_DOMINT =
			SELECT
			.replace(
					" group by "
				,
					" and "
					+ "air_dep." + "domint" + " = 'dom'"
					+ " and "
					+ "air_arr." + "domint" + " = '{__domint__}'"
					+ "group by "
			);

	/**
	 * レコード登録
	 */
	private static final String INSERT = "INSERT INTO "
			+ TABLE_NAME + "("
			+ COLUMN_NAME_GROUP_CODE + ","
			+ COLUMN_NAME_DEP_CODE + ","
			+ COLUMN_NAME_ARR_CODE + ","
			+ COLUMN_NAME_UPDATETIME
			+ ") VALUES (?, ?, ?, ?);";

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public JalPlaneRouteDao(Context context) {
		// Passes the context up to AbstractDao; mStorage, which every instance method below uses,
		// is inherited rather than declared here.
		super(context);
	}

	/* (非 Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.JalPlaneRouteProvider#findAll()
	 */
	@Override
	public List<JalPlaneRoute> findAll() {
		// レコード取得
		List<JalPlaneRoute> results = new ArrayList<JalPlaneRoute>();
		// Runs the base query with no filter: every route whose two codes both match Airport rows.
		// Grouping by _id keeps one row per route even if Airport holds a code twice.
		Cursor cursor = mStorage.rawQuery(SELECT, null);
		while (cursor.moveToNext()) {
			// Reads coordinates as strings by their aliased names, so the aliases in SELECT must
			// stay equal to these constants.
			JalPlaneRoute data = new JalPlaneRoute(
					getString(cursor, COLUMN_NAME_GROUP_CODE)
				,	getString(cursor, COLUMN_NAME_DEP_CODE)
				,	getString(cursor, COLUMN_NAME_ARR_CODE)
				,	getString(cursor, COLUMN_AS_NAME_DEP_LATITUDE)
				,	getString(cursor, COLUMN_AS_NAME_DEP_LONGITUDE)
				,	getString(cursor, COLUMN_AS_NAME_ARR_LATITUDE)
				,	getString(cursor, COLUMN_AS_NAME_ARR_LONGITUDE)
							);
			results.add(data);
		}
		// Reached after the loop; when no route joins, the result is an empty list.
		cursor.close();

		return results;
}

	/* (非 Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.JalPlaneRouteProvider#find(jp.co.norvolin.flightnavi.masterdata.DomInt)
	 */
	@Override
	public List<JalPlaneRoute> find(DomInt domInt) {
		// レコード取得
		List<JalPlaneRoute> results = new ArrayList<JalPlaneRoute>();
		// Pastes the DomInt value into the quoted placeholder. The query then keeps routes that
		// depart from an airport whose domint is 'dom' and arrive at one whose domint equals that
		// value.
		String sql = SELECT_DOMINT.replace("{__domint__}", domInt.getValue());
		Cursor cursor = mStorage.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Same row mapping as findAll; the three read methods differ only in the SQL they run.
			JalPlaneRoute data = new JalPlaneRoute(
					getString(cursor, COLUMN_NAME_GROUP_CODE)
				,	getString(cursor, COLUMN_NAME_DEP_CODE)
				,	getString(cursor, COLUMN_NAME_ARR_CODE)
				,	getString(cursor, COLUMN_AS_NAME_DEP_LATITUDE)
				,	getString(cursor, COLUMN_AS_NAME_DEP_LONGITUDE)
				,	getString(cursor, COLUMN_AS_NAME_ARR_LATITUDE)
				,	getString(cursor, COLUMN_AS_NAME_ARR_LONGITUDE)
							);
			results.add(data);
		}
		cursor.close();

		return results;
	}

	/* (非 Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.JalPlaneRouteProvider#findJpn2World()
	 */
	@Override
	public List<JalPlaneRoute> findJpn2World() {
		// レコード取得
		List<JalPlaneRoute> results = new ArrayList<JalPlaneRoute>();
		// Keeps routes from a 'dom' airport to an 'int' airport whose timezone is not Asia/Tokyo,
		// so an airport flagged 'int' but on Tokyo time is excluded.
		Cursor cursor = mStorage.rawQuery(SELECT_ARR_INT, null);
		while (cursor.moveToNext()) {
			JalPlaneRoute data = new JalPlaneRoute(
					getString(cursor, COLUMN_NAME_GROUP_CODE)
				,	getString(cursor, COLUMN_NAME_DEP_CODE)
				,	getString(cursor, COLUMN_NAME_ARR_CODE)
				,	getString(cursor, COLUMN_AS_NAME_DEP_LATITUDE)
				,	getString(cursor, COLUMN_AS_NAME_DEP_LONGITUDE)
				,	getString(cursor, COLUMN_AS_NAME_ARR_LATITUDE)
				,	getString(cursor, COLUMN_AS_NAME_ARR_LONGITUDE)
							);
			results.add(data);
		}
		cursor.close();

		return results;
}

	/* (非 Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.JalPlaneRouteProvider#save(java.util.List)
	 */
	@Override
	public List<Long> save(List<? extends JalPlaneRoute> list) {

		// Sized to the input. A null list throws here before the transaction starts, and an empty
		// list commits nothing and returns an empty list.
		List<Long> results = new ArrayList<Long>(list.size());
		// Runs all inserts in one transaction, so either every row is kept or, if any step throws,
		// none are.
		mStorage.beginTransaction();

		try {
			// Compiles one INSERT and reuses it for every entity instead of recompiling per row.
			SQLiteStatement statement = mStorage.compileStatement(INSERT);
			for (JalPlaneRoute entity : list) {
				// Android's bindString rejects null, so each entity needs non-null group,
				// departure and arrival codes; the table also declares these columns NOT NULL.
				statement.bindString(1, entity.getGroupCode());
				statement.bindString(2, entity.getDepCode());
				statement.bindString(3, entity.getArrCode());
				// Takes the timestamp per row, so rows saved in one call can differ slightly in
				// update_time.
				statement.bindString(4, toStringDate(new Date()));
				// sqlite登録
				Long insertId = statement.executeInsert();
				// executeInsert returns the new _id, or -1 if the row was not inserted; the ids
				// line up with the input list by position.
				results.add(insertId);

				// Drops the previous entity's values before the next one binds its own.
				statement.clearBindings();
			}
			statement.close();
			// Reached only if every insert ran without throwing; endTransaction then commits, and
			// otherwise it rolls back.
			mStorage.setTransactionSuccessful();
		} finally {
			mStorage.endTransaction();
		}

		return results;
	}

	/* (非 Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.JalPlaneRouteProvider#removeAll()
	 */
	@Override
	public int removeAll() {
		// Deletes every row, since no where clause is given, and returns what delete reports.
		return mStorage.delete(TABLE_NAME, null, null);
	}

	/* (非 Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.JalPlaneRouteProvider#closeDb()
	 */
	@Override
	public void closeDb() {
		// Closes the shared handle. The other methods of this object use the same mStorage, so
		// call this last.
		mStorage.close();
	}

	/* (非 Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.JalPlaneRouteProvider#count()
	 */
	@Override
	public int count() {
		// Selects only _id and counts the cursor rows. Unlike the read queries, this also counts
		// routes that have no matching Airport row.
		Cursor cursor = mStorage.query(TABLE_NAME, new String[] { COLUMN_NAME_ID },	null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
}
	
	/**
	 * 就航路線を全件削除した上で、指定された就航路線を保存します。
	 *
	 * @param db SQLiteDatabase
	 * @param list 就航路線のリスト
	 * @return 生成されたIDのリスト
	 */
	public static List<Long> removeAndSave(SQLiteDatabase db, List<? extends JalPlaneRoute> list) {

		// Static, so it works on a database the caller supplies instead of mStorage.
		List<Long> results = new ArrayList<Long>(list.size());
		
		// Clears the whole table first. Nothing here opens a transaction, so the delete and
		// inserts are atomic only if the caller wraps them in one.
		db.delete(TABLE_NAME, null, null);

		SQLiteStatement statement = db.compileStatement(INSERT);
		for (JalPlaneRoute entity : list) {
			statement.bindString(1, entity.getGroupCode());
			statement.bindString(2, entity.getDepCode());
			statement.bindString(3, entity.getArrCode());
			statement.bindString(4, toStringDate(new Date()));
			// sqlite登録
			Long insertId = statement.executeInsert();
			// Collects the new ids in input order, with -1 marking a row that failed to insert.
			results.add(insertId);

			statement.clearBindings();
		}
		statement.close();

		return results;
	}

}
