/*
 * Shows the reservation-check pages in a WebView inside the right-hand menu, with back, forward
 * and close buttons. Subclasses supply preLoadPostUrl and loadPostUrl. onCreateView finds the
 * views, then loadUrl sets up the WebView, drops session cookies and passes the login outcome to
 * preLoadPostUrl once any login attempt is done. The shared ConfirmReservationWebViewClient hides
 * the page behind a progress bar while it loads, syncs the navigation buttons when a page
 * finishes, and keeps links inside the WebView except mailto links. onDestroy tears the WebView
 * down and sets it to null, so nothing may touch mWebView after that.
 */
package jp.co.norvolin.flightnavi.fragment.chkreservation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jp.co.norvolin.flightnavi.EarthActivity;
import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.auth.JmbAuthDom;
import jp.co.norvolin.flightnavi.auth.JmbLoginAsyncCallback;
import jp.co.norvolin.flightnavi.auth.JmbLoginAsyncTask;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.fragment.RightMenuFragment;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.Logger;

/**
 * 便予約確認画面
 */
public abstract class ConfirmReservationFragment extends RightMenuFragment implements View.OnClickListener {
	/** 親ｱｸﾃｨﾋﾞﾃｨ */
	protected EarthActivity mEarthActivity;
	/** 遅延ﾊﾝﾄﾞﾗ */
	protected Handler handler = new Handler();
	/** 戻るﾎﾞﾀﾝ */
	protected ImageButton mGoBackButton;
	/** 進むﾎﾞﾀﾝ */
	protected ImageButton mGoForwardButton;
	/** WebView */
	protected WebView mWebView;
	/** Progressbar */
	protected ProgressBar mProgressBar;
	/**
	 * Lets returnHomeDialog show its dialog once per fragment instance; it is cleared after the
	 * first showing and nothing in this class sets it back to true.
	 */
	private boolean returnHomeFlg = true;
	/** ﾌﾟﾛｸﾞﾚｽ  */
	protected LinearLayout mProgressLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not an EarthActivity; later code
		// relies on mEarthActivity to close the menu or enter panic mode.
		mEarthActivity = (EarthActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.confirm_reservation, container, false);
		// rootView and mCloseButton are not declared in this class, so they come from the
		// superclass and must be set here before any close click.
		rootView = view.findViewById(R.id.confirm_reservation);
		mCloseButton = (ImageView) view.findViewById(R.id.confirm_rsv_close_button);
		mCloseButton.setOnClickListener(this);
		mWebView = (WebView) view.findViewById(R.id.confirm_reservation_web);
		mProgressBar = (ProgressBar) view.findViewById(R.id.crweb_progressbar);
		mGoBackButton = (ImageButton) view.findViewById(R.id.cr_go_back_button);
		// Both navigation buttons start disabled; onPageFinished enables them once there is
		// history to move through.
		mGoBackButton.setEnabled(false);
		mGoBackButton.setOnClickListener(this);
		mGoForwardButton = (ImageButton) view.findViewById(R.id.cr_go_forward_button);
		mGoForwardButton.setEnabled(false);
		mGoForwardButton.setOnClickListener(this);
		// mProgressLayout must be found before loadUrl runs, because without stored credentials
		// preLoadPostUrl is called at once, and the international subclass shows this layout
		// there.
		mProgressLayout = (LinearLayout)view.findViewById(R.id.layout_progress);
		//WebView設定
		loadUrl();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_rsv_close_button:
				mEarthActivity.closeRightMenuByModule();
				break;
			case R.id.cr_go_back_button:
				goBack();
				break;
			case R.id.cr_go_forward_button:
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
				// Back is enabled without asking the WebView, while forward is read again from the
				// history because the step may have reached its end.
				mGoBackButton.setEnabled(true);
				mGoForwardButton.setEnabled(mWebView.canGoForward());
				break;
			default:
				break;
		}
	}

	/**
	 * [機能]
	 * <p>
	 *  ｳｪﾌﾞﾋﾞｭｰを戻る遷移する
	 * </p>
	 */
	private void goBack() {
		// 戻る
		if (mWebView.canGoBack()) {
			// Each recursive call repeats the canGoBack check, so skipping about:blank entries
			// stops when the history runs out.
			mWebView.goBack();
			// 履歴に残ったどこにもつながってないURL("about:blank")対策 
			if (mWebView.getUrl().equals("about:blank")) {
				goBack();
			}
			// After a step back there is a page ahead, so forward is enabled.
			mGoForwardButton.setEnabled(true);
		}
		// This runs whether or not a step was taken, so back also turns off when there is no
		// history.
		mGoBackButton.setEnabled(mWebView.canGoBack());
	}

	/**
	 * [機能]
	 * <p>
	 * ﾓｼﾞｭｰﾙへ戻ることの確認ﾀﾞｲｱﾛｸﾞを表示
	 * </p>
	 */
	protected void returnHomeDialog(int message) {
		// Only the first call shows a dialog. Later calls, such as another page start on a return
		// URL, do nothing.
		if (returnHomeFlg) {
			AlertDialogManager dlgManager = new AlertDialogManager(getActivity(), new AlertDialogManager.AlertDialogListener() {
				@Override
				public void onOkClick() {
					// OK closes the right menu and returns to the module.
					mEarthActivity.closeRightMenuByModule();
				}
			});
			dlgManager.errorDialog(R.string.dlg_title_confirm, message, android.R.drawable.ic_dialog_alert);
			returnHomeFlg = false;
			return;
		}
	}

	/**
	 * WebViewを設定し、セッションCookieを削除してからJMBログイン後にURLを読み込む
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void loadUrl() {
		Logger.d();
		mWebView.setWebChromeClient(new WebChromeClient());
		// JavaScript is needed by the reservation pages; the wide viewport works with the viewport
		// meta tag that onPageFinished adds.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBlockNetworkImage(false);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// Session cookies are removed before any login, so each visit starts without the previous
		// session's cookies; persistent cookies stay.
		CookieSyncManager.createInstance(getActivity()).startSync();
		CookieManager.getInstance().removeSessionCookie();
		// With stored credentials, login runs first. Members with stored international info log in
		// as DOMESTIC, others as ALL, which fetches that info. Success passes true on, cancel
		// passes false, and panic mode loads nothing. Without credentials, loading goes on as if
		// login had succeeded.
		if (JmbAuthDom.checkAuthInfo(getActivity())) {
			new JmbLoginAsyncTask(getActivity(), false, SharedPreferencesManager.hasMemberInfoInt(getActivity()) ? DomInt.DOMESTIC : DomInt.ALL, new JmbLoginAsyncCallback() {
				@Override
				public void onExecute() {
					preLoadPostUrl(true);
				}
				@Override
				public void onGoPanicMode() {
					mEarthActivity.goPanicMode();
				}
				@Override
				public void onCancelled() {
					preLoadPostUrl(false);
				}
			}).execute(SharedPreferencesManager.getMemberNo(getActivity()), SharedPreferencesManager.getPassword(getActivity()));
		} else {
			preLoadPostUrl(true);
		}
	}

	/**
	 * JMBログイン後、URLをPOSTする
	 * @param check ログインに成功した場合true
	 */
	protected abstract void loadPostUrl(boolean check);
	/**
	 * URLをPOSTする前処理
	 * @param checkOk ログインに成功した場合true
	 */
	protected abstract void preLoadPostUrl(boolean checkOk);
	/**
	 * [概要] 国際、国内を返す
	 */
	protected abstract DomInt getDomInt();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown order: stop loading and clear data, drop both clients so no callback reaches
		// this fragment, detach from the parent, then destroy. mWebView is set to null last.
		mWebView.stopLoading();
		mWebView.clearCache(true);
		mWebView.clearFormData();
		mWebView.clearHistory();
		mWebView.setWebChromeClient(null);
		mWebView.setWebViewClient(null);
		unregisterForContextMenu(mWebView);
		// The parent may already be null if the view hierarchy was detached, hence the check.
		final ViewGroup viewGroup = (ViewGroup) mWebView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(mWebView);
		}
		mWebView.removeAllViews();
		mWebView.destroy();
		mWebView = null;
	}

	/**
	 * 共通WebViewクライアント
	 */
	protected class ConfirmReservationWebViewClient extends WebViewClient {
		/** ﾌﾟﾛｸﾞﾚｽ表示ﾌﾗｸﾞ */
		protected boolean progress = true;
		/** 画面遷移ﾌﾗｸﾞ */
		protected boolean returnFlg = false;

		// ページ表示処理
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// progress is a one-shot flag: a subclass sets it false to skip the overlay for one
			// load, and it is reset to true here and in onPageFinished.
			if (progress) {
				mProgressBar.setVisibility(View.VISIBLE);
				// The WebView stays hidden while loading and is shown again in onPageFinished.
				mWebView.setVisibility(View.INVISIBLE);
			}
			else {
				// 今回はﾌﾟﾛｸﾞﾚｽを表示しない
				progress = true;
				mProgressBar.setVisibility(View.GONE);
			}
		}

		// ページ表示完了
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Once a return-to-module URL has been seen, finished pages no longer touch history,
			// buttons or visibility, so a WebView hidden by onPageStarted stays hidden behind the
			// dialog.
			if (returnFlg) {
				return;
			}
			// If the bookings page appears anywhere in the history, the history is cleared, so
			// back cannot reach pages loaded before it; the loop stops at the first match.
			WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
			for (int i = 0; i < webBackForwardList.getSize(); i++) {
				WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(i);
				if (webHistoryItem.getUrl().equals("https://book-i.airline.example/JLInt/dyn/air/postBooking/myBookings")) {
					mWebView.clearHistory();
					break;
				}
			}
			progress = true;
			mProgressBar.setVisibility(View.GONE);
			// meta要素にviewportを設定しているかどうかで処理を判断する
			String javascript = "javascript:(function(){var meta=document.getElementsByTagName('meta');var isMeta=false;if(meta){for(var i=0;i<meta.length;i++){if(meta[i].name=='viewport'){isMeta=true;break;}}}if(!isMeta){var meta=document.createElement('meta');meta.name='viewport';meta.content='width=device-width';document.body.appendChild(meta);}})();";
			// Loading a javascript: URL runs the script in the current page; it adds a
			// width=device-width viewport meta tag only when the page has none.
			view.loadUrl(javascript);
			// The buttons are synced after the history clear above, so back turns off when the
			// history was cleared.
			mGoBackButton.setEnabled(mWebView.canGoBack());
			mGoForwardButton.setEnabled(mWebView.canGoForward());

			mWebView.setVisibility(View.VISIBLE);
		}

		// URLリンク条件処理
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// mailto links go to a mail app through ACTION_SENDTO and the page is reloaded. Any
			// other URL loads in this WebView. Returning true stops the WebView's own handling, so
			// a URL is not loaded twice.
			if (url.startsWith("mailto:")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
				mWebView.reload();
			}
			else {
				mWebView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			Logger.d();
			// Credentials stored for this host and realm are tried first. Otherwise NetworkUtil
			// supplies them, and they are stored so the next challenge takes the first branch; a
			// host it knows none for is cancelled.
			String[] userPass = view.getHttpAuthUsernamePassword(host, realm);

			// Both a user name and a password are required; an array of any other length falls
			// through to NetworkUtil.
			if (userPass != null && userPass.length == 2) {
				handler.proceed(userPass[0], userPass[1]);
			} else {
				String[] authInfo = NetworkUtil.needAuthentication(host);
				if (authInfo != null) {
					// Argument order is host, realm, user name, password, taken from indexes 0, 4,
					// 2 and 3 of authInfo.
					view.setHttpAuthUsernamePassword(authInfo[0], authInfo[4], authInfo[2], authInfo[3]);
					handler.proceed(authInfo[2], authInfo[3]);
				} else {
					handler.cancel();
				}
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Defers to the default WebViewClient handling, which cancels the load on a
			// certificate error.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Load errors are only logged; no dialog is shown and nothing is retried.
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.d("errorCode : " + errorCode);
			Logger.d("description : " + description);
			Logger.d("failingUrl : " + failingUrl);
		}
	}
}
