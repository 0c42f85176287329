/*
 * Runs the master data update off the UI thread behind a cancellable progress dialog. It first
 * checks for a network connection, then runs MasterDataApi.updateMasterData. The result code is
 * turned into a success callback, or into an error dialog followed by the callback's onCancelled.
 */
package jp.co.norvolin.flightnavi.masterdata;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.AsyncCallback;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.fragment.setting.AsyncProgressDialog;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;

/**
 * マスタデータ更新用非同期処理
 *
 */
public class MasterDataAsyncTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Receives onExecute on success and onCancelled after an error dialog; it is not called when
     * the task itself is cancelled.
     */
    private AsyncCallback asyncCallback = null;
    private AsyncProgressDialog progressDialog = null;
    private Context context;

    //マスタデータ更新結果
    protected final int UPDATE_RESULT_OK = 0; //正常
    protected final int UPDATE_RESULT_ERR_DOWNLOAD = 1; //ダウンロードエラー
    protected final int UPDATE_RESULT_ERR_NETWORK = 2; //ネットワークエラー

    // コンストラクタ
    public MasterDataAsyncTask(Context context, AsyncCallback callback) {
        this.context = context;
        asyncCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Cancelling the dialog calls cancel(true), which interrupts the background thread and
        // makes AsyncTask call onCancelled instead of onPostExecute.
        AsyncProgressDialog.CancelListener canceledListener = new AsyncProgressDialog.CancelListener() {
            public void canceled(DialogInterface dialog) {
                cancel(true);
            }
        };
        progressDialog = AsyncProgressDialog.newInstance("マスタデータ取得中", "しばらくお待ちください", true, canceledListener);
        // The context given to the constructor must be an Activity, or this cast throws.
        progressDialog.show(((Activity) context).getFragmentManager(), "progress");
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Without a network connection, no request is attempted and the network error message is
        // shown instead.
        if (!FlightNaviUtil.isConnectedNetwork(context)) {
            return UPDATE_RESULT_ERR_NETWORK;
        }

        // マスタデータ更新
        if (!new MasterDataApi().updateMasterData(context)) {
            return UPDATE_RESULT_ERR_DOWNLOAD;
        }

        if (isCancelled()) {
            return UPDATE_RESULT_OK;
        }

        return UPDATE_RESULT_OK;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Checks getShowsDialog before dismissing the progress dialog shown in onPreExecute.
        if (progressDialog.getShowsDialog()) {
            progressDialog.dismiss();
        }
        // Only UPDATE_RESULT_OK reaches onExecute; both error codes go through updateErrorDialog
        // and then onCancelled.
        if (result == UPDATE_RESULT_OK) {
            asyncCallback.onExecute();
        } else {
            updateErrorDialog(result);
            asyncCallback.onCancelled();
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task only closes the progress dialog, with no error dialog and no callback.
        if (progressDialog.getShowsDialog()) {
            progressDialog.dismiss();
        }
    }

    private void updateErrorDialog(Integer result) {

        // アラートダイアログの表示を行う
        AlertDialogManager alertDialogManager = new AlertDialogManager(context);

        // The network error code gets its own message; every other code is shown as a failed
        // master update.
        if (UPDATE_RESULT_ERR_NETWORK == result) {
            alertDialogManager.errorDialog(R.string.dlg_title_confirm, R.string.c_015_msg_network, android.R.drawable.ic_dialog_alert);
        } else {
            alertDialogManager.errorDialog(R.string.dlg_title_confirm, R.string.c_016_msg_update_master_failed, android.R.drawable.ic_dialog_alert);
        }
    }
}
