/*
 * Callback interface with two hooks: one for when async work starts, one documented as running
 * after it ends.
 */
package jp.co.norvolin.flightnavi.common;

public interface AsyncCallback {

	/**
	 * 非同期処理開始時に呼び出されます。
	 */
	public void onExecute();

	/**
	 * 非同期処理終了後に呼び出されます。
	 */
	public void onCancelled();
}
