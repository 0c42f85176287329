/*
 * Hosts the settings screen: a ListView of SettingItem rows built in onCreateView, with
 * R.id.setting_window serving as the container where child screens are pushed onto the back stack.
 * A row click does one of four things: it pushes a child fragment, starts the Twitter login
 * activity, opens a web page, or shows a logout dialog whose OK answer returns through
 * LogoutDialogListener. A global layout listener hides the list whenever a child fragment sits in
 * the container. onResume reads the login states and the master confirm date from storage into the
 * same SettingItem objects the adapter displays.
 */
package jp.co.norvolin.flightnavi.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.TwitterCallBackActivity;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.fragment.MapOperation;
import jp.co.norvolin.flightnavi.fragment.accountdialog.AccountDialogFragment.Account;
import jp.co.norvolin.flightnavi.fragment.accountdialog.LogoutDialogFragment;
import jp.co.norvolin.flightnavi.fragment.setting.SettingItem.Setting;
import jp.co.norvolin.flightnavi.util.TwitterUtil;

/**
 * 設定メインウィンドウクラス
 */
public class SettingsWindowFragment extends Fragment implements View.OnClickListener,
        LogoutDialogFragment.LogoutDialogListener, AdapterView.OnItemClickListener {

    public static final String TAG = SettingsWindowFragment.class.getName();

    /** 設定オプションリスト */
    private ListView mSettingListView;

    private FrameLayout mSettingWindow;

    /** 設定オプションリストアダプタ */
    private SettingListAdapter mSettingListAdapter;

    /** 設定オプション情報リスト */
    private List<SettingItem> mSettingItems;

    /**
     * Set only when the attached activity implements MapOperation; otherwise it stays null.
     */
    protected MapOperation mMapOperation;

    /** 一覧の表示切替リスナー */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * Called when a fragment is first attached to its context. onCreate(Bundle) will be called
     * after this.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            if (activity instanceof MapOperation) {
                mMapOperation = (MapOperation) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EarthOperation");
        }
    }

    /**
     * Called to do initial creation of a fragment. This is called after onAttach(Activity) and
     * before onCreateView(LayoutInflater, ViewGroup, Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_window, container, false);

        mSettingWindow = (FrameLayout) view.findViewById(R.id.setting_window);

        mSettingWindow.setOnTouchListener(new View.OnTouchListener() {
            /**
             * 下のビューへタッチを通さない
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The list is built only when the view is created. Later changes update its items in
        // place, because the adapter holds this same list.
        mSettingItems = createSettingItemList();

        mSettingListView = (ListView) view.findViewById(R.id.setting_item_list);
        // The resource ID 0 is passed because the overridden getView inflates setting_item itself
        // and never uses it.
        mSettingListAdapter = new SettingListAdapter(getActivity(), 0, mSettingItems);

        mSettingListView.setAdapter(mSettingListAdapter);
        // Clicks arrive in onItemClick, which is not called for rows that isEnabled rejects.
        mSettingListView.setOnItemClickListener(this);

        ViewTreeObserver vto = view.getViewTreeObserver();

        // Runs on every layout pass until onDestroyView. Child screens are placed in
        // R.id.setting_window, so the list is hidden while one is shown and shown again once it is
        // popped.
        vto.addOnGlobalLayoutListener(mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                FragmentActivity activity = getActivity();
                // Without an activity the fragment is already detached.
                if (activity == null) {
                    return;
                }

                // This lookup uses the activity's fragment manager, the same one replaceFragment
                // uses, so a pushed child screen is found here.
                Fragment fragment = activity.getSupportFragmentManager()
                        .findFragmentById(R.id.setting_window);
                if (fragment == null) {
                    mSettingListView.setVisibility(View.VISIBLE);
                } else {
                    mSettingListView.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 設定項目リストを生成する
     *
     * @return 設定項目リスト
     */
    private List<SettingItem> createSettingItemList() {
        // The order of adds must follow Setting positions (JMB 0, MASTER_CODE 1, APP_INFO 2, AGREE
        // 3, GUIDE 4, TWITTER 5), because rows are later fetched with mSettingItems.get(getPosition()).
        List<SettingItem> settingItems = new ArrayList<SettingItem>();

        // Account group
        settingItems.add(new SettingItem(Setting.JMB, R.string.text_setting_item_jmb)
                .setGroupTitleTextId(R.string.text_title_setting_group_account)
                .setAccountImageId(R.drawable.icn_option_jmb)
                .setStateTextId(getJmbLoginStateTextId()));

        // Master code group
        settingItems.add(new SettingItem(Setting.MASTER_CODE, R.string.text_setting_item_master)
                .setGroupTitleTextId(R.string.text_title_setting_group_master)
                .setLastConfirmDateTimeOfMasterCode(getLastConfirmDateTimeString()));

        // Information group
        settingItems.add(new SettingItem(Setting.APP_INFO, R.string.text_setting_item_app_info)
                .setGroupTitleTextId(R.string.text_title_setting_group_info));
        // AGREE and GUIDE get no group title ID; the adapter's default branch hides their header.
        settingItems.add(new SettingItem(Setting.AGREE, R.string.text_setting_item_agreement));
        // Help group
        settingItems.add(new SettingItem(Setting.GUIDE, R.string.text_setting_item_help));
        // Account group (Twitter)
        settingItems.add(new SettingItem(Setting.TWITTER, R.string.text_setting_item_twitter)
                .setGroupTitleTextId(R.string.text_title_setting_group_account)
                .setAccountImageId(R.drawable.icn_option_twitter)
                .setStateTextId(getTwitterLoginStateTextId()));

        return settingItems;
    }

    /**
     * JMB会員情報保持状態からTextIDを取得する
     *
     * @return TextID.text_login_state / TextID.text_logout_state
     */
    private int getJmbLoginStateTextId() {
        // Stored member info counts as logged in; without it the row shows logged out.
        if (SharedPreferencesManager.hasMemberInfo(getActivity())) {
            return R.string.text_login_state;
        }
        return R.string.text_logout_state;
    }

    /**
     * Twitterアクセストークン保持状態からTextIDを取得する
     */
    private int getTwitterLoginStateTextId() {
        // The same ID is later compared in onItemClick to choose between login and logout.
        if (TwitterUtil.hasAccessToken(getActivity())) {
            return R.string.text_login_state;
        }
        return R.string.text_logout_state;
    }

    /**
     * マスタ更新日を文字列で取得する
     *
     * @return マスタ更新日
     */
    private String getLastConfirmDateTimeString() {

        // The result is the text_last_update_title string, one space, and then whatever
        // getLastConfirmDate returns for this activity.
        return getString(R.string.text_last_update_title) + " "
                + SharedPreferencesManager.getLastConfirmDate(getActivity());
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 設定オプションリストアイテムのクリックイベント
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes mSettingItems directly, which holds because the adapter
        // shows that list in order. For example, tapping the sixth row gives position 5, the
        // TWITTER item.
        SettingItem item = mSettingItems.get(position);

        switch (item.getSetting()) {
        case JMB:
            // The choice rests on the state cached in the row, which onResume and the logout
            // callback keep in step with stored member info. A logged-out row opens the login
            // screen; a logged-in row goes to the logout dialog, which first checks the network.
            if (item.getStateTextId() == R.string.text_logout_state) {
                replaceFragment(new JmbLoginFragment());
                return;
            }
            showLogoutDialog(Account.JMB);
            return;
        case TWITTER:
            if (item.getStateTextId() == R.string.text_logout_state) {
                // Login runs in TwitterCallBackActivity. When the user comes back, onResume reads
                // the access token into the row again.
                if (NetworkUtil.networkCheck(getActivity(), R.string.c_020_msg_network)) {
                    Intent intent = new Intent(getActivity(), TwitterCallBackActivity.class);
                    getActivity().startActivity(intent);
                }
                return;
            }
            showLogoutDialog(Account.TWITTER);
            return;
        case MASTER_CODE:
            // MASTER_CODE, APP_INFO and AGREE only push their child screen; no network check is
            // made here.
            replaceFragment(new MasterCodeFragment());
            return;
        case APP_INFO:
            replaceFragment(new InformationFragment());
            return;
        case AGREE:
            replaceFragment(new AgreemantFragment());
            return;
        case GUIDE:
            // The help page opens in whichever activity handles ACTION_VIEW for that address, and
            // only after the network check passes.
            if (NetworkUtil.networkCheck(getActivity(), R.string.c_018_msg_network)) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.airline.example/k-tai/appli/flight_navi/"));
                startActivity(intent);
            }
            return;
        default:
            return;
        }
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();

        // replace puts the child in setting_window, and addToBackStack lets Back pop it, after
        // which the layout listener shows the list again.
        transaction.replace(R.id.setting_window, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * JMBの選択状態を登録・破棄する
     */
    private void onJmbLoginStateChange() {
        // ログイン状態の変化をデータオブジェクトに反映
        if (R.string.text_login_state == getJmbLoginStateTextId()) {
            // The row stores the same ID that getJmbLoginStateTextId returned, so it matches the
            // stored member info in both branches.
            mSettingItems.get(Setting.JMB.getPosition()).setStateTextId(R.string.text_login_state);
        } else {
            mSettingItems.get(Setting.JMB.getPosition()).setStateTextId(R.string.text_logout_state);
        }
        mSettingListAdapter.notifyDataSetChanged();
    }

    /**
     * マスタ更新日時の表示を更新する
     */
    private void onMasterConfirmDateChange() {
        // Update data object
        mSettingItems.get(Setting.MASTER_CODE.getPosition()).setLastConfirmDateTimeOfMasterCode(
                getLastConfirmDateTimeString());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The rows are refreshed on every resume because child screens and the Twitter login
        // screen can log in or update master data while this fragment is covered.
        mSettingItems.get(Setting.TWITTER.getPosition()).setStateTextId(getTwitterLoginStateTextId());
        // The Twitter row set just above has no notify of its own; the notifyDataSetChanged inside
        // onJmbLoginStateChange redraws it along with the JMB row.
        onJmbLoginStateChange();
        onMasterConfirmDateChange();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard when the screen is paused, using the settings window's token.
        // HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSettingWindow.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener went to the window's observer when the view was attached.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    /**
     * ログアウト確認ダイアログを表示
     */
    private void showLogoutDialog(final Account account) {
        switch (account) {
        case JMB:
            // Each account uses its own network message. If the check fails, no dialog is shown
            // and the login state stays as it is.
            if (!NetworkUtil.networkCheck(getActivity(), R.string.c_011_msg_network)) {
                return;
            }
            break;
        case TWITTER:
            if (!NetworkUtil.networkCheck(getActivity(), R.string.c_024_msg_network)) {
                return;
            }
            break;
        default:
            break;
        }

        // The dialog is given this fragment, which implements LogoutDialogListener.
        LogoutDialogFragment dialogfragment = LogoutDialogFragment.newInstance(account, this);

        dialogfragment.show(getActivity().getSupportFragmentManager(), LogoutDialogFragment.TAG);
    }

    /**
     * ログアウト確認ダイアログでOKを選択した時の処理
     */
    @Override
    public void onLogoutDialogPositiveClick(Account account) {
        switch (account) {
        case JMB:
            // Stored member info is removed first, then the row is set to logged out. getItem
            // reaches the same SettingItem as mSettingItems, because ArrayAdapter keeps the list
            // it was given.
            SharedPreferencesManager.removeMemberInfo(getActivity());
            mSettingListAdapter.getItem(Setting.JMB.getPosition()).setStateTextId(
                    R.string.text_logout_state);
            mSettingListAdapter.notifyDataSetChanged();
            break;
        case TWITTER:
            // Clearing the token makes later getTwitterLoginStateTextId calls, such as the one in
            // onResume, also report logged out.
            TwitterUtil.clearAccessToken(getActivity());
            mSettingListAdapter.getItem(Setting.TWITTER.getPosition()).setStateTextId(
                    R.string.text_logout_state);
            mSettingListAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    /**
     * ログアウト確認ダイアログでNGを選択した時の処理
     */
    @Override
    public void onLogoutDialogNegativeClick(Account account) {
    }

}
