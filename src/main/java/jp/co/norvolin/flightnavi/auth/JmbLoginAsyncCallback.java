/*
 * Callbacks that JmbLoginAsyncTask invokes after its background work: completion, cancellation or
 * failure, and panic mode.
 */
package jp.co.norvolin.flightnavi.auth;

public interface JmbLoginAsyncCallback {


	/**
	 * AsyncTaskのバックグランドの処理が終わった時に呼ばれるメソッド
	 */
	public void onExecute();

	/**
	 * AsyncTaskのバックグランドの処理がキャンセルされた時に呼ばれるメソッド
	 */
	public void onCancelled();

	/**
	 *非常事態モードに遷移される時に呼ばれるメソッド
	 */
	public void onGoPanicMode();

}
