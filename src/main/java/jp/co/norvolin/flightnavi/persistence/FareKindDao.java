/*
 * Stores fare kinds in the FareKind SQLite table as code, value and domint text plus an update
 * time, and reads them back filtered by DomInt. findAllByDomInt builds one FareKind per row from
 * code, value and domint, then closes the cursor. save and the static removeAndSave bind one
 * INSERT per object in that same column order, with the timestamp added last. Instance methods use
 * mStorage from AbstractDao, while removeAndSave replaces one DomInt group inside a transaction
 * the caller controls.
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
import jp.co.norvolin.flightnavi.masterdata.FareKind;
import jp.co.norvolin.flightnavi.masterdata.FareKindProvider;

public class FareKindDao extends AbstractDao implements FareKindProvider{
	// テーブル
	protected static final String TABLE_NAME = "FareKind";
	// 列名
	private static final String COLUMN_NAME_ID = "_id";
	protected static final String COLUMN_NAME_CODE = "code";
	private static final String COLUMN_NAME_VALUE = "value";
	public static final String COLUMN_NAME_DOMINT = "domint";
	private static final String COLUMN_NAME_UPDATETIME = "update_time";
	// テーブル作成文
	public static final String CREATE = "CREATE TABLE " + TABLE_NAME + "(_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
										COLUMN_NAME_CODE + " TEXT NOT NULL," +
										COLUMN_NAME_VALUE + " TEXT NOT NULL," +
										COLUMN_NAME_DOMINT + " TEXT NOT NULL," +
										COLUMN_NAME_UPDATETIME + " TEXT NOT NULL" + ");";
	// SQL
	// INSERT
	private static final String INSERT = "INSERT INTO " + TABLE_NAME + "(" +
											COLUMN_NAME_CODE + "," +
											COLUMN_NAME_VALUE + "," +
											COLUMN_NAME_DOMINT + "," +
											COLUMN_NAME_UPDATETIME + ")" +
											" VALUES (?, ?, ?, ?);";

	// FIND COLUMNS
	private static final String[] FIND_COLUMNS = new String[] {
		COLUMN_NAME_CODE, COLUMN_NAME_VALUE, COLUMN_NAME_DOMINT,
	};

	/**
	 * コンストラクタ
	 * @param appContext アプリケーションコンテキスト
	 */
	public FareKindDao(Context appContext) {
		super(appContext);
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.FareKindProvider#findAllByDomInt(jp.co.norvolin.flightnavi.masterdata.DomInt)
	 */
	@Override
	public List<FareKind> findAllByDomInt(DomInt dom) {
		List<FareKind> result = new ArrayList<FareKind>();

		// No ORDER BY is given, so the list follows whatever row order SQLite returns.
		Cursor cursor = mStorage.query(
			TABLE_NAME
			,FIND_COLUMNS
			,COLUMN_NAME_DOMINT + " = ?"
			,new String[]{dom.getValue()}
			,null
			,null
			,null
			);
		
		while(cursor.moveToNext()) {
			// The value column is passed in the name position, because save writes getName() into
			// that column.
			FareKind fareKind = new FareKind(
					getString(cursor, COLUMN_NAME_CODE)
					,getString(cursor, COLUMN_NAME_VALUE)
					,DomInt.getDomInt(getString(cursor, COLUMN_NAME_DOMINT))
				);

			result.add(fareKind);
		}
		
		cursor.close();
		
		return result;
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.FareKindProvider#save(java.util.List)
	 */
	@Override
	public List<Long> save(List<? extends FareKind> objs) {
		List<Long> insertedRecordIds = new ArrayList<Long>(objs.size());
		
		// All inserts share one transaction: if any bind or insert throws, endTransaction runs
		// without setTransactionSuccessful, so every row of this call is rolled back and the
		// exception propagates.
		mStorage.beginTransaction();
		try{
			SQLiteStatement statement = mStorage.compileStatement(INSERT);
		
			for(FareKind fareKind : objs) {
				int column = 1;
				// bindString rejects null, so a FareKind with a null code or name makes the whole
				// batch fail and roll back.
				statement.bindString(column++, fareKind.getCode());
				statement.bindString(column++, fareKind.getName());
				statement.bindString(column++, fareKind.getDomInt().getValue());
				statement.bindString(column++, toStringDate(new Date()));
				// executeInsert returns the new _id, or -1 if the row could not be inserted; the
				// ids line up with objs by index.
				insertedRecordIds.add(statement.executeInsert());
				
				statement.clearBindings();
			}
			statement.close();
			mStorage.setTransactionSuccessful();
			
		}finally{
			mStorage.endTransaction();
		}
		
		return insertedRecordIds;
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.FareKindProvider#remove(jp.co.norvolin.flightnavi.masterdata.DomInt)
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

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.FareKindProvider#removeAll()
	 */
	@Override
	public int removeAll() {
		// A null where clause deletes the rows of both DomInt groups.
		int ret = mStorage.delete(
				TABLE_NAME
				,null
				,null
				);
		
		return ret;
	}

	/* (non-Javadoc)
	 * @see jp.co.norvolin.flightnavi.masterdata.FareKindProvider#closeDb()
	 */
	@Override
	public void closeDb() {
		mStorage.close();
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
	 * 国内、国際線別にテーブルのレコードを削除して、INSERTします。
	 * @param storage トランザクションを管理しているDB
	 * @param objs INSERTしたいデータの一覧
	 * @param dom 国内国際線区分（DELETE用の条件にのみ用いられます）
	 * @return INSERTした行のID
	 */
	public static List<Long> removeAndSave(SQLiteDatabase storage, List<? extends FareKind> objs, DomInt dom) {
		// No transaction is begun here: the delete and the inserts become permanent only when the
		// caller's transaction on storage succeeds.
		List<Long> insertedRecordIds = new ArrayList<Long>(objs.size());
		
		//国内、国際線別にデータを削除
		storage.delete(
			TABLE_NAME
			,COLUMN_NAME_DOMINT + " = ?"
			,new String[]{dom.getValue()}
			);
		
		SQLiteStatement statement = storage.compileStatement(INSERT);
		// Each row takes its own FareKind's DomInt, so an object whose DomInt differs from dom
		// lands in the other group, which was not cleared.
		for(FareKind fareKind : objs) {
			int column = 1;
			statement.bindString(column++, fareKind.getCode());
			statement.bindString(column++, fareKind.getName());
			statement.bindString(column++, fareKind.getDomInt().getValue());
			statement.bindString(column++, toStringDate(new Date()));
			insertedRecordIds.add(statement.executeInsert());
			
			statement.clearBindings();
		}
		statement.close();
		
		return insertedRecordIds;
	}
}
