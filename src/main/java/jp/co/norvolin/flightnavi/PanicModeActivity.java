/*
 * Shows the panic-mode message that was last saved in preferences.
 */
package jp.co.norvolin.flightnavi;

import android.os.Bundle;
import android.widget.TextView;

import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;

/**
 * パニックモード画面です。<br>
 * サーバーから取得したメッセージを表示します。解除は BaseActivity の復帰時チェックが行います。
 */
public class PanicModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic_mode);
        TextView message = (TextView) findViewById(R.id.panic_mode_message);
        // Shows an empty text when no message was saved; NetworkUtil.isPanicMode writes this key.
        message.setText(SharedPreferencesManager.getPreference(this, FlightNaviConst.KEY_PANIC_MODE_MSG, ""));
    }
}
