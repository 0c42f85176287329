/*
 * Shows the app-information settings window. It inflates the information layout, writes the
 * installed version into the version text and, after a network check, opens a usage-guide web page
 * from the guide button. The back button and any other click go to the base class.
 */
package jp.co.norvolin.flightnavi.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.util.CommonUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 情報フラグメント<br>
 */
public class InformationFragment extends ChildSettingWindowFragment {

    // プロパティ

    // Button
    private Button mGuideButton;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.information, container, false);

        mLayout = (LinearLayout) root.findViewById(R.id.information_linear_layout);
        // Consumes all touches on the layout so that they do not reach views beneath this window.
        mLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // 画面の操作無効
                return true;
            }
        });
        mTitle = (TextView) root.findViewById(R.id.child_setting_window_title_text);
        mTitle.setText(R.string.text_setting_item_app_info);

        mBackButton = (ImageButton) root.findViewById(R.id.setting_window_back_button);
        mBackButton.setOnClickListener(this);

        // View テキスト埋め込み
        TextView versionView = (TextView) root.findViewById(R.id.version);
        String version = CommonUtil.getAppVersion(getActivity());
        // A blank version leaves the layout's text unchanged; otherwise the first match of 1.0 in
        // that text is replaced with the version string.
        if (!StringUtils.isBlank(version)) {
            versionView.setText(versionView.getText().toString().replaceFirst("1.0", version));
        }

        mGuideButton = (Button) root.findViewById(R.id.guide_button);
        mGuideButton.setOnClickListener(this);

        mLayout.requestFocus();
        return root;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.guide_button: // モバイル版ご利用ガイドボタン
                // Returns without opening the page when the network check fails, passing this
                // screen's message resource to NetworkUtil.
                if (!NetworkUtil.networkCheck(getActivity(), R.string.c_017_msg_network)) {
                    return;
                }
                // Opens the page in whichever activity handles ACTION_VIEW for this URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.airline.example/mobile/appli/html/goriyo.html"));
                startActivity(intent);
                break;
            default:
                // Everything else, including the back button, goes to the base handler.
                super.onClick(v);
                break;
        }
    }
}
