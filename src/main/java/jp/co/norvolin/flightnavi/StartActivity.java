/*
 * Shows a looping fade-in slideshow of startup images while a background task checks the app
 * version, verifies master tables, detects panic mode and network state, sends a launch tag and
 * refreshes master data. The task's result string picks the next step in onPostExecute:
 * EarthActivity with agreement and offline flags, the panic-mode screen, or a blocking dialog when
 * the local database was never created. onPause cancels the task and drops the bitmaps, and the
 * static pause flag makes a later resume finish this screen, so coming back to it closes it.
 */
package jp.co.norvolin.flightnavi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.norvolin.flightnavi.campaign.CampaignUtil;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.SimpleDialogFragment;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.masterdata.MasterDataApi;
import jp.co.norvolin.flightnavi.util.CommonUtil;
import jp.co.norvolin.flightnavi.util.FileUtil;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.norvolin.util.CountingTagUtil;

import org.apache.commons.lang3.StringUtils;

public class StartActivity extends BaseActivity {
	/**
	 * One slot per startup image, filled on the first focus gain; until then the slots are null,
	 * which clearAnim and onPause skip.
	 */
	private ImageView[] startAnimationImage = new ImageView[MasterDataApi.STARTUP_IMAGE_MAX_SIZE];
	/**
	 * Static, so it outlives this instance: set by the first pause, read by onResume to finish
	 * instead of showing the splash again, and cleared in onCreate.
	 */
	private static boolean isPause = false;
	//スタートアップのアニメーションを実行してよいかのフラグ、true：OK
	private boolean isAnimation = true;
	/**
	 * Set in onCreate and read from the startup task's background thread and its result callback.
	 */
	private Context mContext;

	/**
	 * Kept so onPause can cancel the running startup work.
	 */
	private StartupTask startupTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setIcon(R.drawable.clear);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_c_144);
		CommonUtil.checkVersion(this);
		// An earlier paused instance may have left the flag true; clearing it keeps this new
		// instance's onResume from finishing it at once.
		if (isPause) {
			isPause = false;
		}

		setContentView(R.layout.activity_start);
		mContext = this;

		//キャンペーンダイアログ表示フラグを初期化
		SharedPreferencesManager.setPreference(this, CampaignUtil.KEY_SHOW_CAMPAIGN_DIALOG_FLAG, true);
		// Both show-dialog settings are reset on every launch, unlike the confirmed flag below,
		// which survives until the campaign id changes.
		SharedPreferencesManager.setPreference(this, CampaignUtil.KEY_SHOW_CAMPAIGN_DATE,
				"");

		// _campaign_id変更があれば確認済みフラグをリセット
		if (!SharedPreferencesManager.getPreference(this, CampaignUtil.KEY_CAMPAIGN_ID, "").equals(
				CampaignUtil.CAMPAIGN_ID)) {
			// Runs only when the stored id differs from CampaignUtil.CAMPAIGN_ID; storing the new
			// id means the next launch with the same id skips this block.
			SharedPreferencesManager.setPreference(this, CampaignUtil.KEY_CONFIRM_CAMPAIGN_FLAG,
					false);
			SharedPreferencesManager.setPreference(this, CampaignUtil.KEY_CAMPAIGN_ID,
					CampaignUtil.CAMPAIGN_ID);
		}

		// Started here rather than on focus so the background work overlaps the slideshow; the
		// result arrives through StartupTask.onPostExecute.
		startupTask = new StartupTask(this);
		startupTask.execute();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on the first focus gain only: the fade chain started then keeps looping, so a
		// regain (e.g. after the notification shade) starts no second chain.
		if (hasFocus && startAnimationImage[0] == null) {
			startAnimationImage[0] = (ImageView) findViewById(R.id.imageView1);
			startAnimationImage[1] = (ImageView) findViewById(R.id.imageView2);
			startAnimationImage[2] = (ImageView) findViewById(R.id.imageView3);
			startAnimationImage[3] = (ImageView) findViewById(R.id.imageView4);
			startAnimationImage[4] = (ImageView) findViewById(R.id.imageView5);
			startAnimationImage[5] = (ImageView) findViewById(R.id.imageView6);
			startAnimationImage[6] = (ImageView) findViewById(R.id.imageView7);
			startAnimationImage[7] = (ImageView) findViewById(R.id.imageView8);

			// Image files are numbered from 1: slot 0 reads the startup image name plus
			// FlightNaviUtil.filZero(1, 2) and ".jpg". When no bitmap comes back, the slot keeps
			// the image the layout gave it.
			int loop = 1;
			for (ImageView imageView : startAnimationImage) {
				Bitmap bitmap = FileUtil.readBitmapFile(this, MasterDataApi.DIR_STARTUP_IMAGE, MasterDataApi.STARTUP_IMAGE_NAME
						+ FlightNaviUtil.filZero(loop, 2) + ".jpg");
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				loop++;
			}
			// Starts the chain at the first image; each fade-in's listener starts the next.
			makeFadeinAnim(0);
		}
	}

	@Override
	protected void onRestart() {
		// Cleared before super.onRestart, so the base class's restart step already sees it off.
		allowRestartCheck = false;
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the first pause after onCreate does this work.
		if (!isPause) {

			if (startupTask != null) {
				// A cancelled AsyncTask gets no onPostExecute, so no next screen opens after the
				// user has left.
				startupTask.cancel(true);
			}

			isPause = true;
			for (ImageView imageView : startAnimationImage) {
				if (imageView != null) {
					imageView.setImageBitmap(null);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isPause) {
			// Reached when this instance comes back to the front after a pause, for example
			// returning from EarthActivity, which is started without finishing this screen.
			finish();
		}
	}

	/**
	 * Stops each loaded view's animation and hides the view; callers turn isAnimation off first so
	 * no listener restarts the chain.
	 */
	private void clearAnim() {
		if (startAnimationImage != null) {
			for (ImageView imageView : startAnimationImage) {
				if (imageView != null) {
					imageView.clearAnimation();
					imageView.setVisibility(View.GONE);
				}
			}
		}

	}

	// フェードインアニメ開始
	private void makeFadeinAnim(int i) {
		// Checked at every step of the chain, so turning isAnimation off stops the loop at the
		// next fade-in or fade-out.
		if (!isAnimation) {
			return;
		}
		final ImageView imageView = startAnimationImage[i];
		imageView.clearAnimation();
		imageView.setVisibility(View.VISIBLE);
		Animation anime = AnimationUtils.loadAnimation(this, R.anim.startup_fadein);
		anime.setAnimationListener(new FadeInAnimationListener(i));
		// setAnimation attaches the animation to run when the view next draws; its listener then
		// calls this method for the next index.
		imageView.setAnimation(anime);
	}

	private void makeFadeoutAnim() {
		if (!isAnimation) {
			return;
		}
		// All images fade out together, and the end of the last one's fade restarts the slideshow
		// from image 0.
		int size = startAnimationImage.length;
		for (int i = 0; i < size; i++) {
			View view = startAnimationImage[i];
			view.clearAnimation();

			Animation anime = AnimationUtils.loadAnimation(this, R.anim.startup_fadeout);
			if (i == size - 1) {
				//最後の画像にのみfadeOutanimationListenerをセット
				anime.setAnimationListener(new FadeOutAnimationListener());
			}
			view.setAnimation(anime);
		}
	}

	private class FadeOutAnimationListener implements Animation.AnimationListener {
		public FadeOutAnimationListener() {
		}

		@Override
		public void onAnimationEnd(Animation anime) {
			makeFadeinAnim(0);
		}

		@Override
		public void onAnimationRepeat(Animation anime) {
		}

		@Override
		public void onAnimationStart(Animation anime) {
		}
	}

	private class FadeInAnimationListener implements Animation.AnimationListener {
		int num = 0;

		public FadeInAnimationListener(int i) {
			num = i;
		}

		@Override
		public void onAnimationEnd(Animation anime) {
			// Example with eight slots: ends at indices 0 to 6 start the next image; the end at
			// index 7 starts the fade-out of all of them.
			if (num < startAnimationImage.length - 1) {
				makeFadeinAnim(num + 1);
			} else {
				makeFadeoutAnim();
			}
		}

		@Override
		public void onAnimationRepeat(Animation anime) {
		}

		@Override
		public void onAnimationStart(Animation anime) {

		}
	}

	/**
	 * Finishes the splash on the dialog button; this is the exit from the non-cancellable
	 * database-failure dialog shown by the startup task.
	 */
	@Override
	public void onSimpleButtonClick() {
		super.onSimpleButtonClick();
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 起動中はキー押下を無視する
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
		return true;
		}
	return super.dispatchKeyEvent(event);
	}

	/**
	 * アプリのバージョンチェックをします。
	 */
	private void checkAppVersion() {
		// Runs first on the startup task's background thread. If the package info can't be read,
		// it returns without storing anything, so the same checks run again next launch.
		int currentVer;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			currentVer = pi.versionCode;
		} catch (Exception e) {
			Logger.d(e);
			return;
		}
		// Example: stored 8, running 12 runs the old-data resets below, then the cleanup and save;
		// stored 10, running 12 runs only the cleanup and save.
		int prevVer = SharedPreferencesManager.getLastAppVersionCode(this);

		// 同じバージョンの時は何もしない
		if (currentVer == prevVer) {
			return;
		}

		// アップデートの時のみ実行される処理を記述する
		if (prevVer < 10) {
			//エコ切り替え前でなければメンバ情報削除
			if (!SharedPreferencesManager.isBeforeEcoLocalEcoSwitched()) {
				SharedPreferencesManager.removeMemberInfoInt(this);
			}
			//国内線空港マスタ最終取得日の削除
			SharedPreferencesManager.setLastModifiedMasterList(this, FlightNaviConst.KEY_LAST_MODIFIED_AIRPORT_LIST_DOM, "");
			//国際線空港マスタ最終取得日の削除
			SharedPreferencesManager.setLastModifiedMasterList(this, FlightNaviConst.KEY_LAST_MODIFIED_AIRPORT_LIST_INT, "");
			//国際線運賃資格マスタ最終取得日の削除
			SharedPreferencesManager.setLastModifiedMasterList(this, FlightNaviConst.KEY_LAST_MODIFIED_FARE_KIND_INT, "");
			// 最終起動日の削除
			SharedPreferencesManager.setLastStartDate(this, "0");
		}
		// SharedPreferences の無用となるキーを削除する
		SharedPreferencesManager.cleanDisusedKeys();
		// 最終アプリ起動バージョンの設定
		SharedPreferencesManager.setLastAppVersionCode(this, currentVer);

	}

	/**
	 * Runs the startup checks off the main thread and returns one of the base class's result
	 * strings, or null when cancelled part way.
	 */
	private class StartupTask extends AsyncTask<Void, Void, String> {

		private StartActivity mActivity;

		public StartupTask(StartActivity act) {
			super();
			mActivity = act;
		}

		@Override
		protected String doInBackground(Void... params) {
			checkAppVersion();

			MasterDataApi masterDataApi = new MasterDataApi();
			masterDataApi.checkTableData(mContext);

			// Cancellation is polled between the slow steps so a paused splash stops early; the
			// null result goes unused.
			if (isCancelled()) {
				return null;
			}

			// Read once and reused by the panic check and the offline check below.
			boolean isNetworkAvailable = FlightNaviUtil.isConnectedNetwork(mContext);

			//パニックモード判定
			if ((SharedPreferencesManager.isPanicMode(mContext)
					|| (isTodayFirstStarting() && isNetworkAvailable))
					&& NetworkUtil.isPanicMode(mContext)) {
				// NetworkUtil.isPanicMode is asked only when panic mode was saved before, or on
				// the day's first start with a network, and its answer must also be true for this
				// result.
				return RESULT_PANIC_MODE;
			}

			if (isCancelled()) {
				return null;
			}

			if (!isNetworkAvailable) {
				// Offline starts skip the launch tag and the master update and still open
				// EarthActivity, flagged as offline.
				return RESULT_NETWORK_UNCONNECT;
			}

			if (isCancelled()) {
				return null;
			}
			// Sent on every online start; the returned string is only logged.
			String runRtTag = CountingTagUtil.sendRtTag(StartActivity.this,
					SharedPreferencesManager.getMemberNo(StartActivity.this), "flightnavi",
					CommonUtil.getAppVersion(StartActivity.this),
					"load", false, true);
			Logger.d(runRtTag);		//タグ送信
			//マスタの更新
			if (isTodayFirstStarting()) {
				// The last-confirm time moves only when the master update reports success.
				if (masterDataApi.updateMasterData(mContext)) {
					FlightNaviUtil.updateLastConfirmDatetime(mContext);
				}
			}

			return RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The activity may already be finishing, for example after a pause closed it; then no
			// next screen is started.
			if (mActivity == null || mActivity.isFinishing()) {
				return;
			}
		//DB作成済みか判定
		if(SharedPreferencesManager.getPreference(mContext, FlightNaviConst.KEY_IS_DB_CREATED , false)){
				//規約にするかどうかの判定
				boolean showAgree = !SharedPreferencesManager.isAgree(getApplicationContext());
			if (StringUtils.equals(result, RESULT_SUCCESS)) {
					// isAnimation off halts the chain and clearAnim hides the views before the
					// next screen appears.
					isAnimation = false;
					mActivity.clearAnim();
					Intent intent = new Intent(mContext, EarthActivity.class);
					intent.putExtra(KEY_IS_AGREE, showAgree);
					// This screen is not finished here; its onPause and the onResume on return
					// close it.
					mActivity.startActivity(intent);
					//アニメーション解除
					mActivity.overridePendingTransition(0, 0);
				} else if (StringUtils.equals(result, RESULT_PANIC_MODE)) {
					//パニックモード
					goPanicMode();
				} else if (StringUtils.equals(result, RESULT_NETWORK_UNCONNECT)) {
					isAnimation = false;
					mActivity.clearAnim();
					Intent intent = new Intent(mContext, EarthActivity.class);
					intent.putExtra(KEY_NETWORK_UNCONNECT, true);
					intent.putExtra(KEY_IS_AGREE, showAgree);
					mActivity.startActivity(intent);
					//アニメーション解除
					mActivity.overridePendingTransition(0, 0);
				}
			} else {
				// With no created database no flow continues: the slideshow stops and the dialog
				// can't be dismissed by back or an outside touch.
				isAnimation = false;
				mActivity.clearAnim();
		    	SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(R.string.h_002_msg_db_create_failed);
		    	dialog.setCancelable(false);
		    	dialog.show(getSupportFragmentManager());
			}
		}
	}

}
