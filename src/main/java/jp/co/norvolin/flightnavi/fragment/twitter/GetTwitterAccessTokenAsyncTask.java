/*
 * Exchanges a Twitter request token and the verifier, passed as the first execute() argument, for
 * an access token through twitter4j on a background thread. When showProgress is true, it shows a
 * progress dialog that the user can cancel, and cancelling the dialog cancels the task. On
 * completion the dialog is dismissed and the callback gets onSuccess with the token, or onFatal if
 * the exchange produced null. onCancelled reports onCancel only when a dialog was in use and is
 * still showing.
 */
package jp.co.norvolin.flightnavi.fragment.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import jp.co.norvolin.flightnavi.fragment.setting.AsyncProgressDialog;
import jp.co.norvolin.flightnavi.util.TwitterUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class GetTwitterAccessTokenAsyncTask extends AsyncTask<String, Integer, AccessToken> {

    private boolean showProgress = true;
    private AsyncProgressDialog progressDialog = null;
    private boolean isCancel = false;
    private Context context;
    private Twitter mTwitter;
    private CallBack callBack;
    private RequestToken mRequestToken;

    public interface CallBack {
        public void onSuccess(AccessToken accessToken);
        public void onFatal();
        public void onCancel();
    }

    /**
     * context must be an Activity when showProgress is true, because onPreExecute casts it to get
     * the FragmentManager.
     */
    public GetTwitterAccessTokenAsyncTask(Context context, boolean showProgress,
            RequestToken requestToken, CallBack callBack) {
        this.context = context;
        this.showProgress = showProgress;
        mTwitter = TwitterUtil.getTwitterInstance(context);
        this.callBack = callBack;
        mRequestToken = requestToken;
    }

    @Override
    protected void onPreExecute() {

        // プログレスダイアログを表示する
        if(showProgress) {
            // キャンセルされた際の処理を記述
            AsyncProgressDialog.CancelListener cancelListener = new AsyncProgressDialog.CancelListener() {
                @Override
                public void canceled(DialogInterface dialog) {
                    // Cancelling the dialog calls cancel(true), which interrupts the worker and
                    // leads to onCancelled instead of onPostExecute.
                    GetTwitterAccessTokenAsyncTask.this.cancel(true);
                }
            };

            progressDialog = AsyncProgressDialog.newInstance(
                    "\u8a8d\u8a3c\u4e2d",
                    "\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044",
                    true,
                    cancelListener);

            progressDialog.show(((Activity) context).getFragmentManager(), "progress");
        }
    }

    @Override
    protected AccessToken doInBackground(String... params) {
        AccessToken accessToken = null;
        try {
            // Any TwitterException is swallowed and leaves accessToken null, which onPostExecute
            // reports as onFatal.
            accessToken = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
        } catch (TwitterException e) {
        }
        return accessToken;
    }

    @Override
    protected void onPostExecute(AccessToken result) {

        // プログレスダイアログを閉じる
        if(showProgress && progressDialog.getShowsDialog()){
            // When showProgress is false, progressDialog stays null, and the short-circuit in the
            // condition keeps it from being dereferenced.
            progressDialog.dismiss();
        }

        // 処理中にキャンセルされた場合はコールバックを呼ばない
        if (!isCancel) {
            // resultがnullの場合はエラーとして通知する
            if (result != null) {
                callBack.onSuccess(result);
            } else {
                callBack.onFatal();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // プログレスダイアログを閉じる
        if(showProgress && progressDialog.getShowsDialog()){
            // isCancel, showProgress and the onCancel call change only inside this branch. A task
            // run without a dialog therefore tells the callback nothing when cancelled.
            progressDialog.dismiss();
            showProgress = false;
            isCancel = true;
            callBack.onCancel();
        }
    }
}
