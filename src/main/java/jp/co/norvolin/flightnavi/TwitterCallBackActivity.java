/*
 * Runs the Twitter sign-in: it requests a token in the background, opens the authorization page in
 * a browser and, when the callback intent with a verifier reaches this instance, exchanges it for
 * an access token and saves it. The request token is kept between those two steps, and
 * canFinishOnResume decides whether coming back from the browser without a callback closes the
 * screen.
 */
package jp.co.norvolin.flightnavi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.fragment.twitter.GetTwitterAccessTokenAsyncTask;
import jp.co.norvolin.flightnavi.fragment.twitter.TwitterOAuthAsyncTask;
import jp.co.norvolin.flightnavi.util.TwitterUtil;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterCallBackActivity extends Activity {

	private RequestToken mRequestToken;
	/**
	 * True only while waiting on the browser; onResume then finishes, and onNewIntent, which runs
	 * before that onResume, clears it when the callback arrives.
	 */
	private boolean canFinishOnResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter);

		Intent intent = getIntent();

		// A new instance launched with a verifier in its data ends at once without starting
		// another sign-in.
		if (intent != null && intent.getData() != null) {
			String oauth = getIntent().getData().getQueryParameter("oauth_verifier");
			if (oauth != null) {
				finish();
				return;
			}
		}

		new TwitterOAuthAsyncTask(this, true, new TwitterOAuthAsyncTask.CallBack() {
			@Override
			public void onSuccess(RequestToken requestToken, String url) {
				mRequestToken = requestToken;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				// Set after startActivity, so the onResume that follows the return from the
				// browser closes this screen unless a callback cleared it first.
				canFinishOnResume = true;
			}

			@Override
			public void onFatal() {
				//認証サイトへ遷移に失敗
				canFinishOnResume = false;
				AlertDialogManager alertDialog = new AlertDialogManager(
						TwitterCallBackActivity.this, new AlertDialogManager.AlertDialogListener() {
					@Override
					public void onOkClick() {
						finish();
					}
				});
				alertDialog.errorDialog(R.string.dlg_title_confirm,
						R.string.c_021_msg_twitter_authpage_call_error, android.R.drawable.ic_dialog_alert);
			}

			@Override
			public void onCancel() {
				//キャンセルでの中止
				canFinishOnResume = false;
				finish();
			}
		}).execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		canFinishOnResume = false;
		String oauth = intent.getData().getQueryParameter("oauth_verifier");
		if (oauth == null) {
			finish();
			return;
		}
		// Needs mRequestToken from the earlier onSuccess; the exchange runs in the background and
		// each outcome ends the screen, a failure only after its dialog's OK.
		saveAccessToken(oauth);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (canFinishOnResume) {
			finish();
		}
	}

	/**
	 * AccessTokenの取得と保存
	 * @param oauth 認証サイトからの返答
	 */
	private void saveAccessToken(String oauth) {
		new GetTwitterAccessTokenAsyncTask(this, true, mRequestToken, new GetTwitterAccessTokenAsyncTask.CallBack() {
			@Override
			public void onSuccess(AccessToken accessToken) {
				TwitterUtil.saveAccessToken(getApplicationContext(), accessToken);
				canFinishOnResume = false;
				finish();
			}

			@Override
			public void onFatal() {
				canFinishOnResume = false;
				AlertDialogManager alertDialog = new AlertDialogManager(
						TwitterCallBackActivity.this, new AlertDialogManager.AlertDialogListener() {
					@Override
					public void onOkClick() {
						finish();
					}
				});
				alertDialog.errorDialog(R.string.dlg_title_confirm,
						R.string.c_022_msg_twitter_auth_error, android.R.drawable.ic_dialog_alert);
			}

			@Override
			public void onCancel() {
				canFinishOnResume = false;
				finish();
			}
		}).execute(oauth);
	}
}
