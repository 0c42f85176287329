/*
 * Shows one airport on a map page loaded from the app's assets into a WebView, with a wiki detail
 * panel over the map and side panels for route search, travel reports and sharing. The airport
 * comes from the launching intent or from a later city search, and its coordinates are pushed into
 * the page by running JavaScript such as initialize(lat,lon). The page calls back through the
 * JavaScriptEvent bridge to report the current position, save route-search history and report a
 * geolocation error. Results go back to the caller through setResult and finish, carrying the
 * master-update flag. After panels open or close, onFocusableCheck is called, and
 * onFocusableChange picks the one area that may take focus.
 */
package jp.co.norvolin.flightnavi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.fragment.MapOperation;
import jp.co.norvolin.flightnavi.fragment.travel.TravelReportFragment;
import jp.co.norvolin.flightnavi.fragment.wiki.SelectShareDialogFragment;
import jp.co.norvolin.flightnavi.fragment.wiki.WikiDetailFragment;
import jp.co.norvolin.flightnavi.masterdata.Airport;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.DateTimeUtil;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.webservice.wiki.WikiApi;
import jp.co.norvolin.flightnavi.webservice.wiki.WikiRequestDto;
import jp.co.norvolin.flightnavi.webservice.wiki.WikiResponseDto;

import org.apache.commons.lang3.StringUtils;

public class MapActivity extends BaseMenuActivity implements
        View.OnClickListener, MapOperation {

    public static final String TAG = "jp.co.norvolin.flightnavi.MapActivity";

    private ImageButton mMenuPanoramio;
    private ImageButton mMenuSearchRoute;
    private ImageButton mMenuInfo;
    private ImageButton mMenuShare;

    /**
     * SharedPreferences key for route-search history, stored as at most three distinct codes
     * joined by commas, oldest first.
     */
    private final String ROUTE_SEARCH_HISTORY = "route_search_history";

    /**
     * Each value names the area that refreshFocusable lets take focus while it blocks the others.
     */
    private enum MapMode {
        BASE_MENU,
        RIGHT_MENU,
        REFRESH,
        BASE_MENU_WIKI,
        BASE_MENU_ROUTE
    }

    private MenuItem mSetting;

    private WebView mMapWebView;

    // カレントの位置情報　
    private String curLatitude;
    private String curLongitude;

    // 空港の位置情報　
    private String sLatitude;
    private String sLongitude;

    /**
     * True until the first page load finishes, so initialize is run only once from onPageFinished;
     * later re-centering is done directly by onClick and onCitySearchItemClick.
     */
    private boolean startFlg = true;

    // Wiki
    private WikiApi wikiApi;
    private RelativeLayout mWikiRootLayout;
    private ProgressBar wikiProgress;

    private WikiDetailFragment detail;
    /**
     * Holds the travel fragment while it is shown in the right menu; cleared again by
     * closeRightMenu.
     */
    private Fragment rightModuleFragment;

    private Airport airport;

    /**
     * Set by updateMaster and returned to the caller in both the flight-search and the
     * switch-earth results.
     */
    private boolean updateMaster = false;

    // JSの文字列リテラル内に埋め込むためにエスケープする
    private static String escapeJsString(String value) {
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before each quote would itself be doubled. Example: a'b becomes a\'b, which fits
        // inside '...'.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Registered as "JavaScriptEvent", the name the page script uses. WebView calls these methods
     * on a background thread, so any view change is posted with runOnUiThread.
     */
    private class JavaScriptEvent {

        @JavascriptInterface
        public void currentPosition(String lat, String lon) {
            // Reading the visibility here is off the UI thread; only the hide itself is posted to
            // the UI thread.
            if (mWikiRootLayout.getVisibility() == View.VISIBLE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWikiRootLayout.setVisibility(View.GONE);
                        onFocusableCheck();
                    }
                });
            }

            // Written from the bridge thread and read nowhere else in this class.
            curLatitude = lat;
            curLongitude = lon;
        }

        @JavascriptInterface
        public void updateHistory(String sCode, String dCode) {
            // 履歴を持つ
            List<String> history = new ArrayList();

            // 履歴を取得
            String pHistory = SharedPreferencesManager.getPreference(getApplicationContext(), ROUTE_SEARCH_HISTORY, null);
            // The stored value is split on commas and blank pieces are dropped, so an empty or
            // missing preference gives an empty list.
            if (!TextUtils.isEmpty(pHistory)) {
                String[] splitHistory = pHistory.split(",");
                for (String str : splitHistory) {
                    if (!TextUtils.isEmpty(str)) {
                        history.add(str);
                    }
                }
            }

            if (sCode != null) {
                // Commas are removed so a code cannot split into two entries when the list is
                // joined and read back; the literal text undefined is skipped like an empty code.
                String trimCode = sCode.replaceAll(",", "").trim();
                if (!TextUtils.isEmpty(trimCode) && !trimCode.equals("undefined")) {
                    history.add(trimCode);
                }
            }

            if (dCode != null) {
                String trimCode = dCode.replaceAll(",", "").trim();
                if (!TextUtils.isEmpty(trimCode) && !trimCode.equals("undefined")) {
                    history.add(trimCode);
                }
            }

            // Nothing is saved or sent to the page when there is no stored history and neither
            // code is usable.
            if (history.size() == 0) {
                return;
            }

            List<String> result = new ArrayList();
            boolean isHistory = false;
            // Walks the list from newest to oldest, keeps the first time each code appears and
            // inserts older ones at the front, so the result stays oldest-first with at most three
            // entries. Example: stored HND,NRT,KIX plus NRT and CDG gives the list
            // HND,NRT,KIX,NRT,CDG; the walk yields CDG, then NRT,CDG, then KIX,NRT,CDG and stops,
            // so KIX,NRT,CDG is saved.
            for (int i = history.size(); i > 0; i--) {
                String str = history.get(i - 1);

                if (result.size() != 0) {
                    isHistory = true;
                    for (String saveStr : result) {
                        if (str.equals(saveStr)) {
                            isHistory = false;
                            break;
                        }
                    }
                } else {
                    result.add(str);
                }
                if (isHistory) {
                    result.add(0, str);

                    // Size is checked only after an insert; the first add to an empty list never
                    // reaches three.
                    if (result.size() == 3) {
                        break;
                    }
                }
            }

            // 履歴を保存します。
            final String joinedHistory = StringUtils.join(result, ",");
            SharedPreferencesManager.setPreference(getApplicationContext(), ROUTE_SEARCH_HISTORY, joinedHistory);

            runOnUiThread(new Runnable() {
                public void run() {
                    // Sends the saved list back to the page so its route form shows the trimmed
                    // history.
                    mMapWebView.loadUrl("javascript:JLET_route.setupHistory('" + escapeJsString(joinedHistory) + "')");
                }
            });
        }

        @JavascriptInterface
        public void errorGeoLocation() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Runs on the UI thread because checkLocationPermission may touch views or
                    // show dialogs.
                    checkLocationPermission();		}
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Extras airportCode, domInt, lat and lon come from the launching intent; the map starts
        // at lat/lon, and the current position starts there too.
        String airportCode = intent.getStringExtra("airportCode");
        DomInt domInt = (DomInt) intent.getSerializableExtra("domInt");
        sLatitude = intent.getStringExtra("lat");
        sLongitude = intent.getStringExtra("lon");

        curLatitude = sLatitude;
        curLongitude = sLongitude;

        // The rest of onCreate calls methods on this airport, so a lookup that returns null stops
        // creation with an exception.
        airport = mAirportProvider.findAirportBy(airportCode, domInt);
        // A window restored with the screen keeps its state; onResume shows its covers again.
        if (savedInstanceState == null) {
            mActionItemWindowShowing = ActionItemWindow.NOTHING;
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        setHomeAsUpIndicator(R.drawable.btn_menu_open);

        // The layout must be set before findViewById below, and it must contain wiki_fragment,
        // which is taken as the detail panel.
        setContentView(R.layout.activity_map);

        wikiApi = new WikiApi(getApplication());
        mWikiRootLayout = (RelativeLayout) this.findViewById(R.id.wikipedia_container);
        wikiProgress = (ProgressBar) this.findViewById(R.id.wiki_progressbar);
        detail = (WikiDetailFragment) getSupportFragmentManager().findFragmentById(
                R.id.wiki_fragment);

        // MapのJSを読み込み。
        mMapWebView = (WebView) this.findViewById(R.id.map_web_view);
        mMapWebView.getSettings().setJavaScriptEnabled(true);
        mMapWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mMapWebView.getSettings().setBuiltInZoomControls(true);
        mMapWebView.getSettings().setDatabaseEnabled(true);
        // The geolocation database lives in the app's private "database" directory.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mMapWebView.getSettings().setGeolocationEnabled(true);
        mMapWebView.getSettings().setGeolocationDatabasePath(dir);
        mMapWebView.addJavascriptInterface(new JavaScriptEvent(), "JavaScriptEvent");
        // The map page comes from the app's assets. The JavaScript bridge is added before the load
        // so the page can call it from its first script.
        mMapWebView.loadUrl("file:///android_asset/map/map.html");
        mMapWebView.setWebViewClient(new WebViewClient() {
            private final String[] sCheckPartialMatchUrl = { "http://", "https://" };

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                for (String part : sCheckPartialMatchUrl) {
                    if (url.contains(part)) {
                        mMapWebView.stopLoading();
                        if (!NetworkUtil.networkCheck(MapActivity.this, R.string.m_005_msg_network)) {
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return;
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The coordinates are joined into the script without quotes, so they must be
                // numeric text; a null value yields initialize(null,null).
                if (startFlg) {
                    view.loadUrl("javascript:initialize(" +
                            sLatitude + "," + sLongitude + ")");

                    startFlg = false;
                }
            }
        });
        mMapWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location access to each origin that asks, and does not keep the grant
                // beyond this prompt.
                callback.invoke(origin, true, false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Shows page alerts as a toast instead of a dialog; confirm lets the script go on,
                // and returning true marks the alert as handled.
                Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }
        });

        // Must run before showRouteSearchMenu and the visibility calls below, which use the
        // buttons and covers it looks up.
        findViewAndSetListener();

        // Menus start hidden. requestWikiInfo then opens the wiki panel over the map right away.
        showRouteSearchMenu(airport.getUtc().getTimezone());
        mBaseMenu.setVisibility(View.GONE);
        mGrayCover.setVisibility(View.GONE);
        mClearCover.setVisibility(View.GONE);

        requestWikiInfo();

        // 利用ガイドの自動表示
        showHelpMapMenu();

        // 端末のサイズを取得
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRootLayout.getLayoutParams();

        // mapの表示サイズをセット
        layoutParams.height = metrics.heightPixels - (int) (55 * metrics.density);

        // mapの表示サイズをセットした状態で再表示
        mRootLayout.setLayoutParams(layoutParams);
    }

    // 利用ガイドの自動表示
    private void showHelpMapMenu() {
        // The flag is set before the guide is launched, so it opens only on the first visit. When
        // it closes with RESULT_CODE_CLOSE, onActivityResult calls activeMenuBar.
        if (!SharedPreferencesManager.isShowHelpMapMenu(getApplicationContext())) {
            // フラグを切り替えてマップ画面の利用ガイドを表示する
            SharedPreferencesManager.setShowHelpMapMenu(getApplicationContext(), true);
            Intent intent = new Intent(MapActivity.this, HelpMapMenuActivity.class);//ヘルプ起動
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void wikiRequest() {
        // Returns to the caller with the current airport's code and DomInt so it can open a flight
        // search for that airport.
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putBoolean(FlightNaviConst.UPDATE_MASTER_FLG, updateMaster);
        data.putString(FlightNaviConst.ARRIVAL_AIRPORT_CODE, airport.getCode());
        data.putSerializable(FlightNaviConst.ARRIVAL_AIRPORT_DOMINT, airport.getDomInt());
        intent.putExtras(data);
        setResult(RESULT_CODE_SHOW_FLIGHT_SEARCH, intent);
        finish();

        // Runs after finish, which has already asked for the fade transition, and asks for no
        // animation for this exit.
        overridePendingTransition(0, 0);
    }

    @Override
    public void updateMaster() {
        updateMaster = true;
    }

    /**
     * Besides the buttons, it sets the shared root, base menu, right-menu container and cover
     * views used by the base class.
     */
    private void findViewAndSetListener() {
        mRootLayout = (FrameLayout) findViewById(R.id.root_frame_layout);
        mBaseMenu = (LinearLayout) findViewById(R.id.map_base_menu);

        mMenuSearchRoute = (ImageButton) findViewById(R.id.menu_search_route);
        mMenuSearchRoute.setOnClickListener(this);
        mMenuInfo = (ImageButton) findViewById(R.id.menu_info);
        mMenuInfo.setOnClickListener(this);
        mMenuShare = (ImageButton) findViewById(R.id.menu_share);
        mMenuShare.setOnClickListener(this);

        mRightMenuContainer = (FrameLayout) findViewById(R.id.right_menu_container);
        mGrayCover = findViewById(R.id.gray_cover);
        mGrayCover.setOnTouchListener(this);
        mClearCover = findViewById(R.id.clear_cover);
        mClearCover.setOnTouchListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        mSetting = menu.findItem(R.id.action_settings);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Any action-item window state other than NOTHING, including INACTIVE_ITEM, disables the
        // site-opening item until activeMenuBar restores NOTHING and the menu is rebuilt.
        switch (mActionItemWindowShowing) {
            case NOTHING:
                break;
            default:
                MenuItem mi = menu.findItem(R.id.action_open_jal_site);
                mi.setEnabled(false);
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles shared items first; only items it leaves alone reach the switch
        // below.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                return true;

            case R.id.action_switch_earth:
                Intent intent = new Intent();
                Bundle data = new Bundle();
                data.putBoolean(FlightNaviConst.UPDATE_MASTER_FLG, updateMaster);
                intent.putExtras(data);
                // Leaves the map with RESULT_CODE_SWITCH_EARTH and the master-update flag; unknown
                // items return false.
                setResult(RESULT_CODE_SWITCH_EARTH, intent);
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Every button click first fades the base menu out, even if a later network check fails.
        fadeOutBaseMenu();

        switch (view.getId()) {
            case R.id.menu_info:
                if (!NetworkUtil.networkCheck(this, R.string.m_006_msg_network)) {
                    return;
                }

                closeRightMenu();
                mRightMenuShowing = RightMenu.NOTHING;

                // Re-centers on the airport coordinates, not on the position last reported by the
                // page.
                mMapWebView.loadUrl("javascript:initialize(" +
                        sLatitude + "," + sLongitude + ")");

                mWikiRootLayout.setVisibility(View.VISIBLE);
                onFocusableCheck();
                break;

            case R.id.menu_search_route:
                closeRightMenu();
                // ROUTE is set before the page shows its route form, so focus goes to the map in
                // onFocusableChange.
                mRightMenuShowing = RightMenu.ROUTE;
                mMapWebView.loadUrl("javascript:showRoute()");
                // The stored history is pushed into the form each time it opens, since the page
                // only gets it from here or from updateHistory.
                String history = SharedPreferencesManager.getPreference(this, ROUTE_SEARCH_HISTORY, null);
                if (!TextUtils.isEmpty(history)) {
                    mMapWebView.loadUrl("javascript:JLET_route.setupHistory('" + escapeJsString(history) + "')");
                }

                mWikiRootLayout.setVisibility(View.GONE);
                onFocusableCheck();
                break;

            case R.id.menu_share:
                showShareDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void invisibleCloseButton() {
    }

    @Override
    public void showTravel() {
        // The right menu is closed before the network check, so with no network it stays closed
        // and mRightMenuShowing keeps its old value.
        closeRightMenu();
        if (!NetworkUtil.networkCheck(this, R.string.m_031_msg_network)) {
            return;
        }

        mRightMenuShowing = RightMenu.TRAVEL;
        mWikiRootLayout.setVisibility(View.GONE);

        Airport.Fyi fyi = airport.getFyi();
        rightModuleFragment = new TravelReportFragment();
        Bundle bundle = new Bundle();
        // The travel fragment gets the airport's area type and key, whether the airport is
        // domestic, and a flag to show its own close button.
        bundle.putBoolean("visible_close_button", true);
        bundle.putString("area_type", fyi.getAreaType());
        bundle.putString("area_key", fyi.getAreaKey());
        bundle.putBoolean("is_dom", airport.getDomInt() == DomInt.DOMESTIC);
        rightModuleFragment.setArguments(bundle);

        displayRightMenu(rightModuleFragment, TravelReportFragment.TAG);
    }

    @Override
    public void showShareDialog() {
        SelectShareDialogFragment.newInstance(this).show(getFragmentManager(),
                SelectShareDialogFragment.TAG);
    }

    @Override
    public void showPanoramio() {
    }

    @Override
    public void showTwitterShare(boolean isError, final int msgResId) {

        if (isError) {
            new AlertDialogManager(this, new AlertDialogManager.AlertDialogListener() {

                @Override
                public void onOkClick() {
                    // Only the not-logged-in and not-authorized messages lead on to the settings
                    // item after OK; other errors just close the dialog.
                    if (msgResId == R.string.m_027_msg_twitter_no_login
                            || msgResId == R.string.m_030_msg_twitter_no_auth) {
                        onOptionsItemSelected(mSetting);
                    }
                }
            })
                    .errorDialog(R.string.dlg_title_confirm, msgResId,
                            android.R.drawable.ic_dialog_alert);
        } else {
            View view = findViewById(android.R.id.content).getRootView();
            // The old drawing cache is dropped so getDrawingCache renders the screen anew. The
            // bitmap is left on the application object for TwitterShareActivity to read.
            view.setDrawingCacheEnabled(true);
            view.destroyDrawingCache();

            ((FlightNaviApplication) getApplication()).setBitmap(view.getDrawingCache());
            // The capture comes before closeRightMenu, so an open travel panel appears in the
            // image.
            closeRightMenu();
            startActivityForResult(new Intent(this, TwitterShareActivity.class), REQUEST_TWITTER_SHARE_CODE);
        }
    }

    @Override
    public void onCitySearchItemClick(String code, String name, DomInt domInt) {
        super.onCitySearchItemClick(code, name, domInt);
        // The menu is closed and reset before the network check, so with no network the old
        // airport and map stay shown.
        closeRightMenu();
        mRightMenuShowing = RightMenu.NOTHING;
        if (!NetworkUtil.networkCheck(this, R.string.m_006_msg_network)) {
            return;
        }
        // The new airport and its coordinates replace both the airport and the current position
        // before the map and wiki panel are refreshed.
        airport = mAirportProvider.findAirportBy(code, domInt);
        sLatitude = airport.getLatLon().getLatitude();
        sLongitude = airport.getLatLon().getLongitude();
        curLatitude = sLatitude;
        curLongitude = sLongitude;

        showRouteSearchMenu(airport.getUtc().getTimezone());
        mMapWebView.loadUrl("javascript:initialize(" +
                sLatitude + "," + sLongitude + ")");

        // Wiki情報のリクエスト
        requestWikiInfo();
    }

    private void showRouteSearchMenu(String timeZone) {
        // For airports in the Japan time zone the route-search button is hidden and left out of
        // mMenuViewArray; elsewhere it is the third entry.
        if (DateTimeUtil.TIME_ZONE_JAPAN.equalsIgnoreCase(timeZone)) {
            mMenuViewArray =  new View[]{mMenuInfo, mMenuShare};

            // ひとつメニューを非表示にします。
            mMenuSearchRoute.setVisibility(View.GONE);
        } else {
            mMenuViewArray =  new View[]{mMenuInfo, mMenuShare, mMenuSearchRoute};
        }
    }

    private void requestWikiInfo() {
        String wikiUrl = airport.getFyi().getWikiPageName();
        String name = airport.getName().getJp();

        mWikiRootLayout.setVisibility(View.VISIBLE);
        wikiProgress.setVisibility(View.VISIBLE);

        String areaType = airport.getFyi().getAreaType();
        String areaKey = airport.getFyi().getAreaKey();
        // The travel entry in the detail panel is offered only when the airport has both an area
        // type and an area key.
        boolean isTravel = !TextUtils.isEmpty(areaType) && !TextUtils.isEmpty(areaKey);
        detail.setVisibilityTravelMenu(isTravel);

        // With no wiki page name, the panel gets a local response holding only the Japanese
        // airport name, and no request is made.
        if (TextUtils.isEmpty(wikiUrl)) {
            // Wikipediaの詳細情報を取得しない場合
            WikiResponseDto res = new WikiResponseDto(name);
            detail.accept(res, false);
        } else {
            WikiRequestDto wikiRequest = new WikiRequestDto(WikiRequestDto.DEFAULT_ENDPOINT);
            // Asks for the page parsed as JSON, following redirects. The detail fragment receives
            // the response as the callback.
            wikiRequest.setFormat("json")
                    .setAction("parse")
                    .setPage(wikiUrl)
                    .redirectOn();
            wikiApi.get(wikiRequest, detail);
        }
    }

    @Override
    public void showWikiProgress(int visibility) {
        wikiProgress.setVisibility(visibility);
    }

    @Override
    protected void displayRightMenu(Fragment fragment, String tag) {
        super.displayRightMenu(fragment, tag);
    }

    @Override
    public void closeRightMenu(String tag) {
        super.closeRightMenu(tag);
    }

    /**
     * Only the TRAVEL state closes a fragment here, and mRightMenuShowing is not reset; callers
     * set the new state themselves after this call.
     */
    @Override
    public void closeRightMenu() {
        switch (mRightMenuShowing) {
            case TRAVEL:
                closeRightMenu(TravelReportFragment.TAG);
                rightModuleFragment = null;
                break;
        }
    }

    @Override
    public void closeRightMenuNearBy() {
        switch (mRightMenuShowing) {
        }
    }

    @Override
    public void closeWikiDetail() {
        mWikiRootLayout.setVisibility(View.GONE);
        onFocusableCheck();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The help guide closing with RESULT_CODE_CLOSE re-enables the menu bar. A share that ends
        // unauthorized opens settings through the settings item.
        if ((requestCode == REQUEST_CODE) && (resultCode == RESULT_CODE_CLOSE)) {
            activeMenuBar();
        }
        else if (requestCode == REQUEST_TWITTER_SHARE_CODE && resultCode == RESULT_TWITTER_SHARE_UNAUTH) {
            onOptionsItemSelected(mSetting);
        }

        // Every result is also handed to each non-null fragment, so fragments get results for
        // screens started through this activity.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void inactiveMenuBar() {
        // Marks the menu bar inactive and rebuilds the options menu so onPrepareOptionsMenu
        // disables the site item.
        mActionItemWindowShowing = ActionItemWindow.INACTIVE_ITEM;

        supportInvalidateOptionsMenu();
    }

    public void activeMenuBar() {
        mActionItemWindowShowing = ActionItemWindow.NOTHING;
        // Restores the menu state and home indicator set in onCreate, then rebuilds the menu so
        // the site item is enabled again.
        getSupportActionBar().setHomeButtonEnabled(true);
        setHomeAsUpIndicator(R.drawable.btn_menu_open);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading is stopped and both clients are detached before destroy, so no page callback
        // reaches this activity afterwards.
        mMapWebView.stopLoading();
        mMapWebView.clearCache(true);
        mMapWebView.clearFormData();
        mMapWebView.clearHistory();
        mMapWebView.setWebChromeClient(null);
        mMapWebView.setWebViewClient(null);
        unregisterForContextMenu(mMapWebView);

        // The WebView is removed from its parent before destroy, since a WebView still attached to
        // the view tree should not be destroyed.
        ViewGroup parentView = (ViewGroup) mMapWebView.getParent();
        if (parentView != null)
            parentView.removeView(mMapWebView);

        mMapWebView.removeAllViews();
        mMapWebView.destroy();
        mMapWebView = null;

        if (mMenuPanoramio != null) {
            mMenuPanoramio.setImageDrawable(null);
        }
        if (mMenuSearchRoute != null) {
            mMenuSearchRoute.setImageDrawable(null);
        }
        if (mMenuInfo != null) {
            mMenuInfo.setImageDrawable(null);
        }

        mWikiRootLayout = null;
        detail = null;
        rightModuleFragment = null;
        mSetting = null;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    protected void onFocusableChange() {
        Log.d("***onFocusableChange", "Map");
        // mBaseMenu is null until findViewAndSetListener runs, so focus checks before that do
        // nothing.
        if (mBaseMenu == null) {
            return;
        }
        // Cases are checked in priority order: base menu, then any right menu other than route or
        // any action-item window other than NOTHING and INACTIVE_ITEM, then wiki, then route.
        // Example: with ROUTE showing and the wiki panel visible, BASE_MENU_WIKI wins because wiki
        // is checked first.
        if (mBaseMenu.getVisibility() == View.VISIBLE) {
            refreshFocusable(MapMode.BASE_MENU);
        } else if ((mRightMenuShowing != RightMenu.NOTHING && mRightMenuShowing != RightMenu.ROUTE) ||
                (mActionItemWindowShowing != ActionItemWindow.NOTHING && mActionItemWindowShowing != ActionItemWindow.INACTIVE_ITEM)) {
            refreshFocusable(MapMode.RIGHT_MENU);
        } else if (mWikiRootLayout.getVisibility() == View.VISIBLE) {
            refreshFocusable(MapMode.BASE_MENU_WIKI);
        } else if (mRightMenuShowing == RightMenu.ROUTE) {
            refreshFocusable(MapMode.BASE_MENU_ROUTE);
        } else {
            refreshFocusable(MapMode.REFRESH);
        }
    }

    private void refreshFocusable(MapMode mode) {
        Log.d("***refreshFocusable", "Map mode:" + mode);
        // Each mode blocks focus in all areas but one and then requests focus there; the map
        // WebView also has its own focusable flag switched.
        switch (mode) {
            case BASE_MENU:
                mMapWebView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mMapWebView.setFocusable(false);
                mWikiRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mBaseMenu.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mRightMenuContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mBaseMenu.requestFocus();
                break;
            case RIGHT_MENU:
                mMapWebView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mMapWebView.setFocusable(false);
                mWikiRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mBaseMenu.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mRightMenuContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mRightMenuContainer.requestFocus();
                break;
            case BASE_MENU_WIKI:
                mMapWebView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mMapWebView.setFocusable(true);
                mWikiRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mBaseMenu.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mRightMenuContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mWikiRootLayout.requestFocus();
                break;
            case BASE_MENU_ROUTE:
                mMapWebView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mMapWebView.setFocusable(true);
                // Only this mode makes the map focusable in touch mode, so the route form in the
                // page can take focus from a tap.
                mMapWebView.setFocusableInTouchMode(true);
                mWikiRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mBaseMenu.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mRightMenuContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mMapWebView.requestFocus(View.FOCUS_DOWN);
                break;
            default:
                mMapWebView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mMapWebView.setFocusable(true);
                mWikiRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mBaseMenu.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mRightMenuContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mMapWebView.requestFocus();
                break;
        }
    }

    @Override
    protected void onFocusableCheck() {
        super.onFocusableCheck();
    }
}
