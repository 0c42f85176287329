/*
 * Fetches an encrypted ENC string over HTTPS, caches it in SharedPreferences with a timestamp, and
 * tells Observers whether a usable ENC is available. start() checks the busy flag and then the
 * expiry window: once the window has passed it clears the stored ENC and runs GetEncTask, whose
 * result reaches callback(); inside the window it runs SleepTask, which reaches workerCallback()
 * and reports from the stored ENC. Observers therefore always hear the outcome later on the main
 * thread, never inside start(), and the argument is ENC_SUCCESS or ENC_FAIL. The stored timestamp
 * sets the window: 25 minutes after a success, 5 minutes after a failure.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Observable;

import jp.co.norvolin.flightnavi.FlightNaviApplication;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;

/**
 * Observers receive the result through Observable, so each notification must be preceded by
 * setChanged().
 */
public class GetEncModel extends Observable {
	/**
	 * ENC取得処理にてenc値が存在しなかった場合にnotifyObserversメソッドの引数に渡す定数です。<br>
	 * {@link Observer}クラスのupdateメソッドのdataに指定された値が渡されます。
	 */
	public static final int ENC_FAIL = 0;
	/**
	 * ENC取得処理にてenc値がnullでない場合にnotifyObserversメソッドの引数に渡す定数です。<br>
	 * {@link Observer}クラスのupdateメソッドのdataに指定された値が渡されます。
	 */
	public static final int ENC_SUCCESS = 1;

	/**
	 * バックグラウンドメソッド側の有効期限<br>
	 * 25分
	 */
	private static final long INTER_ENC_EXPIRY_TIME_PERIOD_SUCCEEDED = 25 * 60 * 1000;

	/**
	 * ENCが取得できなかった場合のバックグラウンドメソッド側の有効期限<br>
	 * 5分
	 */
	private static final long INTER_ENC_EXPIRY_TIME_PERIOD_FAILED = 5 * 60 * 1000;

	/**
	 * The single instance is created lazily by getInstance() and shared by every caller.
	 */
	public static GetEncModel sModel;

	/**
	 * ENC取得処理中か否かを判断するフラグです。<br>
	 * ENCを連続で取得しないようにこのフラグで制御します。
	 */
	private boolean isBusy;
	/**
	 * Holds the running fetch task, which is reassigned on each new fetch.
	 */
	@SuppressWarnings("unused")
	private GetEncTask mTask;
	/**
	 * Taken from the application context, so the model does not hold on to any screen.
	 */
	private Context mContext;

	public static GetEncModel getInstance() {
		if (sModel == null) {
			sModel = new GetEncModel();
		}
		return sModel;
	}

	private GetEncModel() {
		mContext = FlightNaviApplication.getContext();
	}

	/**
	 * ENC取得開始
	 */
	public void start() {
		// While a fetch is running a second call returns without notifying anyone, and its
		// observers get the result of the running fetch.
		if (isBusy) {
			return;
		}

		// Returns true when no timestamp is stored, when the timestamp is in the future, or when
		// the window has passed.
		if (validExpirationDate()) {
			Logger.d("有効期限が切れているのでENCを取得します");
			// 残っているENCデータを削除
			SharedPreferencesManager.removeInterEncData(mContext);
			// ENCを取得する
			setBusy(true);
			// The busy flag is set before the task starts and cleared only in its onPostExecute,
			// so overlapping calls cannot start two requests.
			mTask = new GetEncTask();
			mTask.execute();
		} else {
			Logger.d("有効期限内なのでENCを取得しません");
			// ENC取得失敗にしない
			// 有効期限を更新しない
			// 保存済みのENCを削除しない
			new SleepTask().execute(SharedPreferencesManager.getInterEnc(mContext));
		}
	}

	/**
	 * Reports the cached state asynchronously: a non-empty stored ENC finishes at once, while an
	 * empty or missing one waits one second first.
	 */
	private class SleepTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
				return null;
			}
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			workerCallback();
		}
	}

	/**
	 * Runs the HTTP GET off the main thread and returns the parsed DTO, or null on a non-200
	 * status, an I/O error or unparsable JSON.
	 */
	private class GetEncTask extends AsyncTask<Void, Void, DTO> {

		@Override
		protected DTO doInBackground(Void... params) {
			InputStream is = null;
			HttpURLConnection conn = null;
			DTO data = null;
			try {
				conn = getConnection();
				int responseCode = conn.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					Logger.d("Http connection failed. ResponseCode:" + responseCode);
					return null;
				}
				is = conn.getInputStream();
				data = parseJson(is, DTO.class);

			} catch (IOException | JsonParseException e) {
				Logger.d(e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				close(is);
			}
			return data;
		}

		@Override
		protected void onPostExecute(DTO result) {
			super.onPostExecute(result);
			// Clears the busy flag before notifying, so an observer may call start() again from
			// its update method.
			setBusy(false);
			// レスポンスを元にコールバック
			GetEncModel.this.callback(result);
		}

		private HttpURLConnection getConnection() throws IOException {
			// The current time in milliseconds is appended as the t parameter, so each request URL
			// differs.
			URL url = new URL("https://sp.airline.example/cgi-bin/app/common_rn/createHashString.cgi?t=" + new Date().getTime());
			Logger.d("url : " + url);

			HttpURLConnection conn;
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);

			// Basic認証が必要な場合
			String[] auth = NetworkUtil.needAuthentication("https://sp.airline.example/cgi-bin/app/common_rn/createHashString.cgi");
			if (auth != null) {
				// auth[2] and auth[3] are joined with a colon and Base64-encoded without line
				// wrapping to form the Basic credentials.
				String basicAuth = "Basic " + Base64.encodeToString((auth[2] + ":" + auth[3]).getBytes(), Base64.NO_WRAP);
				conn.setRequestProperty("Authorization", basicAuth);
			}
			conn.setRequestProperty("Referer", "https://sp.airline.example/");
			return conn;
		}

		private DTO parseJson(InputStream stream, Class<DTO> cls) {
			InputStreamReader stReader = new InputStreamReader(stream);
			final BufferedReader br = new BufferedReader(stReader);
			try {
				Gson gson = new Gson();
				return gson.fromJson(br, cls);
			} finally {
				close(stReader);
				close(br);
			}
		}

		private void close(final Closeable stream) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Logger.d(e);
				}
			}
		}
	}

	/**
	 * Gson fills these fields from the JSON keys ENC and ERR, so the field names must keep that
	 * exact spelling.
	 */
	private static class DTO {
		// ENC 暗号化された文字列
		public String ENC;
		// エラーコード
		public String ERR;

		@Override
		public String toString() {
			return "ENC=" + ENC + " ERR=" + ERR;
		}
	}

	public void callback(DTO data) {
		setChanged();
		// On success both the ENC and the timestamp are stored, which opens the 25-minute window.
		if (validEncValue(data)) {
			// ENC取得成功
			// ENCをSharedPreferencesに保存
			SharedPreferencesManager.setInterEnc(mContext, data.ENC);
			// 有効期限を更新
			long currentTime = System.currentTimeMillis();
			SharedPreferencesManager.setInterEncLastModified(mContext, currentTime);
			notifyObservers(ENC_SUCCESS);
		} else {
			// 通信失敗、またはエラーコードが返された場合
			if (FlightNaviUtil.isConnectedNetwork(mContext)) {
				// ネットワークへはつながっているから有効期限を更新してしまう
				// つながっていない場合は、更新しなくても構わない
				SharedPreferencesManager.setInterEncLastModified(mContext, System.currentTimeMillis());
			}
			// If the device is offline the timestamp is left unchanged, so the next start() may
			// fetch again without waiting out the 5-minute window.
			notifyObservers(ENC_FAIL);
		}
		clearChanged();
	}

	public void workerCallback() {
		setChanged();
		// An empty or missing stored ENC counts as failure.
		if (TextUtils.isEmpty(SharedPreferencesManager.getInterEnc(mContext))) {
			// ENCが存在しない場合
			notifyObservers(ENC_FAIL);
		} else {
			// ENCが存在する場合
			notifyObservers(ENC_SUCCESS);
		}
		clearChanged();
	}

	/**
	 * Enc取得が確かに成功しているかを判断するメソッド
	 * 
	 * @param data
	 * @return データが有効な場合は true、無効な場合は false
	 */
	private boolean validEncValue(DTO data) {
		if (data == null) {
			return false;
		} else {
			// Any error code counts as failure, even when an ENC is also present.
			if (data.ERR != null) {
				return false;
			}
			if (!TextUtils.isEmpty(data.ENC)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * ENCの有効期限をチェック <br>
	 * 1.最終更新日時が設定されていない場合<br>
	 * 2.最終更新日時が現在時刻より後の場合<br>
	 * 3.有効期限を過ぎている場合<br>
	 * 
	 * @return   リクエストを飛ばしてもよいなら true、現時点の有効期限内なら false
	 */
	private boolean validExpirationDate() {
		// SharedPreferencesのENC
		String interEnc = SharedPreferencesManager.getInterEnc(mContext);
		// SharedPreferencesの最終更新日時
		long lastModified = SharedPreferencesManager.getInterEncLastModified(mContext);
		long currentTime = System.currentTimeMillis();
		long expiryTime = 0;
		// Zero means no fetch time has been stored yet, so a fetch is always allowed.
		if (lastModified == 0) {
			return true;
		} else {
			if (TextUtils.isEmpty(interEnc)) {
				// ENCがない場合
				Logger.d("ENC がないので前回は失敗です");
				expiryTime = lastModified + INTER_ENC_EXPIRY_TIME_PERIOD_FAILED;
			} else {
				// ENCがある場合
				Logger.d("ENC があるので前回は成功です。");
				expiryTime = lastModified + INTER_ENC_EXPIRY_TIME_PERIOD_SUCCEEDED;
			}
		}
		// 有効期限切れの場合 true を 返す
		Logger.d("currentTime : " + new Date(currentTime));
		Logger.d("expiryTime : " + new Date(expiryTime));
		Logger.d("lastModified : " + new Date(lastModified));

		// Example: lastModified 1,000,000 with a stored ENC gives an expiry of 2,500,000, so at
		// 2,000,000 this returns false; with no ENC the expiry is 1,300,000 and it returns true. A
		// future lastModified, for example after the clock was moved back, also allows a fetch.
		if (lastModified > currentTime || currentTime > expiryTime) {
			return true;
		}
		return false;
	}

	private void setBusy(boolean isBusy) {
		this.isBusy = isBusy;
	}

}
