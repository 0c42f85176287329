/*
 * Checks the app's state each time an activity comes back from the background. onRestart starts
 * RestartTask, which decides off the UI thread among panic mode, release of panic mode, a pending
 * master-data update or no update, and returns that as a result string. onPostExecute turns that
 * string into a screen change, a confirm dialog or a saved date. The static allowRestartCheck is
 * shared by every subclass instance: finish() clears it so the next onRestart skips the checks
 * once, then that onRestart or any onCreate sets it again. A positive answer in the dialog
 * downloads master data and then calls the overridable updateMaster.
 */
package jp.co.norvolin.flightnavi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.norvolin.flightnavi.campaign.CampaignUtil;
import jp.co.norvolin.flightnavi.common.AsyncCallback;
import jp.co.norvolin.flightnavi.common.ConfirmDialogFragment;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.SimpleDialogFragment;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.masterdata.MasterDataApi;
import jp.co.norvolin.flightnavi.masterdata.MasterDataAsyncTask;
import jp.co.norvolin.flightnavi.util.DateTimeUtil;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 一般的なActivityを継承するクラスです。<br>
 * 復帰時のパニックモード・マスタデータ更新チェックを行うActivityになります。<br>
 */
public class BaseActivity extends AppCompatActivity implements Runnable,
        ConfirmDialogFragment.OnConfirmDialogListener, SimpleDialogFragment.OnSimpleDialogListener {

    /** 「パニックフラグ」チェック有無判定Key */
    public static final String KEY_NETWORK_UNCONNECT = "key_network_unconnect";
    /** Start画面の表示有無判定Key */
    public static final String KEY_IS_AGREE = "key_show_agree";
    /** 通信結果：成功 */
    public static final String RESULT_SUCCESS = "0";
    /** 更新可否判定結果:更新あり */
    public static final String RESULT_CAN_UPDATE = "1";
    /** 更新可否判定結果:更新なし */
    public static final String RESULT_NO_UPDATE = "2";
    /** 「パニックフラグ」判定結果 */
    public static final String RESULT_PANIC_MODE = "10";
    /** 「パニックフラグ」解除判定結果 */
    public static final String RESULT_RELEASE_PANIC_MODE = "11";
    /** オフラインチェック結果 */
    public static final String RESULT_NETWORK_UNCONNECT = "12";

    /** 復帰時の通信判定制御フラグ */
    protected static boolean allowRestartCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new activity always re-arms the restart check, even if an earlier instance had just
        // cleared it in finish().
        allowRestartCheck = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is false only after some finish(). That restart skips the check and re-arms it
        // in the else branch.
        if (allowRestartCheck) {
            // バックグランドから復帰時に実行する
            new RestartTask(this).execute();

            // キャンペーンダイアログを本日まだ表示していなければ表示フラグを立てる
            String lastCampaignDialogShowDate = SharedPreferencesManager.getPreference(BaseActivity.this,
                    CampaignUtil.KEY_SHOW_CAMPAIGN_DATE,
                    "");
            String today = DateTimeUtil.getToday();
            // If the stored date is not today's date string, the show flag is raised. It is not
            // cleared here; only the stored date stops it from being raised again today.
            if (!today.equals(lastCampaignDialogShowDate)) {
                SharedPreferencesManager.setPreference(BaseActivity.this,
                        CampaignUtil.KEY_SHOW_CAMPAIGN_DIALOG_FLAG,
                        true);
            }
        } else {
            allowRestartCheck = true;
        }
    }

    /**
     * OnRestartのバックグランド実行処理です。
     */
    private class RestartTask extends AsyncTask<Void, Void, String> {
        /** Activity */
        private BaseActivity mActivity;

        /**
         * @param activity     Activity
         */
        public RestartTask(BaseActivity activity) {
            this.mActivity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The checks run when the stored panic flag is set, or when this is the first start
            // today and a network is connected. Otherwise the task returns null and onPostExecute
            // does nothing.
            if (SharedPreferencesManager.isPanicMode(mActivity)
                    || (isTodayFirstStarting() && FlightNaviUtil.isConnectedNetwork(mActivity))) {

                // The panic check comes before the master-data check, so panic mode always wins
                // over an update prompt.
                if (NetworkUtil.isPanicMode(mActivity)) {
                    // パニックモードの場合はパニックモード画面へ遷移
                    return RESULT_PANIC_MODE;
                }

                // Reaching this point means panic is not active. If the current screen is the
                // panic screen, that screen is no longer needed.
                if (mActivity.getClass().equals(PanicModeActivity.class)) {
                    // パニックモード画面表示中にパニックが解除された場合
                    return RESULT_RELEASE_PANIC_MODE;
                }

                MasterDataApi masterDataApi = new MasterDataApi();
                // Any result other than CODE_UPDATE or CODE_NO_UPDATE falls through to null. The
                // last start date is then not saved, so the check repeats on the next restart that
                // day.
                int result = masterDataApi.canUpdate(mActivity);

                // マスタデータの更新がある場合
                if (result == MasterDataApi.CODE_UPDATE) {
                    // レスポンス成功時に日付を保存する
                    FlightNaviUtil.updateLastStartDate(mActivity);
                    return RESULT_CAN_UPDATE;
                } else if (result == MasterDataApi.CODE_NO_UPDATE) {
                    return RESULT_NO_UPDATE;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The activity may have finished while the task ran, so UI work is skipped then.
            // RestartTask is an inner class, so startActivity, finish and
            // getSupportFragmentManager act on the enclosing activity, which is the same one
            // onRestart passed in.
            if (mActivity != null && !mActivity.isFinishing()) {
                if (StringUtils.equals(result, RESULT_PANIC_MODE)) {
                    goPanicMode();

                } else if (StringUtils.equals(result, RESULT_RELEASE_PANIC_MODE)) {
                    // パニックモード解除
                    Intent startIntent = new Intent(mActivity, StartActivity.class);
                    // CLEAR_TOP with NEW_TASK removes any activities above an existing
                    // StartActivity. The panic screen then finishes itself.
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(startIntent);
                    finish();

                } else if (StringUtils.equals(result, RESULT_CAN_UPDATE)) {
                    // マスタデータ更新可否ダイアログ表示
                    ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(R.string.msg_update_master, mActivity);
                    fragment.setButtonOk(R.string.btn_dialog_update);
                    fragment.setButtonCancel(R.string.btn_dialog_later);
                    // The dialog cannot be dismissed with Back, so the user must choose update or
                    // later. The answer comes back through onPositiveClick or onNegativeClick.
                    fragment.setCancelable(false);

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(fragment, null);
                    // The commit allows state loss because this runs when the async task ends,
                    // which may be after the activity has saved its state.
                    ft.commitAllowingStateLoss();

                    // マスタデータチェック成功として日付を保存
                    FlightNaviUtil.updateLastStartDate(mActivity);

                } else if (StringUtils.equals(result, RESULT_NO_UPDATE)) {
                    // 更新無しなので、日付を保存
                    FlightNaviUtil.updateLastStartDate(mActivity);
                }
            }
        }
    }

    /**
     * パニックモードにします。
     */
    public void goPanicMode() {
        // Inside the panic screen, a fresh panic screen is started and the current one finishes.
        // From any other screen, the panic screen is stacked on top and the caller stays behind
        // it.
        if (getClass().equals(PanicModeActivity.class)) {
            startActivity(new Intent(BaseActivity.this, PanicModeActivity.class));
            finish();
        } else {
            startActivity(new Intent(BaseActivity.this, PanicModeActivity.class));
        }
    }

    /**
     * 本日はじめて起動かどうかを返します。
     *
     * @return 本日はじめて起動する場合はtrue
     */
    protected boolean isTodayFirstStarting() {
        String lastStartDate = SharedPreferencesManager.getLastStartDate(this);
        String today = DateTimeUtil.getToday();
        // Returns true until updateLastStartDate stores today's string, so once per day at most
        // one successful check records the date.
        return !today.equals(lastStartDate);
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the shared flag makes the next onRestart of whichever activity resumes skip the
        // check once.
        allowRestartCheck = false;
    }

    @Override
    public void run() {
        //メソッドオーバーライド用
    }

    @Override
    public void onPositiveClick() {
        // When the download finishes, the confirm time is recorded first and then the updateMaster
        // hook runs, so subclasses refresh their screens after the data has changed.
        new MasterDataAsyncTask(BaseActivity.this, new AsyncCallback() {
            @Override
            public void onExecute() {
                FlightNaviUtil.updateLastConfirmDatetime(getApplicationContext());
                updateMaster();
            }

            @Override
            public void onCancelled() {
            }
        }).execute();
    }

    /** マスタ更新時のオーバーライドメソッド */
    public void updateMaster() {
        //マスタ更新時のオーバーライドメソッド
    }

    @Override
    public void onNegativeClick() {
        // do nothing
    }

    @Override
    public void onSimpleButtonClick() {
        // do nothing
    }
}
