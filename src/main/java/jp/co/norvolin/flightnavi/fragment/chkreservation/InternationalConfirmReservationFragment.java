/*
 * International reservation check. The login outcome is held while encrypted info is fetched
 * through the shared GetEncModel, and only then is the dispatcher request posted. preLoadPostUrl
 * stores the outcome, shows the progress layout and starts the model. The observer is registered
 * from onResume to onPause; it hides the layout and calls loadPostUrl on success or shows a
 * non-cancelable error on failure. The WebView client adds to the shared one by opening listed
 * domains in an external browser and skipping the progress overlay on the flight list page.
 */
package jp.co.norvolin.flightnavi.fragment.chkreservation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Observable;
import java.util.Observer;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.fragment.flightssearch.GetEncModel;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.CommonUtil;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.norvolin.flightnavi.util.ParamsBuilder;

import org.apache.http.util.EncodingUtils;

/**
 * 便予約確認画面 国際
 */
public class InternationalConfirmReservationFragment extends ConfirmReservationFragment {

	/** 外部ﾌﾞﾗｳｻﾞ起動対象ﾄﾞﾒｲﾝ */
	private static final String[] OPEN_DEFAULT_BROWSER_DOMAIN = {
		"www.airline.example",
		"www.pubanzen.mofa.go.jp",
		"www.tours.example"
	};
	/** 外部ﾌﾞﾗｳｻﾞ起動除外URL */
	private static final String[] OPEN_DEFAULT_BROWSER_EXCLUDING_PARTIAL_URLS = {
		"www.airline.example/cgi-bin/portal/facade/index.cgi"
	};
	/** ﾌﾟﾛｸﾞﾚｽを表示しないURL(部分一致) */
	private static final String[] sCheckFlightSearchPartialMatchUrl = new String[] {
		"flightint/sp/vacantReserveList2.do"
	};
	/** ﾀｸﾞ */
	public static final String TAG = InternationalConfirmReservationFragment.class.getName();
	/**
	 * Shared singleton, fetched in onCreate; observer registration follows the resumed state.
	 */
	private GetEncModel mModel;
	/**
	 * Login outcome kept across the asynchronous fetch and read by onGetEncSuccess.
	 */
	private boolean mCheckOk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mModel = GetEncModel.getInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
		mModel.addObserver(observer);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mModel != null) {
			mModel.deleteObserver(observer);
		}
	}

	@Override
	protected void loadPostUrl(boolean check) {
		if (!check) {
			// ログインエラーが発生したことを伝える
			AlertDialogManager dlgManager = new AlertDialogManager(getActivity(), new AlertDialogManager.AlertDialogListener() {
				@Override
				public void onOkClick() {
					mEarthActivity.closeRightMenuByModule();
				}
			});
			dlgManager.errorDialog(R.string.dlg_title_confirm, R.string.e_014_msg_flight_search_dom_login_error, android.R.drawable.ic_dialog_alert);
			return;
		}
		String url = "https://sp5971.airline.example/JmbSp/JR/Dispatcher_ja.do";
		// Auth for the dispatcher host is stored in the WebView first, so the shared client's
		// getHttpAuthUsernamePassword finds it on the first challenge.
		String[] authInfo = NetworkUtil.needAuthentication(url);
		if (authInfo != null) {
			// 認証情報
			mWebView.setHttpAuthUsernamePassword(authInfo[0], authInfo[4], authInfo[2], authInfo[3]);
		}
		String params = getParams();
		Logger.d("POST要求");
		Logger.d("url=" + url);
		Logger.d("params=" + params);
		mWebView.postUrl(url, EncodingUtils.getBytes(params, "BASE64"));
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(new InternationalConfirmReservationWebViewClient());
	}

	/**
	 * POSTﾊﾟﾗﾒｰﾀ文字列を返す
	 * @return ﾊﾟﾗﾒｰﾀ string
	 */
	private String getParams() {
		ParamsBuilder builder = new ParamsBuilder();
		// The dispatcher fields name the bookings page as the target, and the common fields carry
		// the international enc value from preferences.
		String param = builder
				.putInterDispatcherParams(getActivity(), "https://book-i.airline.example/JLInt/dyn/air/postBooking/myBookings")
				.putInterCommonParams(SharedPreferencesManager.getInterEnc(getActivity()))
				.build();
		return param;
	}
	/**
	 * [概要] 国際、国内を返す
	 */
	@Override
	protected DomInt getDomInt() {
		return DomInt.INTERNATIONAL;
	}

	@Override
	protected void preLoadPostUrl(boolean check) {
		// 暗号化情報取得
		mProgressLayout.setVisibility(android.view.View.VISIBLE);
		// mCheckOk must be set before start so the success path posts with the right outcome; a
		// failed login still fetches first, then loadPostUrl shows the login error.
		mCheckOk = check;
		mModel.start();
	}
	/**
	 * 国際用WebViewクライアント
	 */
	protected class InternationalConfirmReservationWebViewClient extends ConfirmReservationWebViewClient {
		// ページ表示処理
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (FlightNaviUtil.isUrlToReturnToModule(url)) {
				returnFlg = true;
				returnHomeDialog(R.string.e_012_msg_return_home_int);
			} else if (CommonUtil.contains(url, OPEN_DEFAULT_BROWSER_DOMAIN) && !CommonUtil.contains(url, OPEN_DEFAULT_BROWSER_EXCLUDING_PARTIAL_URLS)) {
				view.stopLoading();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK starts the browser as its own task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 戻るURLは無視する
			if (returnFlg) {
				return true;
			}
			// 部分一致するURLではﾌﾟﾛｸﾞﾚｽを表示しない
			if (url.contains(sCheckFlightSearchPartialMatchUrl[0])) {
				progress = false;
				mWebView.setVisibility(android.view.View.VISIBLE);
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private Observer observer = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			// The layout is hidden before the switch, whatever the result.
			mProgressLayout.setVisibility(android.view.View.GONE);
			// data must be an Integer: ENC_FAIL or ENC_SUCCESS; any other value only hides the
			// progress layout.
			switch ((Integer) data) {
				// 暗号化情報取得失敗
				case GetEncModel.ENC_FAIL:
					onGetEncFail();
					break;
				// 暗号化情報取得成功
				case GetEncModel.ENC_SUCCESS:
					onGetEncSuccess();
					break;
					default:
					break;
			}
		}
	};

	private void onGetEncSuccess() {
		loadPostUrl(mCheckOk);
	}

	private void onGetEncFail() {
		AlertDialogManager alertDialogManager = new AlertDialogManager(getActivity(), new AlertDialogManager.AlertDialogListener() {
			@Override
			public void onOkClick() {
				// Clicking the close button runs the same close path as a manual close.
				mCloseButton.performClick();
			}
		});
		// Not cancelable, so the user must press OK, and the menu then closes.
		alertDialogManager.setCanecelable(false);
		// With a connection the encryption failure message is shown, otherwise the network
		// message.
		alertDialogManager.errorDialog(
				R.string.dlg_title_confirm,
				FlightNaviUtil.isConnectedNetwork(getActivity()) ? R.string.e_024_msg_enc_failed : R.string.e_026_msg_network,
				android.R.drawable.ic_dialog_alert);
	}
}
