package jp.co.norvolin.flightnavi.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.util.Logger;

/**
 * Builds the FlightNavi database from the DDL collected in CREATIONS and migrates older versions.
 */
public class DbHelper extends SQLiteOpenHelper{
	private static final String TAG = "DbHelper";

	// DB 情報
	private static final String DB_NAME = "FlightNavi";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. The steps there
	 * are keyed on oldVersion.
	 */
	private static final int DB_VERSION = 6;

	// DB 定義文のリスト
	private static final List<String> CREATIONS = new ArrayList<String>();
	// テーブル/インデックス定義をCREATIONSに追加する
	public static final void addCreationQuery(String ddl) {
		// Every table must be registered before the database is first opened, because onCreate
		// only runs the statements present at that moment. A DDL already registered is skipped,
		// because the list is static and outlives an Application instance created again in the
		// same process (as a test host does); a repeated CREATE TABLE would fail onCreate.
		if (!CREATIONS.contains(ddl)) CREATIONS.add(ddl);
	}

	//アプリケーションのコンテキスト
	private Context mContext;

	/**
	 * コンストラクタ
	 * @param mContext アプリケーションコンテキスト
	 */
	public DbHelper(Context mContext) {
		super(mContext, DB_NAME, null, DB_VERSION);
		this.mContext = mContext;
	}

	/**
	 * データベースの各種テーブルを作成します。
	 * @param db スキーマを追加する対象のデータベース
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This transaction nests inside the one SQLiteOpenHelper opens. Ending it without the
		// success mark rolls back the outer one too.
		db.beginTransaction();
		boolean isDbCreated = true;
		try{
			for(String ddl : CREATIONS) {
				db.execSQL(ddl);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			isDbCreated = false;
			Logger.d(e);
		}finally{
			// Written before endTransaction, on success and failure alike. false means creation
			// failed and was rolled back.
			SharedPreferencesManager.setPreference(mContext, FlightNaviConst.KEY_IS_DB_CREATED, isDbCreated);
			db.endTransaction();
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Exceptions below are logged, not rethrown, so failure is reported only through
		// key_is_db_created.
		if(oldVersion < newVersion && oldVersion < DB_VERSION){
			db.beginTransaction();
			boolean isDbCreated = true;
			try{
				// Below version 4 the Airport table is rebuilt with its full schema; at version 4
				// only its rows are cleared. drop table has no IF EXISTS, so a missing table fails
				// the whole upgrade.
				if(oldVersion < 4){
					//Airportテーブルを初期化
					db.execSQL("drop table" + " " + AirportDao.TABLE_NAME);
					db.execSQL(AirportDao.CREATE);
				}else if(oldVersion < 5){
					//Airportデータを削除
					db.delete(AirportDao.TABLE_NAME, null, null);
				}

				// Any version below 5 has FareKindInt rebuilt from FareKindIntDao.CREATE, which
				// discards its rows.
				if(oldVersion < 5){
					//FareKindIntテーブルを初期化
					db.execSQL("drop table" + " " + FareKindIntDao.TABLE_NAME);
					db.execSQL(FareKindIntDao.CREATE);
				}
				
				// Below version 3 only CityDrum's rows are cleared; its schema is kept.
				if(oldVersion < 3){
					//CityDrumデータを削除
					db.delete(CityDrumDao.TABLE_NAME, null, null);
				}

				// Version 6 adds the flight note tables.
				if(oldVersion < 6){
					db.execSQL(FlightNoteDao.CREATE);
					db.execSQL(FlightNoteDao.CREATE_DETAIL);
				}
				db.setTransactionSuccessful();
			}catch(Exception e){
				isDbCreated = false;
				Logger.d(e);
			}finally{
				SharedPreferencesManager.setPreference(mContext, FlightNaviConst.KEY_IS_DB_CREATED, isDbCreated);
				db.endTransaction();
			}
		}
	}
}
