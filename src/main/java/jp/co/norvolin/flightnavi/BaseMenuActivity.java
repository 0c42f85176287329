/*
 * Controls the action bar's home-as-up button, a slide-in base menu, and small "action item"
 * windows (city search and settings). The small windows are fragments laid over a gray cover and a
 * clear cover. Enum fields record what is showing; mActionItemWindowShowing and mRightMenuShowing
 * are saved and restored across recreation. Windows open from onOptionsItemSelected through
 * openSmallWindowBackGround and addFragmentOnTopEntireScreen. They close through
 * closeActionItemWindow(tag), reached from the same menu item, a touch on the clear cover or a
 * city pick. setHomeAsUpIndicator tracks whether the "open_off" icon is shown, which makes home
 * presses ignored. Each visibility change calls onFocusableChange, an empty hook for subclasses.
 */
package jp.co.norvolin.flightnavi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.fragment.RightMenuFragment;
import jp.co.norvolin.flightnavi.fragment.citysearch.CitySearchWindowFragment;
import jp.co.norvolin.flightnavi.fragment.setting.ChildSettingWindowFragment;
import jp.co.norvolin.flightnavi.fragment.setting.SettingsWindowFragment;
import jp.co.norvolin.flightnavi.masterdata.AirportProvider;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.persistence.AirportDao;

/**
 * 一般的なActivityを継承するクラスです。<br>
 * ベースメニューとアクションアイテムの制御を行うActivityになります。<br>
 */
public class BaseMenuActivity extends LocationActivity implements View.OnTouchListener,
        ChildSettingWindowFragment.OnBackButtonClickListener,
        CitySearchWindowFragment.OnCitySearchItemClickListener {

    /** Context要求識別コード */
    public static final int REQUEST_CODE = 1;
    /** Twitterシェア要求識別コード */
    public static final int REQUEST_TWITTER_SHARE_CODE = 2;
    /** Context実行処理識別コード */
    protected static final int RESULT_CODE_SWITCH_EARTH = 1;
    /** Context実行処理識別コード */
    protected static final int RESULT_CODE_SHOW_FLIGHT_SEARCH = 2;
    /** Context実行処理識別コード */
    protected static final int RESULT_CODE_CLOSE = 3;
    /** Twitterシェア要求識別コード 未ログイン*/
    public static final int RESULT_TWITTER_SHARE_UNAUTH = 4;
    /** savedInstanceState保存用キー ActionItemWindow*/
    private static final String BUNDLE_KEY_ACTION_ITEM_WINDOW = ActionItemWindow.class.getName();
    /** savedInstanceState保存用キー 右メニュー */
    private static final String BUNDLE_KEY_RIGHT_MENU = RightMenu.class.getName();
    /** なし */
    protected static final int sNothing = 0;
    /** 右のメニュー*/
    protected enum RightMenu {
        /** */
        NOTHING,
        /** 国内予約詳細画面 */
        DOMESTIC_FLIGHT,
        /** 国内WEB遷移画面 */
        DOMESTIC_FLIGHT_WEB,
        /** 国内運航状況 */
        DOMESTIC_RSV_CONFIRM,
        /** 国際予約詳細画面 */
        INTERNATIONAL_FLIGHT,
        /** 国際WEB遷移画面 */
        INTERNATIONAL_FLIGHT_WEB,
        /** 国際運航状況 */
        INTERNATIONAL_RSV_CONFIRM,
        /** 生活便 */
        LIFE_FLIGHT,
        /** 周辺情報*/
        NEARBY,
        /** Panoramio */
        PANORAMIO,
        /** 路線画面 */
        ROUTE,
        /** お店スライドメニュー */
        TRAVEL
    }
    /** 他にあるダイアログ */
    protected enum DialogShowing {
        /** なし */
        NOTHING,
        /** 国内運航状況ダイアログ */
        DOMESTIC_RSV_CONFIRM,
        /** 国際運航状況ダイアログ */
        INTERNATIONAL_RSV_CONFIRM
    }
    /** 他にある挿しゴマ */
    protected enum CityDrum {
        /** 隠れた */
        INVISIBLE,
        /** 現れた */
        VISIBLE
    }
    /** 吹き出し */
    protected enum Balloon {
        /** なし */
        NOTHING,
        /** ホーム */
        HOME,
        /** 国内フライト */
        DOMESTIC_FLIGHT,
        /** 国内運航状況 */
        DOMESTIC_RSV_CONFIRM,
        /** 国際フライト */
        INTERNATIONAL_FLIGHT,
        /** 国際運航状況 */
        INTERNATIONAL_RSV_CONFIRM,
        /** イベントダウン */
        EVENT_DOWN
    }
    /** 右のモジュール**/
    protected enum RightModule {
        /** */
        NOTHING,
        /** 挿しゴマ */
        CITY_DRUM,
        /** 右のメニュー*/
        RIGHT_MENU
    }
    /** ホームのメニューの選択表示 */
    protected enum ActionItemWindow {
        /** なし*/
        NOTHING,
        /** 不活性*/
        INACTIVE_ITEM,
        /** 都市検索画面*/
        CITY_SEARCH,
        /** 設定画面*/
        SETTINGS
    }
    /** 右のメニュー */
    protected RightMenu mRightMenuShowing = RightMenu.NOTHING;
    /** 他にあるダイアログ */
    protected DialogShowing mDialogShowing = DialogShowing.NOTHING;
    /** 吹き出し */
    protected Balloon mBalloonShowing = Balloon.NOTHING;
    /** 挿しゴマ */
    protected CityDrum mCityDrumShowing = CityDrum.INVISIBLE;
    /** 右のモジュール */
    protected RightModule mRightModule = RightModule.NOTHING;
    /** ホームのメニュー */
    protected ActionItemWindow mActionItemWindowShowing = ActionItemWindow.NOTHING;
    /** 画面全体のレイアウト */
    protected FrameLayout mRootLayout;
    /** 設定メニューのコンテナレイアウト */
    protected FrameLayout mRightMenuContainer;
    /** 基本メニュー画面(設定 予約 etc */
    protected LinearLayout mBaseMenu;
    /** 全画面カバー */
    protected View mGrayCover;
    /** 小ウィンドウ表示中の透明カバー */
    protected View mClearCover;
   /** 基本メニュー画面(設定 予約 etc) の項目 */
    protected View[] mMenuViewArray;
    /** RSV時*/
    protected AirportProvider mAirportProvider;
    /** baseMenuアニメーション*/
    private Animation[] mBaseMenuSlideInAnimations;
    /** baseMenuアニメーション*/
    private Animation mBaseMenuFadeOut;
    /** 開閉状態(開: false 閉: true) */
    private boolean mIsMenuOpenOffIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the window is built.
        setTheme(R.style.NormalTheme);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mActionItemWindowShowing = (ActionItemWindow) savedInstanceState.getSerializable(
                    BUNDLE_KEY_ACTION_ITEM_WINDOW);
            // Both values come from onSaveInstanceState; enums are Serializable, so they come back
            // as the same constants.
            mRightMenuShowing = (RightMenu) savedInstanceState.getSerializable(BUNDLE_KEY_RIGHT_MENU);
        } else {
            // A fresh creation starts with the home menu inactive: the arrow is shown but clicks
            // are ignored until closeActionItemWindow enables them.
            mActionItemWindowShowing = ActionItemWindow.INACTIVE_ITEM;
        }
        getSupportActionBar().setIcon(R.drawable.clear);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // 三角ボタンは有効だがメニューのクリックは不可能にする
        getSupportActionBar().setHomeButtonEnabled(false);
        // The open_off icon sets mIsMenuOpenOffIcon, so onOptionsItemSelected ignores home presses
        // from the start.
        setHomeAsUpIndicator(R.drawable.btn_menu_open_off);
        loadAnimation();

        // RSV時用
        mAirportProvider = new AirportDao(getApplication());
        onFocusableChange();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only CITY_SEARCH or SETTINGS pass this test. For them the covers and the disabled home
        // button are applied again; the fragment itself is not added here.
        if (mActionItemWindowShowing != ActionItemWindow.NOTHING
                && mActionItemWindowShowing != ActionItemWindow.INACTIVE_ITEM) {
            openSmallWindowBackGround();
        }
        onFocusableChange();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // ベースメニューが表示中のときはホームメニューを無効にする
        menu.setGroupEnabled(R.id.action_items_group, mBaseMenu.getVisibility() != View.VISIBLE);

        // The switch narrows the group state set just above. INACTIVE_ITEM disables the whole
        // group. CITY_SEARCH disables only the settings item, so the search item stays usable to
        // close its window. SETTINGS does the reverse.
        switch (mActionItemWindowShowing) {
            case INACTIVE_ITEM:
                // 三角ボタンは有効だがメニューのクリックは不可能にする
                getSupportActionBar().setHomeButtonEnabled(false);
                setHomeAsUpIndicator(R.drawable.btn_menu_open_off);
                menu.setGroupEnabled(R.id.action_items_group, false);
                break;
            case NOTHING:
                //なにもしない
                break;
            case CITY_SEARCH:
                // 都市検索のアクションメニューのみ有効にする
                MenuItem itemSettings = menu.findItem(R.id.action_settings);
                itemSettings.setEnabled(false);
                break;
            case SETTINGS:
                // 設定のアクションメニューのみ有効にする
                MenuItem itemSearch = menu.findItem(R.id.action_city_search);
                itemSearch.setEnabled(false);
                break;
            default:
                //なにもしない
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored; each case returns its own value.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                // While the open_off icon is shown (inactive state or a small window open), home
                // presses do nothing and report the item as unhandled.
                if (mIsMenuOpenOffIcon) {
                    return false;
                }

                // Home toggles the base menu: visible fades out, hidden slides in.
                if (mBaseMenu.getVisibility() == View.VISIBLE) {
                    fadeOutBaseMenu();
                } else {
                    // BaseMenuスライドメニュー
                    slideInBaseMenu(mMenuViewArray);
                }
                return true;
            case R.id.action_city_search:
                // 都市検索画面を開閉する
                if (getSupportFragmentManager().findFragmentByTag(CitySearchWindowFragment.TAG) == null) {
                    mActionItemWindowShowing = ActionItemWindow.CITY_SEARCH;
                    openSmallWindowBackGround();
                    CitySearchWindowFragment fragment = new CitySearchWindowFragment();
                    addFragmentOnTopEntireScreen(fragment, CitySearchWindowFragment.TAG);
                    // Invalidating reruns onPrepareOptionsMenu with CITY_SEARCH, which disables
                    // the settings item.
                    supportInvalidateOptionsMenu();
                } else {
                    closeActionItemWindow(CitySearchWindowFragment.TAG);
                }
                return true;
            case R.id.action_open_jal_site:
                // ネットワーク接続時のみWebサイトをブラウザで開く
                if (NetworkUtil.networkCheck(this, R.string.c_019_msg_network)) {
                    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.airline.example/"));
                    startActivity(web);
                }
                return true;
            case R.id.action_settings:
                // ダイアログ表示中は設定画面を出さずに小ウィンドウを閉じる
                if (mDialogShowing != DialogShowing.NOTHING) {
                    closeActionItemWindow();
                    return true;
                }

                if (getSupportFragmentManager().findFragmentByTag(SettingsWindowFragment.TAG) == null) {
                    // Popping to the first entry (id 0) with the inclusive flag removes every
                    // back-stack entry, so child setting screens left on the stack are gone before
                    // a new settings window is added.
                    getSupportFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE); // 孫フラグメント削除
                    mActionItemWindowShowing = ActionItemWindow.SETTINGS;
                    openSmallWindowBackGround();
                    SettingsWindowFragment fragment = new SettingsWindowFragment();
                    addFragmentOnTopEntireScreen(fragment, SettingsWindowFragment.TAG);
                    supportInvalidateOptionsMenu();
                } else {
                    closeActionItemWindow(SettingsWindowFragment.TAG);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(BUNDLE_KEY_ACTION_ITEM_WINDOW, mActionItemWindowShowing);
        outState.putSerializable(BUNDLE_KEY_RIGHT_MENU, mRightMenuShowing);
        // The state is written before super, together with the rest of the saved state.
        super.onSaveInstanceState(outState);
    }

    /**
     * アニメーション 初期化 baseMenu
     */
    private void loadAnimation() {
        // The five slide-in animations are matched to menu items by position: item 0 uses left_in,
        // item 1 uses left_in_menu2, and so on. slideInBaseMenu can therefore take at most five
        // views.
        mBaseMenuSlideInAnimations = new Animation[] {
                AnimationUtils.loadAnimation(this, R.anim.left_in),
                AnimationUtils.loadAnimation(this, R.anim.left_in_menu2),
                AnimationUtils.loadAnimation(this, R.anim.left_in_menu3),
                AnimationUtils.loadAnimation(this, R.anim.left_in_menu4),
                AnimationUtils.loadAnimation(this, R.anim.left_in_menu5)
        };
        mBaseMenuFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    /**
     * BaseMenu アニメーション Slide
     */
    protected final void slideInBaseMenu(View[] showViewArray) {
        // The gray cover goes up first. Then each view starts the animation with its own index and
        // is made visible, so the items slide in with their own timings.
        startAlphaAnimationGrayCover(true);
        int i = 0;
        for (View view : showViewArray) {
            view.startAnimation(mBaseMenuSlideInAnimations[i]);
            view.setVisibility(View.VISIBLE);
            i++;
        }
        mBaseMenu.setVisibility(View.VISIBLE);
        // ActionBar
        setHomeAsUpIndicator(R.drawable.btn_menu_close);
        // メニューを更新
        supportInvalidateOptionsMenu();
        // フォーカス
        onFocusableChange();
    }

    /**
     * BaseMenu アニメーション Fadeout
     */
    protected final void fadeOutBaseMenu() {
        // The menu becomes GONE at once, and the fade-out animation is attached just before that.
        mBaseMenu.startAnimation(mBaseMenuFadeOut);
        mBaseMenu.setVisibility(View.GONE);
        startAlphaAnimationGrayCover(false);
        onFocusableChange();
        // Switching to the plain open icon clears mIsMenuOpenOffIcon, so home can open the menu
        // again.
        setHomeAsUpIndicator(R.drawable.btn_menu_open);
        // メニューを更新
        supportInvalidateOptionsMenu();
    }

    protected final void startAlphaAnimationGrayCover(boolean isEnter) {
        // alpha animates toward 0.5 (shown) or 0.0 (hidden), while the visibility changes at once
        // in both cases.
        if (isEnter) {
            mGrayCover.animate().alpha(0.5f);
            mGrayCover.setVisibility(View.VISIBLE);
            return;
        }
        mGrayCover.animate().alpha(0.0f);
        mGrayCover.setVisibility(View.GONE);
    }

    /**
     * Fragmentを画面最上部に置く
     *
     * @param fragment 対象Fragment
     */
    protected void addFragmentOnTopEntireScreen(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The tag is what the toggle and close paths look up later. The transaction is not added
        // to the back stack, so Back does not remove this window.
        ft.add(R.id.root_frame_layout, fragment, tag); // ミニウィンドウ
        ft.commit();
    }

    protected final void openSmallWindowBackGround() {
        // When the base menu is visible, its gray cover is already up. The clear cover is always
        // shown and catches touches outside the small window.
        if (mBaseMenu.getVisibility() == View.GONE) {
            startAlphaAnimationGrayCover(true);
        }
        mClearCover.setVisibility(View.VISIBLE);
        // 三角ボタンは有効だがメニューのクリックは不可能にする
        getSupportActionBar().setHomeButtonEnabled(false);
        setHomeAsUpIndicator(R.drawable.btn_menu_open_off);
        onFocusableChange();
    }

    /**
     * This resets the window state to NOTHING even when no fragment has that tag. It also hides
     * the clear cover and hides the gray cover only if the base menu is not showing. It then
     * enables home and restores the open icon, which is the state change that leaves
     * INACTIVE_ITEM.
     */
    protected final void closeActionItemWindow(String tag) {
        closeActionItemWindowFragment(tag);

        mActionItemWindowShowing = ActionItemWindow.NOTHING;
        mClearCover.setVisibility(View.GONE);
        if (mBaseMenu.getVisibility() == View.GONE) {
            startAlphaAnimationGrayCover(false);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        setHomeAsUpIndicator(R.drawable.btn_menu_open);
        supportInvalidateOptionsMenu();
        onFocusableChange();
    }

    /**
     * 小ウィンドウのフラグメントを削除する
     *
     * @param tag Activityタグ
     */
    protected void closeActionItemWindowFragment(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // 表示されていないウィンドウ(ログイン確認をBackで閉じた後のログイン画面など)は削除不要
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    protected void displayRightMenu(Fragment fragment, String fragmentTag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // 右からスライドインするアニメーション
        transaction.setCustomAnimations(R.anim.right_in, 0);
        transaction.add(R.id.right_menu_container, fragment, fragmentTag);
        transaction.commit();
        onFocusableChange();
    }

    public void closeRightMenu(String closeFragemntTag) {
        // The state is reset right away, but the fragment is removed only after its root view
        // fades to alpha 0, in withEndAction.
        mRightMenuShowing = RightMenu.NOTHING;
        mBalloonShowing = Balloon.NOTHING;

        supportInvalidateOptionsMenu();

        // The tag must belong to a RightMenuFragment, or the cast in findFragment fails. If there
        // is no fragment with that tag, only the state reset happens.
        final RightMenuFragment rightMenuFragment = findFragment(closeFragemntTag);
        if (rightMenuFragment != null) {
            rightMenuFragment.rootView.animate().alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(rightMenuFragment);
                    transaction.commit();
                }
            });
        }
        onFocusableChange();
    }

    protected RightMenuFragment findFragment(String targetFragemntTag) {
        return (RightMenuFragment) findFragmentByTag(targetFragemntTag);
    }

    protected Fragment findFragmentByTag(String targetFragemntTag) {
        FragmentManager manager = getSupportFragmentManager();
        return manager.findFragmentByTag(targetFragemntTag);
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            // A touch on the gray cover is always consumed, even when the base menu is hidden, so
            // touches do not reach the views under it.
            case R.id.gray_cover:
                // ベースメニュー表示中ならベースメニューを閉じる
                if (mBaseMenu.getVisibility() == View.VISIBLE) {
                    fadeOutBaseMenu();
                }
                return true;
            case R.id.clear_cover:
                closeActionItemWindow();
                return true;
            default:
                return false;
        }
    }

    /** 表示中の小ウィンドウを閉じる */
    protected void closeActionItemWindow() {
        // INACTIVE_ITEM falls to default and stays as it is; only the no-argument path ignores it.
        switch (mActionItemWindowShowing) {
            case CITY_SEARCH:
                closeActionItemWindow(CitySearchWindowFragment.TAG);
                break;
            case SETTINGS:
                closeActionItemWindow(SettingsWindowFragment.TAG);
                break;
            case NOTHING:
                // 必要なし
                break;
            default:
                break;
        }
    }

    /**
     * 一度三角形だけのアイコンを設定するので、setHomeAsUpIndicatorを上書き
     *
     * @param resourceId アイコンリソースID
     */
    protected void setHomeAsUpIndicator(int resourceId) {
        getSupportActionBar().setHomeAsUpIndicator(resourceId);
        // The flag is true only for btn_menu_open_off; any other icon makes home presses active
        // again.
        mIsMenuOpenOffIcon = resourceId == R.drawable.btn_menu_open_off;
    }

    @Override
    public void onBackButtonClicked(Fragment fragment, boolean needUpdate, boolean isPanicMode) {
        // goPanicMode does not stop the rest of this method: the child screen is still popped, and
        // the settings window's onResume is called by hand so it refreshes after the pop.
        if (isPanicMode) goPanicMode();
        getSupportFragmentManager().popBackStack();
        Fragment settingWindow = getSupportFragmentManager().findFragmentByTag(SettingsWindowFragment.TAG);
        if (settingWindow != null) {
            settingWindow.onResume();
        }
        // マスタデータの更新が必要な場合
        if (needUpdate) {
            updateMaster();
        }
    }

    @Override
    public void onCitySearchItemClick(String name, String id, DomInt domInt) {
        // Picking a city only closes the search window here; the name, id and DomInt arguments are
        // not used in this class.
        closeActionItemWindow(CitySearchWindowFragment.TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAirportProvider != null) {
            // The null check covers an onDestroy that runs before onCreate reached the DAO
            // creation.
            mAirportProvider.closeDb();
        }
    }

    /**
     * フォーカスチェックを行う overrideしないでね
     */
    protected void onFocusableCheck() {
        // onFocusableCheck only forwards to onFocusableChange, so overriding onFocusableChange
        // covers both entry points.
        onFocusableChange();
    }

    /**
     * フォーカスチェック開始 overrideすればフォーカス変更時動作できる
     */
    protected void onFocusableChange() {
        // 自前コーディング
    }
}
