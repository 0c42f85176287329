/*
 * Domestic reservation check. preLoadPostUrl passes the login outcome straight to loadPostUrl,
 * which either shows a login-error dialog or posts to the member login page. With stored member
 * info the body carries the member number and password. Without it an empty body opens the plain
 * login page. Its WebView client shows the return-home dialog when a page URL means going back to
 * the module, and from then on it ignores link loads.
 */
package jp.co.norvolin.flightnavi.fragment.chkreservation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;

/**
 * 便予約確認画面 国内
 */
public class DomesticConfirmReservationFragment extends ConfirmReservationFragment {
	/** ﾀｸﾞ */
	public static final String TAG = DomesticConfirmReservationFragment.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadPostUrl(boolean check) {
		// A failed or cancelled login ends here with an error dialog whose OK closes the right
		// menu; nothing is loaded.
		if (!check) {
			// ログインエラーが発生したことを伝える
			AlertDialogManager dlgManager = new AlertDialogManager(getActivity(), new AlertDialogManager.AlertDialogListener() {
				@Override
				public void onOkClick() {
					mEarthActivity.closeRightMenuByModule();
				}
			});
			dlgManager.errorDialog(R.string.dlg_title_confirm, R.string.e_013_msg_flight_search_dom_login_error, android.R.drawable.ic_dialog_alert);
			return;
		}
		Logger.d("POST要求");
		String url = "";
		if (SharedPreferencesManager.hasMemberInfo(mEarthActivity)) {
			url = "https://sp5971.airline.example/sp/CfmMemberLogin.do";
			String params = getParams();
			mWebView.postUrl(url, params.getBytes());
		} else {
			// JMBなしで予約の確認をする場合
			url = "https://sp5971.airline.example/sp/CfmMemberLoginPage.do";
			mWebView.postUrl(url, "".getBytes());
		}
		// Cached pages are used in place of the network whenever present, even if expired.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(new DomesticConfirmReservationWebViewClient());
	}

	/**
	 * POSTﾊﾟﾗﾒｰﾀを返す
	 * @return ﾊﾟﾗﾒｰﾀ string
	 */
	private String getParams() {
		// Values are URL-encoded, so a password such as a&b is sent as a%26b and cannot split the
		// form into extra fields.
		String param = "memberNo=" + Uri.encode(SharedPreferencesManager.getMemberNo(getActivity()))
				+ "&password=" + Uri.encode(SharedPreferencesManager.getPassword(getActivity()))
				+ "&ontTimeLogin=off";
		return param;
	}
	/**
	 * [概要] 国際、国内を返す
	 */
	@Override
	protected DomInt getDomInt() {
		return DomInt.DOMESTIC;
	}

	@Override
	protected void preLoadPostUrl(boolean check) {
		loadPostUrl(check);
	}

	/**
	 * 国内用WebViewクライアント
	 */
	protected class DomesticConfirmReservationWebViewClient extends ConfirmReservationWebViewClient {
		// ページ表示処理
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (FlightNaviUtil.isUrlToReturnToModule(url)) {
				// returnFlg is set before the dialog, so later link loads are swallowed by
				// shouldOverrideUrlLoading and onPageFinished stops updating the screen.
				returnFlg = true;
				returnHomeDialog(R.string.e_011_msg_return_home_dom);
			}
		}

		// URLリンク条件処理
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 戻るURLは無視する
			if (returnFlg) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
