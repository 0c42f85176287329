/*
 * Stores FareKindInt entries (category, group code and value, code, value and ug_flg text, plus an
 * update time) in the FareKindInt table and reads them back grouped by category. findAllCategories
 * depends on rows sorted by category to build one list per category in a single pass over the
 * cursor. save and the static removeAndSave bind one INSERT per object in that same column order.
 * removeAndSave clears the whole table first and runs inside a transaction the caller already
 * manages.
 */
package jp.co.norvolin.flightnavi.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.norvolin.flightnavi.masterdata.FareKindInt;
import jp.co.norvolin.flightnavi.masterdata.FareKindIntProvider;

public class FareKindIntDao extends AbstractDao implements FareKindIntProvider{
	// テーブル
	protected static final String TABLE_NAME = "FareKindInt";
	// 列名
	public static final String COLUMN_NAME_ID = "_id";
	private static final String COLUMN_NAME_CATEGORY = "category";
	private static final String COLUMN_NAME_GROUP_CODE = "group_code";
	private static final String COLUMN_NAME_GROUP_VALUE = "group_value";
	protected static final String COLUMN_NAME_CODE = "code";
	private static final String COLUMN_NAME_VALUE = "value";
	private static final String COLUMN_NAME_UG_FLG = "ug_flg";
	private static final String COLUMN_NAME_UPDATETIME = "update_time";
	// テーブル作成文
	public static final String CREATE = "CREATE TABLE " + TABLE_NAME + "(_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
										COLUMN_NAME_CATEGORY + " TEXT NOT NULL," +
										COLUMN_NAME_GROUP_CODE + " TEXT NOT NULL," +
										COLUMN_NAME_GROUP_VALUE + " TEXT NOT NULL," +
										COLUMN_NAME_CODE + " TEXT NOT NULL," +
										COLUMN_NAME_VALUE + " TEXT NOT NULL," +
										COLUMN_NAME_UG_FLG + " TEXT NOT NULL," +
										COLUMN_NAME_UPDATETIME + " TEXT NOT NULL" + ");";
	// SQL
	// INSERT
	private static final String INSERT = "INSERT INTO " + TABLE_NAME + "(" +
											COLUMN_NAME_CATEGORY + "," +
											COLUMN_NAME_GROUP_CODE + "," +
											COLUMN_NAME_GROUP_VALUE + "," +
											COLUMN_NAME_CODE + "," +
											COLUMN_NAME_VALUE + "," +
											COLUMN_NAME_UG_FLG + "," +
											COLUMN_NAME_UPDATETIME + ")" +
											" VALUES (?, ?, ?, ?, ?, ?, ?);";
	// FIND COLUMNS
	private static final String[] FIND_COLUMNS = new String[] {
		COLUMN_NAME_CATEGORY, COLUMN_NAME_GROUP_CODE, COLUMN_NAME_GROUP_VALUE, COLUMN_NAME_CODE, COLUMN_NAME_VALUE, COLUMN_NAME_UG_FLG,
	};

	/**
	 * コンストラクタ
	 * @param appContext アプリケーションコンテキスト
	 */
	public FareKindIntDao(Context appContext) {
		super(appContext);
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.FareKindIntProvider#findAllCategories()
	 */
	@Override
	public Map<String, List<FareKindInt>> findAllCategories() {
		Map<String, List<FareKindInt>> catMap = new HashMap<String, List<FareKindInt>>();
		// Sorting by category is what lets the loop below group rows in one pass; without it, a
		// category met again later would get a fresh list that replaces the earlier one in the
		// map.
		Cursor cursor = mStorage.query(
			TABLE_NAME
			,FIND_COLUMNS
			,null
			,null
			,null
			,null
			,COLUMN_NAME_CATEGORY // ORDER BY
			);
		
		List<FareKindInt> chkObjs = null;
		String chkCategory = null;
		// Example: rows with categories A, A, B give {A: two entries, B: one entry}. chkCategory
		// starts as null and category comes from a NOT NULL column, so the first row opens a new
		// list.
		while(cursor.moveToNext()) {
			String category = getString(cursor, COLUMN_NAME_CATEGORY);
			if(!category.equals(chkCategory)) {
				chkObjs = new ArrayList<FareKindInt>();
				catMap.put(category, chkObjs);
			}
			
			// group_value and value are passed in the positions that save reads back through
			// getGroupName() and getName().
			FareKindInt chkFareKind = new FareKindInt(category
					,getString(cursor, COLUMN_NAME_GROUP_CODE)
					,getString(cursor, COLUMN_NAME_GROUP_VALUE)
					,getString(cursor, COLUMN_NAME_CODE)
					,getString(cursor, COLUMN_NAME_VALUE)
					,getString(cursor, COLUMN_NAME_UG_FLG)
				);

			// chkObjs is the same list already stored in catMap, so adding to it fills the map
			// entry directly.
			chkObjs.add(chkFareKind);
			chkCategory = category;
		}
		
		cursor.close();
	
		return catMap;
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.FareKindIntProvider#save(java.util.List)
	 */
	@Override
	public List<Long> save(List<? extends FareKindInt> objs) {
		List<Long> insertedRecordIds = new ArrayList<Long>(objs.size());
		
		// All inserts share one transaction: if any bind or insert throws, endTransaction runs
		// without setTransactionSuccessful, so every row of this call is rolled back.
		mStorage.beginTransaction();
		try{
			SQLiteStatement statement = mStorage.compileStatement(INSERT);
		
			for(FareKindInt fareKind : objs) {
				int column = 1;
				// bindString rejects null, so a null field in any object makes the whole batch
				// fail and roll back.
				statement.bindString(column++, fareKind.getCategoryCode());
				statement.bindString(column++, fareKind.getGroupCode());
				statement.bindString(column++, fareKind.getGroupName());
				statement.bindString(column++, fareKind.getCode());
				statement.bindString(column++, fareKind.getName());
				statement.bindString(column++, fareKind.getUgFlg());
				statement.bindString(column++, toStringDate(new Date()));
				// executeInsert returns the new _id, or -1 if the row could not be inserted; the
				// ids line up with objs by index.
				insertedRecordIds.add(statement.executeInsert());
				
				statement.clearBindings();
			}
			mStorage.setTransactionSuccessful();
			
		}finally{
			mStorage.endTransaction();
		}
		
		return insertedRecordIds;
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.FareKindIntProvider#removeAll()
	 */
	@Override
	public int removeAll() {
		// 全レコードを削除
		int ret = mStorage.delete(
				TABLE_NAME
				,null
				,null
				);
		
		return ret;
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.FareKindIntProvider#closeDb()
	 */
	@Override
	public void closeDb() {
		mStorage.close();
	}

	/**
	 * テーブルに登録されているレコードの総数を取得します。
	 * @return 合致したレコードの総数
	 */
	@Override
	public int count() {
		// Only _id is fetched and no filter is given, so the cursor size is the table's total row
		// count.
		Cursor cursor = mStorage.query(
				TABLE_NAME
				,new String[]{COLUMN_NAME_ID}
				,null
				,null
				,null
				,null
				,null
				);
		
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * テーブルのレコードを削除して、INSERTします。
	 * @param storage トランザクションを管理しているDB
	 * @param objs INSERTしたいデータの一覧
	 * @return INSERTした行のID
	 */
	public static List<Long> removeAndSave(SQLiteDatabase storage, List<? extends FareKindInt> objs) {
		// No transaction is begun here: the full-table delete and the inserts take effect only
		// when the caller's transaction on storage is marked successful, and otherwise the old
		// rows remain.
		List<Long> insertedRecordIds = new ArrayList<Long>(objs.size());
		
		//データを削除
		storage.delete(
			TABLE_NAME
			,null
			,null
			);
		
		SQLiteStatement statement = storage.compileStatement(INSERT);
		// Rows are inserted in objs order, so the returned ids follow that order.
		for(FareKindInt fareKind : objs) {
			int column = 1;
			statement.bindString(column++, fareKind.getCategoryCode());
			statement.bindString(column++, fareKind.getGroupCode());
			statement.bindString(column++, fareKind.getGroupName());
			statement.bindString(column++, fareKind.getCode());
			statement.bindString(column++, fareKind.getName());
			statement.bindString(column++, fareKind.getUgFlg());
			statement.bindString(column++, toStringDate(new Date()));
			insertedRecordIds.add(statement.executeInsert());
			
			statement.clearBindings();
		}
		
		return insertedRecordIds;
	}
}
