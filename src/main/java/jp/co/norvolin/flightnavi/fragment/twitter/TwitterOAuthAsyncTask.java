/*
 * Fetches a Twitter OAuth request token on a background thread and hands the caller the
 * authorization URL together with that token. The token is what an access-token exchange, such as
 * GetTwitterAccessTokenAsyncTask, takes later. The execute() arguments are not read. When
 * showProgress is true, a cancellable progress dialog is shown, and cancelling it cancels the
 * task. onPostExecute reports onSuccess or onFatal, and onCancelled reports onCancel only while a
 * dialog is showing.
 */
package jp.co.norvolin.flightnavi.fragment.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import jp.co.norvolin.flightnavi.fragment.setting.AsyncProgressDialog;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.norvolin.flightnavi.util.TwitterUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class TwitterOAuthAsyncTask extends AsyncTask<String, Integer, String> {

    private boolean showProgress = true;
    private AsyncProgressDialog progressDialog = null;
    private boolean isCancel = false;
    private Context context;
    private Twitter mTwitter;
    private CallBack callBack;
    private RequestToken mRequestToken;

    public interface CallBack {
        public void onSuccess(RequestToken requestToken, String result);
        public void onFatal();
        public void onCancel();
    }

    /**
     * mRequestToken is not set here. It is filled only by doInBackground.
     */
    public TwitterOAuthAsyncTask(Context context, boolean showProgress, CallBack callBack) {
        this.context = context;
        this.showProgress = showProgress;
        mTwitter = TwitterUtil.getTwitterInstance(context);
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {

        // プログレスダイアログを表示する
        if(showProgress) {
            // キャンセルされた際の処理を記述
            AsyncProgressDialog.CancelListener cancelListener = new AsyncProgressDialog.CancelListener() {
                @Override
                public void canceled(DialogInterface dialog) {
                    TwitterOAuthAsyncTask.this.cancel(true);
                }
            };

            progressDialog = AsyncProgressDialog.newInstance(
                    "\u8a8d\u8a3c\u4e2d",
                    "\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044",
                    true,
                    cancelListener);

            // context must be an Activity for this cast when showProgress is true.
            progressDialog.show(((Activity) context).getFragmentManager(), "progress");
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String url = null;
        try {
            // The callback URL string is sent with the request so Twitter knows where to send the
            // user after authorization. Any TwitterException is logged and leaves url null.
            mRequestToken = mTwitter.getOAuthRequestToken("flightnavi://twitter");
            url = mRequestToken.getAuthorizationURL();
        } catch (TwitterException e) {
            Logger.d(e);
        }
        return url;
    }

    @Override
    protected void onPostExecute(String result) {

        // プログレスダイアログを閉じる
        if(showProgress && progressDialog.getShowsDialog()){
            progressDialog.dismiss();
        }

        // 処理中にキャンセルされた場合はコールバックを呼ばない
        if (!isCancel) {
            // resultがnullの場合はエラーとして通知する
            if (result != null) {
                // mRequestToken was written on the worker thread, and AsyncTask makes that write
                // visible here. It is non-null whenever result is non-null, because the URL is
                // read from it.
                callBack.onSuccess(mRequestToken, result);
            } else {
                callBack.onFatal();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // プログレスダイアログを閉じる
        if(showProgress && progressDialog.getShowsDialog()){
            // As in the access-token task, nothing reaches the callback on cancel unless a dialog
            // was in use and is still showing.
            progressDialog.dismiss();
            showProgress = false;
            isCancel = true;
            callBack.onCancel();
        }
    }
}
