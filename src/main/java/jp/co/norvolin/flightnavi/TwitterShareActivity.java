/*
 * Hosts the tweet dialog over a dimmed screen: it hands the launching intent's extras and the
 * application's shared bitmap to TwitterShareDialogFragment and, when the dialog completes, posts
 * the status on a background task. The result is reported in a dialog whose OK finishes the
 * screen; an authorization failure also clears the saved tokens and returns an unauthorized
 * result. The progress bar and dimmed background show only while the dialog is being prepared or
 * the tweet is posting.
 */
package jp.co.norvolin.flightnavi;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.fragment.twitter.TwitterShareDialogFragment;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.norvolin.flightnavi.util.TwitterUtil;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Twitter連携画面(Activity)
 */
public class TwitterShareActivity extends Activity {
	/**
	 * Created once in onCreate and used from the posting task's background thread.
	 */
	private Twitter mTwitter;

	/**
	 * Holds the bitmap handed over by the launching screen; released in onDestroy only when
	 * finishing.
	 */
	private FlightNaviApplication app;

	private FrameLayout rootLayout;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_twitter);
		rootLayout = (FrameLayout)findViewById(R.id.twitter_activity);
		rootLayout.setBackgroundResource(R.color.dialog_background);
		progressBar = (ProgressBar)findViewById(R.id.twitter_progressbar);
        progressBar.setVisibility(View.VISIBLE);
		//APPのインスタンスを取得
		app = (FlightNaviApplication) getApplication();

		//インスタンス生成を発行
		mTwitter = TwitterUtil.getTwitterInstance(this);

		//TweetDialog生成
		// A dialog restored with the screen (e.g. after a rotation) has lost its bitmap and
		// listener, so a new one takes its place.
		Fragment restored = getFragmentManager().findFragmentByTag(TwitterShareDialogFragment.TAG);
		if (restored != null) {
			// commitNow removes the stale dialog right away, before the new one is added under the
			// same tag.
			getFragmentManager().beginTransaction().remove(restored).commitNow();
		}
		showTwitterShare();

	}

	/**
	 * Twitterに共有情報を渡しダイアログを生成
	 */
	private void showTwitterShare() {
		TwitterShareDialogFragment twitterShareDialogFragment =
				TwitterShareDialogFragment.newInstance(this, getIntent().getExtras(), app.getBitmap(),
				new TwitterShareDialogFragment.OnCompleteListener() {
					@Override
					public void onComplete(StatusUpdate status) {
						//ツイートを発行
						tweet(status);
					}
					@Override
					public void onFinish() {
	                    progressBar.setVisibility(View.INVISIBLE);
						finish();
					}
				});
		twitterShareDialogFragment.show(getFragmentManager(), TwitterShareDialogFragment.TAG);
		// Once the dialog is shown the host turns transparent and hides the spinner; tweet brings
		// both back while posting.
		rootLayout.setBackgroundResource(android.R.color.transparent);
        progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * ツイートを発行
	 * @param status 共有する情報のまとまった内容
	 */
	private void tweet(StatusUpdate status) {
		new AsyncTask<StatusUpdate, Void, Integer>() {
			//投稿結果を表すときの約束
			// RESULT_NONE stays apart from -1, the code of a failure without a service error code
			// (e.g. a network error), which shows the share error.
			static final int RESULT_NONE = 0;
			static final int RESULT_OK = 1;

		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
                rootLayout.setBackgroundResource(R.color.dialog_background);
                progressBar.setVisibility(View.VISIBLE);
		    }

			@Override
			protected Integer doInBackground(StatusUpdate... statuses) {
				// Overwritten on both paths: RESULT_OK on success, or the exception's error code.
				Integer tweetResult = RESULT_NONE;
				try {
					mTwitter.updateStatus(statuses[0]);
					tweetResult = RESULT_OK;
				} catch (TwitterException e) {
					Logger.d(e);
					tweetResult = e.getErrorCode();
				}
				return tweetResult;
			}

			@Override
			protected void onPostExecute(final Integer tweetResult) {
                progressBar.setVisibility(View.INVISIBLE);
				final AlertDialogManager alertDialog = new AlertDialogManager(
						TwitterShareActivity.this, new AlertDialogManager.AlertDialogListener() {
					@Override
					public void onOkClick() {
						finish();
					}
				});
				// A screen already finishing shows nothing here, and its result and saved tokens
				// are left as they are.
				if (isFinishing()) {
					return;
				}
				// Example: an error code equal to TwitterUtil.ERROR_NON_AUTH, or 0, clears the
				// tokens and sets the unauthorized result; any other code only shows the share
				// error and keeps the tokens.
				switch (tweetResult) {
				case RESULT_OK:
					//ツイートに成功し投稿された
					alertDialog.errorDialog(R.string.dlg_title_confirm,
							R.string.msg_twitter_share_commit, android.R.drawable.ic_dialog_alert);
					break;
				case RESULT_NONE:
				case TwitterUtil.ERROR_NON_AUTH:
					alertDialog.errorDialog(R.string.dlg_title_confirm,
							R.string.m_030_msg_twitter_no_auth, android.R.drawable.ic_dialog_alert);
					//認証エラー時はacsess_token,acsess_token_secretを削除
					TwitterUtil.clearAccessToken(TwitterShareActivity.this);
					//認証取り消しを呼び出し元へ返す
					setResult(BaseMenuActivity.RESULT_TWITTER_SHARE_UNAUTH);
					break;
				default:
					alertDialog.errorDialog(R.string.dlg_title_confirm,
							R.string.m_029_msg_twitter_share_error, android.R.drawable.ic_dialog_alert);
					break;
				}
			}
		}.execute(status);
	}

	@Override
	public void onDestroy() {
		// The shared bitmap is released when this screen finishes, whatever the tweet outcome. A
		// screen destroyed to be recreated keeps it for its new dialog.
		super.onDestroy();
		// ビットマップを解放
		if (isFinishing()) {
			app.clearBitmap();
		}
	}

}
