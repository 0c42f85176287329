/*
 * Shows an international booking page in a WebView by POSTing member or guest parameters, built
 * from stored preferences, to a fixed dispatcher URL. The parent fragment supplies an isEnc flag
 * to loadPostUrl: false shows an error dialog that closes the fragment, and true sends the POST.
 * The nested WebViewClient then watches navigation. It closes the fragment on a return-to-module
 * URL, hands listed external domains to the system browser, and updates the back button and
 * visibility once each page finishes.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.CommonUtil;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.norvolin.flightnavi.util.ParamsBuilder;

import org.apache.http.util.EncodingUtils;

public class InternationalFlightEtcTripWebFragment extends FlightSearchSpWebFragment {
	/**
	 * Bundle key under which newInstance stores the page URL that onCreate reads back.
	 */
	private static final String KEY_URL = "key_url";
	public static final String TAG = InternationalFlightEtcTripWebFragment.class.toString();

	/** 「別ウィンドウ表示」に切り替わるURLが送信された場合にOSデフォルトブラウザを呼び出すドメインを指定します。 */
	private static final String[] OPEN_DEFAULT_BROWSER_DOMAIN = {//
	"www.airline.example",//
			"www.pubanzen.mofa.go.jp",//
			"www.airtours.example"//
	};
	/** OSデフォルトブラウザを呼び出すドメインで慣用的に含まれるURLです。呼び出しを行わないドメイン部分を指定します。 */
	private static final String[] OPEN_DEFAULT_BROWSER_EXCLUDING_PARTIAL_URLS = {//
	"www.airline.example/cgi-bin/app/facade/index.cgi"//
	};

	/** 受け取るURL */
	private String mUrl;

	/**
	 * The URL is passed through the arguments Bundle so that it survives re-creation of the
	 * fragment.
	 */
	static public InternationalFlightEtcTripWebFragment newInstance(String url) {
		InternationalFlightEtcTripWebFragment f = new InternationalFlightEtcTripWebFragment();

		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		f.setArguments(args);

		return f;
	}

	/*
	 * ============================================== Fragment
	 * ==============================================
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is non-null only when the fragment was built through newInstance.
		mUrl = getArguments().getString(KEY_URL);
		mDomInt = DomInt.INTERNATIONAL;
	}

	/* ============================================== WebView ============================================== */
	@Override
	protected void loadPostUrl(boolean isEnc) {
		// With no ENC the page is not loaded, and pressing OK on the dialog removes the fragment.
		if (!isEnc) {
			(new AlertDialogManager(getActivity(), new AlertDialogManager.AlertDialogListener() {
				@Override
				public void onOkClick() {
					removeFragment();
				}
			})).errorDialog(R.string.dlg_title_confirm, R.string.e_008_msg_flight_search_dom_login_error, android.R.drawable.ic_dialog_alert);
			return;
		}

		String url = "https://sp5971.airline.example/JmbSp/JR/Dispatcher_ja.do";
		// Basic認証が必要な場合
		String[] auth = NetworkUtil.needAuthentication(url);
		// Following the WebView API, auth[0] serves as host, auth[4] as realm, and auth[2] and
		// auth[3] as user name and password.
		if (auth != null) {
			// Basic認証必要な場合は、BasicAuthを設定
			mWebView.setHttpAuthUsernamePassword(auth[0], auth[4], auth[2], auth[3]);
		}
		// POSTするパラメータをbuild
		String params = getEtcTripParam();
		byte[] postData = EncodingUtils.getBytes(params, "BASE64");
		Logger.d("POST要求");
		Logger.d("url=" + url);
		mWebView.postUrl(url, postData);

		WebSettings settings = mWebView.getSettings();
		// LOAD_CACHE_ELSE_NETWORK uses cached content even when it has expired, and goes to the
		// network only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Webviewへのクライアント設定
		mWebView.setWebViewClient(new InternationalFlightSearchSpWebViewClient());
	}

	/**
	 * etcTrip用POSTするパラメータを構築します。
	 */
	private String getEtcTripParam() {
		// mUrl is sent as the back URL, so the remote site can send the user back to the page this
		// fragment was opened with.
		FragmentActivity activity = getActivity();
		ParamsBuilder pb = new ParamsBuilder();
		// 会員or非会員用のパラメータを取得
		if (SharedPreferencesManager.hasMemberInfo(activity)) {
			pb.put("memberBackUrl", mUrl);
			pb.put("memberPattern", "6,13");
			pb.put("strMemNo", SharedPreferencesManager.getMemberNo(activity));
			pb.put("strCryptMemNo", SharedPreferencesManager.getIntValue(activity));
			pb.put("strCryptKey", SharedPreferencesManager.getIntValue2(activity));
		} else {
			pb.put("guestBackUrl", mUrl);
			pb.put("guestPattern", "6");
		}

		return pb.build();
	}

	/*
	 * ============================================== WebViewのクライアント設定
	 * ==============================================
	 */
	protected class InternationalFlightSearchSpWebViewClient extends FlightSearchSpWebViewClient {

		/**
		 * ページロード開始時に呼ばれます。<br>
		 * URLに応じて特定の挙動をとるために実装しています。
		 * @param view ロードを開始するWebView
		 * @param url ロードしようとしているURL
		 * @param favicon URL内のドキュメントに関連付けられたファビコン
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.d(url);

			// モジュールに戻るためのURLが飛ばされたらフラグメントを閉じる
			if (FlightNaviUtil.isUrlToReturnToModule(url)) {
				// Loading stops before the fragment is removed, so the return URL is never shown.
				view.stopLoading();
				removeFragment();
				return;
			}

			// 別ウィンドウ表示に切り替わるURLが送信された場合、WebView側で処理せずOSのデフォルトブラウザを呼び出す
			if (CommonUtil.contains(url, OPEN_DEFAULT_BROWSER_DOMAIN) //
					&& !CommonUtil.contains(url, OPEN_DEFAULT_BROWSER_EXCLUDING_PARTIAL_URLS)) {
				view.stopLoading();

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// FLAG_ACTIVITY_NEW_TASK starts the browser as a separate task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.d(url);
			// 戻るボタン状態更新（戻るがあったらtrue、なかったらfalse）
			mGoBackButton.setEnabled(mWebView.canGoBack());
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// モジュールに戻るためのURLが飛ばされたらフラグメントを閉じる
			if (FlightNaviUtil.isUrlToReturnToModule(url)) {
				removeFragment();
				// Returning true cancels the WebView's own load of the return URL.
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
