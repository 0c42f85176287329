/*
 * Makes the Back key need a second press within one second. The first Back event is consumed, a
 * toast is shown and a one-second countdown starts. Any Back event that arrives while the flag is
 * set goes on to normal dispatch. When the countdown finishes, the flag is cleared and the window
 * closes.
 */
package jp.co.norvolin.flightnavi;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * 一般的なActivityを継承するクラスです。<br>
 * [戻る]キー操作の制御を行うActivityになります。<br>
 */
public class BackKeyHandleActivity extends BaseMenuActivity {

    /** 戻るキー2度押し防止用イベントキー押下状態 */
    private boolean mPressed = false;
    /** 戻るキー2度押し防止用イベント定期処理タイマー */
    private CountDownTimer mKeyEventTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The countdown runs 1000 ms with 100 ms ticks. The ticks do nothing; only onFinish
        // matters, because it re-arms the first-press gate.
        mKeyEventTimer = new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mPressed = false;
            }
        };
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key code is compared, not the key action, so every Back key event is gated
        // here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!mPressed) {
                // 最初の戻るキーイベント発生時は、処理をキャンセルし、タイマーをスタートさせる
                mKeyEventTimer.cancel();
                mKeyEventTimer.start();
                Toast.makeText(this, R.string.msg_back_key, Toast.LENGTH_SHORT).show();
                mPressed = true;
                // Returning false without calling super keeps this event away from the default
                // Back handling.
                return false;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
