/*
 * Shows a map page bundled in the app's assets inside a WebView, and a Wikipedia panel for an
 * airport named by the intent. onCreate reads the code, DomInt and coordinates from the extras and
 * looks up the Airport through AirportDao. It then sets up the WebView clients and starts the
 * Wikipedia request at once. The panel fragment reports back only through showWikiProgress and
 * closeWikiDetail; every other MapOperation call is ignored. onDestroy tears down the WebView and
 * closes the database that onCreate opened.
 */
package jp.co.norvolin.flightnavi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.fragment.MapOperation;
import jp.co.norvolin.flightnavi.fragment.wiki.WikiDetailByMapPopupFragment;
import jp.co.norvolin.flightnavi.masterdata.Airport;
import jp.co.norvolin.flightnavi.masterdata.AirportProvider;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.persistence.AirportDao;
import jp.co.norvolin.flightnavi.webservice.wiki.WikiApi;
import jp.co.norvolin.flightnavi.webservice.wiki.WikiRequestDto;
import jp.co.norvolin.flightnavi.webservice.wiki.WikiResponseDto;

/**
 * 予約確認中に地球上の地点を選んだ時の地図ポップアップです。<br>
 * MapActivity と同じ地図ページと Wikipedia パネルを表示し、閉じるボタンか戻るで閉じます。
 */
public class MapPopupActivity extends BaseActivity implements MapOperation {

    public static final String TAG = "jp.co.norvolin.flightnavi.MapPopupActivity";

    private WebView mMapWebView;

    // 空港の位置情報
    private String sLatitude;
    private String sLongitude;

    /**
     * Stays true until the first onPageFinished has called initialize, so later page finishes do
     * not run it again.
     */
    private boolean startFlg = true;

    private RelativeLayout mWikiRootLayout;
    private ProgressBar wikiProgress;
    private WikiDetailByMapPopupFragment detail;

    private AirportProvider mAirportProvider;
    private Airport airport;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        String airportCode = intent.getStringExtra("airportCode");
        DomInt domInt = (DomInt) intent.getSerializableExtra("domInt");
        sLatitude = intent.getStringExtra("lat");
        sLongitude = intent.getStringExtra("lon");

        mAirportProvider = new AirportDao(getApplication());
        // requestWikiInfo dereferences this result with no null check, so the extras must name an
        // airport that is stored.
        airport = mAirportProvider.findAirportBy(airportCode, domInt);

        setContentView(R.layout.map_popup);

        findViewById(R.id.map_popup_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mWikiRootLayout = (RelativeLayout) findViewById(R.id.wikipedia_container);
        wikiProgress = (ProgressBar) findViewById(R.id.wiki_progressbar);
        detail = (WikiDetailByMapPopupFragment) getSupportFragmentManager().findFragmentById(R.id.wiki_fragment);

        // MapActivity と同じ地図ページを読み込む。外部URLはブラウザに渡す。
        mMapWebView = (WebView) findViewById(R.id.map_web_view);
        mMapWebView.getSettings().setJavaScriptEnabled(true);
        mMapWebView.getSettings().setBuiltInZoomControls(true);
        mMapWebView.loadUrl("file:///android_asset/map/map.html");
        mMapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.contains("http://") || url.contains("https://")) {
                    mMapWebView.stopLoading();
                    // When offline, networkCheck shows its error dialog and returns false, so no
                    // browser is started.
                    if (NetworkUtil.networkCheck(MapPopupActivity.this, R.string.m_005_msg_network)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The coordinates go in unquoted as JS number literals, once after the first load.
                if (startFlg) {
                    // For example, lat "35.55" and lon "139.78" produce
                    // javascript:initialize(35.55,139.78).
                    view.loadUrl("javascript:initialize(" + sLatitude + "," + sLongitude + ")");
                    startFlg = false;
                }
            }
        });
        mMapWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Page alerts appear as short toasts. confirm() releases the waiting alert call,
                // and returning true stops the WebView from showing its own dialog.
                Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }
        });

        requestWikiInfo();
    }

    private void requestWikiInfo() {
        // A null or empty page name picks the local fallback below instead of a request.
        String wikiUrl = airport.getFyi().getWikiPageName();

        // The panel and its spinner are shown before any result arrives; the fragment changes the
        // spinner later through showWikiProgress.
        mWikiRootLayout.setVisibility(View.VISIBLE);
        wikiProgress.setVisibility(View.VISIBLE);
        // The popup fragment ignores the travel entry, so it stays hidden.
        detail.setVisibilityTravelMenu(false);

        if (TextUtils.isEmpty(wikiUrl)) {
            // No network call is made here: the fragment receives a response built from the
            // airport's Japanese name.
            detail.accept(new WikiResponseDto(airport.getName().getJp()), false);
        } else {
            WikiRequestDto wikiRequest = new WikiRequestDto(WikiRequestDto.DEFAULT_ENDPOINT);
            // Asks the parse action for JSON and follows redirects, so a page name that redirects
            // still resolves.
            wikiRequest.setFormat("json")
                    .setAction("parse")
                    .setPage(wikiUrl)
                    .redirectOn();
            // The same fragment is passed as the receiver of the response.
            new WikiApi(getApplication()).get(wikiRequest, detail);
        }
    }

    @Override
    public void showWikiProgress(int visibility) {
        // Called by the fragment, with a View visibility constant.
        wikiProgress.setVisibility(visibility);
    }

    @Override
    public void closeWikiDetail() {
        // Hides the whole panel, not only the fragment's content.
        mWikiRootLayout.setVisibility(View.GONE);
    }

    // The popup fragment handles none of its buttons, so the other operations do nothing here.
    @Override
    public void showPanoramio() {
    }

    @Override
    public void showTravel() {
    }

    @Override
    public void closeRightMenu() {
    }

    @Override
    public void inactiveMenuBar() {
    }

    @Override
    public void closeRightMenuNearBy() {
    }

    @Override
    public void wikiRequest() {
    }

    @Override
    public void showShareDialog() {
    }

    @Override
    public void showTwitterShare(boolean isError, int msgResId) {
    }

    @Override
    public void invisibleCloseButton() {
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the close button, back and every other finish path use the
        // fade-out exit animation.
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops loading and drops both clients before destroy, so no callback can reach the
        // destroyed activity.
        if (mMapWebView != null) {
            mMapWebView.stopLoading();
            mMapWebView.setWebChromeClient(null);
            mMapWebView.setWebViewClient(null);
            ViewGroup parentView = (ViewGroup) mMapWebView.getParent();
            if (parentView != null) {
                // The view is detached from its parent before destroy is called on it.
                parentView.removeView(mMapWebView);
            }
            mMapWebView.destroy();
            mMapWebView = null;
        }
        if (mAirportProvider != null) {
            // Closes the database that AirportDao opened in onCreate.
            mAirportProvider.closeDb();
        }
    }
}
