/*
 * Applies double-press detection to the back key with a 2000 ms window. A lone press shows a
 * reminder toast and returns false. A second press within the window returns true so the caller
 * can act. The same Toast is reshown on every lone press.
 */
package jp.co.norvolin.flightnavi.common;

import android.content.Context;
import android.widget.Toast;

import jp.co.norvolin.flightnavi.R;

/**
 * バックキー ２回連続押下判定時の処理を自分のクラスで済ませます。
 *
 */
public class DoubleBackKeyFinishManager {
    /** 連続判定間隔 ms */
    private static final long DETECTING_INTERVAL_TIME_MILLIS = 2000;
    private final DoubleActionDetector mDoubleActionDetector
            = new DoubleActionDetector(DETECTING_INTERVAL_TIME_MILLIS);
    /**
     * Built once in the constructor and reused, so repeated lone presses reshow one toast.
     */
    private final Toast mSinglePressingToast;

    /**
     * @param context Toast用コンテキスト
     */
    public DoubleBackKeyFinishManager(Context context) {
        mSinglePressingToast = Toast.makeText(context,
                R.string.msg_back_key,
                Toast.LENGTH_SHORT);
    }

    /**
     * バックキーが押されたことを通知します。連続でない場合は Toast を表示します。
     *
     * @return true 判定間隔内に連続して2回押された時。
     */
    public boolean onBackKeyPressed() {
        // True when this press came within 2000 ms of the previous one. No toast is shown then.
        if (mDoubleActionDetector.action()) {
            return true;
        } else {
            mSinglePressingToast.show();
            return false;
        }
    }
}
