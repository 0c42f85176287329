package jp.co.norvolin.flightnavi;

import android.os.Bundle;
import android.view.View;

/**
 * マップ画面の利用ガイドです。<br>
 * MapActivity が初回だけ要求コード1で起動します。閉じると結果コード3を返し、MapActivity がメニューバーを有効に戻します。
 */
public class HelpMapMenuActivity extends BaseActivity implements View.OnClickListener {

    /** MapActivity がメニューバーを有効に戻す結果コード */
    public static final int RESULT_CLOSE = BaseMenuActivity.RESULT_CODE_CLOSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.map_help_menu);

        findViewById(R.id.map_help_root).setOnClickListener(this);
        findViewById(R.id.map_help_close_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        close();
    }

    @Override
    public void onBackPressed() {
        // Back closes the guide the same way, so the map's menu bar is re-enabled either way.
        close();
    }

    private void close() {
        setResult(RESULT_CLOSE);
        finish();
    }
}
