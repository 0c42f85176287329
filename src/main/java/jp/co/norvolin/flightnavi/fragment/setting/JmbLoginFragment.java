/*
 * Shows the member login settings window, with the member number pre-filled from
 * SharedPreferencesManager. The login button starts JmbLoginAsyncTask with the entered number and
 * password. The registration button and the password link open web pages after a network check,
 * and the back button goes to the base class. The task's callback closes the window from onExecute
 * and reports back with both flags set from onGoPanicMode.
 */
package jp.co.norvolin.flightnavi.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.auth.JmbLoginAsyncCallback;
import jp.co.norvolin.flightnavi.auth.JmbLoginAsyncTask;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

/**
 * JMBログイン画面フラグメント<br>
 */
public class JmbLoginFragment extends ChildSettingWindowFragment {

    // プロパティ

    private EditText mMemberNoEdit;
    private EditText mPasswordEdit;
    private Button mLoginButton;
    private Button mRegistButton;
    private TextView mPasswordLink;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.jmb_login, container, false);

        mLayout = (LinearLayout) root.findViewById(R.id.jmb_login_linear_layout);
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
        mTitle.setText(R.string.text_title_jmb_login);

        mBackButton = (ImageButton) root.findViewById(R.id.setting_window_back_button);
        mBackButton.setOnClickListener(this);

        mMemberNoEdit = (EditText) root.findViewById(R.id.jmb_member_no_edit);
        // Only the member number is pre-filled; the password field always starts empty.
        mMemberNoEdit.setText(SharedPreferencesManager.getMemberNo(getActivity()));
        mPasswordEdit = (EditText) root.findViewById(R.id.jmb_password_edit);
        mLoginButton = (Button) root.findViewById(R.id.jmb_login_button);
        mLoginButton.setOnClickListener(this);
        mRegistButton = (Button) root.findViewById(R.id.jmb_regist_button);
        mRegistButton.setOnClickListener(this);
        mPasswordLink = (TextView) root.findViewById(R.id.jmb_password_link_text);
        // LinkMovementMethod lets links inside the text be followed, and the same view is also
        // routed through this onClick.
        mPasswordLink.setMovementMethod(LinkMovementMethod.getInstance());
        mPasswordLink.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.jmb_regist_button: { // JMB会員登録ボタン
            // Each web action checks the network first with its own message resource and returns
            // without opening anything if the check fails.
            if (!NetworkUtil.networkCheck(getActivity(), R.string.c_002_msg_network)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://members.airline.example/JmbSp/JR/EnrollTop_ja.do"));
            startActivity(intent);
            break;
        }
        case R.id.jmb_login_button: { // JMBログインボタン
            String id = mMemberNoEdit.getText().toString();
            String pass = mPasswordEdit.getText().toString();

            // IDまたはパスワードが入力されていない
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pass)) {
                // An empty member number or password does nothing: no message is shown and no task
                // starts.
                break;
            }
            // ネットワークチェック
            if (!NetworkUtil.networkCheck(getActivity(), R.string.c_001_msg_network)) {
                return;
            }
            // Callbacks from the login task: cancelling does nothing, onExecute closes the window
            // through the back button, and onGoPanicMode tells the listener with recall and panic
            // mode both true.
            JmbLoginAsyncCallback callback = new JmbLoginAsyncCallback() {

                @Override
                public void onCancelled() {
                    // do nothing
                }

                @Override
                public void onExecute() {
                    // callOnClick runs this fragment's onClick for the back button, so the window
                    // closes exactly as it would after a tap.
                    mBackButton.callOnClick();
                }

                @Override
                public void onGoPanicMode() {
                    callOnbackButton(true, true);
                }
            };
            // The member number and password are passed to the task as its execute arguments, in
            // that order.
            new JmbLoginAsyncTask(getActivity(), true, DomInt.ALL, callback).execute(id, pass);
            break;
        }
        case R.id.jmb_password_link_text: {
            if (!NetworkUtil.networkCheck(getActivity(), R.string.c_003_msg_network)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://members.airline.example/JmbSp/JR/PwdReqPre_ja.do"));
            startActivity(intent);
            break;
        }
        default:
            // The back button and any other view go to the base handler.
            super.onClick(v);
            break;
        }
    }
}
