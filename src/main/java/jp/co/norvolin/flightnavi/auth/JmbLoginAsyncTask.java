/*
 * Runs domestic and/or international member authentication off the UI thread, saves the results
 * through SharedPreferencesManager, and reports back through a JmbLoginAsyncCallback. The caller
 * passes the member number and PIN as params[0] and params[1]. doInBackground chooses the steps
 * from domInt and returns a code (99 panic mode, 0 authentication failure, 123 otherwise) that
 * onPostExecute maps to a dialog or a callback. Both steps share one JmbAuthBean, which the error
 * dialog later reads. When showProgress is set, the context must be an Activity, because the
 * progress dialog is shown through its FragmentManager.
 */
package jp.co.norvolin.flightnavi.auth;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.Map;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.fragment.setting.AsyncProgressDialog;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.util.Logger;

public class JmbLoginAsyncTask extends AsyncTask<String, Integer, Long> {

	/**
	 * コンテキスト
	 */
	private Context context;

	/**
	 * 処理待ち中のプログレスダイアログを表示するかどうか
	 */
	private boolean showProgress = true;

	/**
	 * コールバック
	 */
	private JmbLoginAsyncCallback asyncCallback = null;

	/**
	 * プログレスダイアログ
	 * 処理待ち中のプログレスダイアログを表示するかの指定がされていたときに使用します。
	 */
	private AsyncProgressDialog progressDialog = null;

	/**
	 * 国内線・国際線のどちらの認証処理を行うかの指定
	 */
	private DomInt domInt;

	/**
	 * ＪＭＢ認証情報
	 */
	private JmbAuthBean jmbAuthBean = new JmbAuthBean();

	/**
	 * コンストラクタ
	 * @param context	コンテキスト
	 * @param showProgress 処理待ち中のプログレスダイアログを表示するかどうか
	 * @param domInt 国内線・国際線のどちらの認証処理を行うかの指定
	 * @param asyncCallback コールバッククラス
	 */
	public JmbLoginAsyncTask(Context context, boolean showProgress, DomInt domInt, JmbLoginAsyncCallback asyncCallback) {
		this.context = context;
		this.showProgress = showProgress;
		this.asyncCallback = asyncCallback;
		this.domInt = domInt;
	}

	@Override
	protected void onPreExecute() {

		if (showProgress) {
			// 処理待ち中   プログレスダイアログ表示
			AsyncProgressDialog.CancelListener listener = new AsyncProgressDialog.CancelListener() {
				@Override
				public void canceled(DialogInterface dialog) {
					// キャンセルボタン押下時の処理
					JmbLoginAsyncTask.this.cancel(true);
				}
			};
			progressDialog = AsyncProgressDialog.newInstance("認証中", "しばらくお待ちください", true, listener);
			FragmentManager fm = ((Activity)context).getFragmentManager();
			progressDialog.show(fm,"progress");
		}
	}

	@Override
	protected Long doInBackground(String... params) {

		// Panic mode is checked before any network call and skips both steps.
		if (NetworkUtil.isPanicMode(context)) {
			// 非常事態モード
			return 99L;
		}

		// A null domInt does no authentication yet returns the completion code 123.
		if (null == this.domInt) {
			return 123L;
		}

		if (DomInt.DOMESTIC == this.domInt || DomInt.ALL == this.domInt) {

			// 国内線認証処理
			JmbAuthDom jmbAuthDom = new JmbAuthDom();
			jmbAuthBean = jmbAuthDom.authenticate(context, params[0], params[1], jmbAuthBean);

			// 認証結果判定
			if (!jmbAuthBean.isJmbAuthOK()) {
				// JMB認証NG
				Logger.d("JMB認証結果 NG");
				// Any domestic failure, including a network or timeout error, clears the stored
				// member info and skips the international step even for ALL.
				SharedPreferencesManager.removeMemberInfo(context);
				return 0L;
			}
			Logger.d("JMB認証結果 OK");

			SharedPreferencesManager.setMemberInfo(context, params[0], params[1]);
			SharedPreferencesManager.setAuthKey(context, jmbAuthBean.getAuthKey());
			// This saved response time is what JmbAuthDom.checkAuthInfo later compares against the
			// daily cut-offs.
			SharedPreferencesManager.setLastJmbAuthDate(context, jmbAuthBean.getResponseTime()); // 認証成功した場合、認証日時を保存
		}

		if (DomInt.INTERNATIONAL ==this.domInt || DomInt.ALL == this.domInt) {
			// 国際線認証処理
			JmbAuthInt jmbAuthInt = new JmbAuthInt();
			// Clears the domestic OK code. Without this, a failed international step under ALL
			// would still pass isJmbAuthOK on the domestic result.
			jmbAuthBean.setResultCode(null);
			jmbAuthBean = jmbAuthInt.authenticate(context, params[0], params[1], jmbAuthBean);

			if (!jmbAuthBean.isJmbAuthOK()) {
				// 国際線認証NG
				Logger.d("国際認証結果 NG");
				SharedPreferencesManager.removeMemberInfo(context);
				return 0L;
			}
			Logger.d("国際認証結果 OK");

			Map<String,String> authIntInfo = jmbAuthBean.getAuthIntInfo();

			// Keys the international parser did not find are passed here as null.
			SharedPreferencesManager.setMenberInfoInt(context,
					authIntInfo.get(FlightNaviConst.KEY_MEMBER_INT_VALUE),
					authIntInfo.get(FlightNaviConst.KEY_MEMBER_INT_VALUE2),
					authIntInfo.get(FlightNaviConst.KEY_MEMBER_INT_BV_IDS),
					authIntInfo.get(FlightNaviConst.KEY_MEMBER_INT_MEM_IND),
					authIntInfo.get(FlightNaviConst.KEY_MEMBER_INT_PRM_BIRTHDAY),
					authIntInfo.get(FlightNaviConst.KEY_MEMBER_INT_JMBSTATUS));
		}

		return 123L;
	}

	@Override
	protected void onPostExecute(Long result){
		// progressDialog is only created when showProgress is true, so every use of it stays
		// inside this check.
		if (this.showProgress) {
			if (progressDialog.getShowsDialog()) {
				progressDialog.dismiss();
			}

			// With showProgress false, result 0 shows no dialog and falls through to onCancelled
			// on the callback.
			if (result == 0L) {
				this.jmbAuthErrorDialog(jmbAuthBean);
				return;
			}
		}

		// コールバック実行
		if (result == 123L) {
			this.asyncCallback.onExecute();
		} else if (result == 99L){
			this.asyncCallback.onGoPanicMode();
		} else {
			this.asyncCallback.onCancelled();
		}
	}

	/**
	 * 非同期処理がキャンセルされた時に呼ばれるメソッド
	 */
	@Override
	protected void onCancelled() {
		if (this.showProgress) {
			if (progressDialog.getShowsDialog()) {
				progressDialog.dismiss();
			}
		}
		// The callback hears onCancelled both for a user cancel and, through onPostExecute, for a
		// failure when no progress dialog is used.
		this.asyncCallback.onCancelled();
	}

	/**
	 * ＪＭＢ認証エラー時のダイアログ表示
	 * @param jmbAuthBean
	 */
	private void jmbAuthErrorDialog(JmbAuthBean jmbAuthBean) {
		AlertDialogManager adm = new AlertDialogManager(this.context);

		// Checks run in order: result codes first, then the network and timeout flags, then the
		// international failure flag. A bean matching none, such as after a non-200 domestic
		// reply, gets the generic message.
		if (jmbAuthBean.isPasswordError() || jmbAuthBean.isValidateionError()) {
			// パスワードエラー
			adm.errorDialog(R.string.dlg_title_confirm, R.string.c_004_msg_jmbauth_password_error,
					android.R.drawable.ic_dialog_alert);
		} else if (jmbAuthBean.isRevokeError()) {
			// 取消エラー
			adm.errorDialog(R.string.dlg_title_confirm, R.string.c_005_msg_jmbauth_revoke_error,
					android.R.drawable.ic_dialog_alert);
		} else if (jmbAuthBean.isEtcError()) {
			// その他エラー
			adm.errorDialog(R.string.dlg_title_confirm, R.string.c_006_msg_jmbauth_etc_error,
					android.R.drawable.ic_dialog_alert);
		} else if (jmbAuthBean.isNetworkError()) {
			// ネットワーク接続エラーです
			adm.errorDialog(R.string.dlg_title_confirm, R.string.c_001_msg_network,
					android.R.drawable.ic_dialog_alert);
		} else if (jmbAuthBean.isTimeoutError()) {
			// Timeoutエラーです。
			adm.errorDialog(R.string.dlg_title_confirm, R.string.c_009_msg_timeout_error,
					android.R.drawable.ic_dialog_alert);
		} else if (jmbAuthBean.isAuthIntError()) {
			// 国際線の紐付に失敗しました
			adm.errorDialog(R.string.dlg_title_confirm, R.string.c_008_msg_int_login_error,
					android.R.drawable.ic_dialog_alert);
		} else {
			// ＪＭＢ紐付に失敗しました
			adm.errorDialog(R.string.dlg_title_confirm, R.string.c_007_msg_jmbauth_error,
					android.R.drawable.ic_dialog_alert);
		}
	}
}
