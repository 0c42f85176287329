/*
 * Runs SQLite VACUUM on the shared mStorage database to rebuild the file and release unused pages.
 */
package jp.co.norvolin.flightnavi.persistence;

import android.content.Context;

/**
 * 汎用的に用いられるDAOクラス。
 */
public class CommonDao extends AbstractDao {
	public CommonDao(Context appContext) {
		super(appContext);
	}

	/**
	 * DBのVACUUMを実行します。
	 */
	public void doVacuum() {
		mStorage.execSQL("vacuum");
	}
}
