/*
 * Shows international seat-availability results in the inherited WebView. After a successful
 * login, the fragment POSTs search conditions built from an InternationalVacancyBean to a fixed
 * dispatcher URL and installs a custom WebViewClient that checks each navigation. When a page's
 * URL contains the availability marker, its HTML is sent back through a JavaScript bridge
 * registered as "HTMLOUT", and a match against the success-hook strings starts the digest
 * animation. Return-to-module URLs close the fragment, and listed external domains open in the
 * device browser. The bean is kept in the arguments and in saved state, so a recreated fragment
 * can rebuild the same request.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.CommonUtil;
import jp.co.norvolin.flightnavi.util.DateTimeUtil;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.norvolin.flightnavi.util.ParamsBuilder;

import org.apache.http.util.EncodingUtils;

/**
 * *************************************************************************************************
 * 国際線空席照会フラグメント
 **************************************************************************************************/
public class InternationalFlightSearchSpWebFragment extends FlightSearchSpWebFragment {
    /**
     * この文字列を含む場合、Webビューをデフォルトブラウザへ切り替えて開く
     */
    private static final String[] OPEN_DEFAULT_BROWSER_DOMAIN = new String[]{
            "www.airline.example", "www.pubanzen.mofa.go.jp", "www.tours.example",};
    /**
     * この記述を含む場合はホワイトリスト、アプリ内WEBビュー処理とする。
     */
    private static final String[] OPEN_DEFAULT_BROWSER_EXCLUDING_PARTIAL_URLS = new String[]{
            "www.airline.example/cgi-bin/app/facade/index.cgi",};
    /**
     * 接続元から部分一致させる際に判定用とするURL群
     */
    private static final String[] sCheckFlightSearchPartialMatchUrl = new String[] {
            "availability",
            "availability", };

    /**
     * The tag comes from Class.toString, so it reads "class " followed by the fully qualified
     * name.
     */
    public static final String TAG = InternationalFlightSearchSpWebFragment.class.toString();

    /**
     * Holds the search conditions. They come from the arguments on first creation or from saved
     * state after recreation, and must be non-null before loadPostUrl runs, because
     * getScheduleFlightInfoParam dereferences them.
     */
    private InternationalVacancyBean mVacancyBean;

    /**
     * The bean travels under the key "vacancyBean", the same key that onCreate and
     * onSaveInstanceState use, so all three must change together.
     */
    public static InternationalFlightSearchSpWebFragment newInstance(
            InternationalVacancyBean vacancyBean) {
        InternationalFlightSearchSpWebFragment fragment = new InternationalFlightSearchSpWebFragment();
        Bundle args = new Bundle();
        args.putParcelable("vacancyBean", vacancyBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments. mDomInt is assigned on every creation,
        // so a restored fragment draws the international dots when it closes.
        mDomInt = DomInt.INTERNATIONAL;
        if (savedInstanceState != null) {
            mVacancyBean = savedInstanceState.getParcelable("vacancyBean");
        } else {
            mVacancyBean = getArguments().getParcelable("vacancyBean");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the bean under the key that onCreate checks first, so a recreated fragment builds
        // its request from this copy rather than from the original arguments.
        outState.putParcelable("vacancyBean", mVacancyBean);
    }

    /**
     * POSTにより空席照会画面へ遷移し結果を表示する。
     */
    @Override
    protected void loadPostUrl(boolean isSuccessLogin) {
        // On a failed login, shows an error dialog whose OK closes the fragment, then returns
        // before the WebView is touched, so no request is sent.
        if (!isSuccessLogin) {
            // ログイン失敗時のエラーダイアログ表示
            new AlertDialogManager(getActivity(), new AlertDialogManager.AlertDialogListener() {

                @Override
                public void onOkClick() {
                    removeFragment();
                }
            }).errorDialog(R.string.dlg_title_confirm,
                    R.string.e_008_msg_flight_search_dom_login_error,
                    android.R.drawable.ic_dialog_alert);

            return;
        }

        // The bridge must be registered under "HTMLOUT" because onPageFinished injects JavaScript
        // that calls window.HTMLOUT.parseHTMLFlightSearch. Without it, page HTML never reaches
        // LoadListener and the animation never starts.
        mWebView.addJavascriptInterface(new LoadListener(), "HTMLOUT");
        // NetworkUtil decides whether the dispatcher URL needs HTTP authentication. A non-null
        // array supplies the host, realm and credentials stored on the WebView before the POST is
        // sent.
        String[] baseAuth = NetworkUtil.needAuthentication("https://sp.airline.example/JmbSp/JR/Dispatcher_ja.do");
        if (baseAuth != null) {
            mWebView.setHttpAuthUsernamePassword(baseAuth[0], baseAuth[4], baseAuth[2], baseAuth[3]);
        }
        String requestBody = getScheduleFlightInfoParam();

        Logger.d("POST要求");
        Logger.d("url=" + "https://sp.airline.example/JmbSp/JR/Dispatcher_ja.do");
        Logger.d("params=" + requestBody);

        // Sends the built parameter string as the POST body. The cache mode then lets cached
        // responses be used even when stale, with the network as fallback.
        mWebView.postUrl("https://sp.airline.example/JmbSp/JR/Dispatcher_ja.do", EncodingUtils.getBytes(requestBody, "BASE64"));
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(new InternationalFlightSearchSpWebViewClient());
    }

    /**
     * 空席照会条件パラメータを取得する
     *
     * @return スケジュールの空席情報照会用パラメータ
     */
    private String getScheduleFlightInfoParam() {
        // Builds the form body. A round trip sends PATTERN 2B and adds the second-leg keys, while
        // a one-way search sends 1B with the first leg only. Each DEPARTURE_DATE value is the
        // leg's date as yyyyMMdd followed directly by its selected time string.
        FragmentActivity activity = getActivity();
        boolean isRoundTrip = mVacancyBean.isRoundTrip();
        // The second leg mirrors the first: DEPARTURE_AREA_2 takes arrivalArea1 and ARRIVAL_AREA_2
        // takes departureArea1. Youth, child and infant counts are sent only when above zero.
        // SIMULTANEOUS_UPGRADE=TRUE is sent only when member info is stored and ugFlg is "1".
        String requestData = new ParamsBuilder()
                .putInterDispatcherParams(activity, FlightNaviConst.URL_INT_TO_VACANCY)
                .putInterCommonParams(SharedPreferencesManager.getInterEnc(activity))
                .put("PATTERN", isRoundTrip ? "2B" : "1B")
                .put("DEPARTURE_DATE_1", (DateTimeUtil.formatYyyyMMdd(mVacancyBean.getDepartureDate1ToDate().getTime()) + mVacancyBean.getSelectTime()))
                .putIf(isRoundTrip, "DEPARTURE_DATE_2", (DateTimeUtil.formatYyyyMMdd(mVacancyBean.getDepartureDate2ToDate().getTime()) + mVacancyBean.getSelectTime2()))
                .put("DEPARTURE_LOCATION_1", mVacancyBean.getDepartureLocation1())
                .putIf(isRoundTrip, "DEPARTURE_LOCATION_2", mVacancyBean.getDepartureLocation2())
                .put("ARRIVAL_LOCATION_1", mVacancyBean.getArrivalLocation1())
                .putIf(isRoundTrip, "ARRIVAL_LOCATION_2", mVacancyBean.getArrivalLocation2())
                .put("CFF_1", mVacancyBean.getCFF())
                .putIf(isRoundTrip,"CFF_2","")
                .put("NB_ADT", mVacancyBean.getNbADT())
                .putIfPositive("NB_YADT", mVacancyBean.getNbYADT())
                .putIfPositive("NB_CHD", mVacancyBean.getNbCHD())
                .putIfPositive("NB_INF", mVacancyBean.getNbINF())
                .putIfNotEmpty("DEPARTURE_AREA_1", mVacancyBean.getDepartureArea1())
                .putIfNotEmptyAnd(isRoundTrip, "DEPARTURE_AREA_2", mVacancyBean.getArrivalArea1())
                .putIfNotEmpty("ARRIVAL_AREA_1", mVacancyBean.getArrivalArea1())
                .putIfNotEmptyAnd(isRoundTrip, "ARRIVAL_AREA_2", mVacancyBean.getDepartureArea1())
                .put("IS_FLEXIBLE", mVacancyBean.getFlexible())
                .putIfNotEmpty("JCFM", null)
                .putIfNotEmpty("DIRECT_NON_STOP", null)
                .putIf(SharedPreferencesManager.hasMemberInfo(activity) && mVacancyBean.isUgFlg(),"SIMULTANEOUS_UPGRADE", "TRUE")
                .putIfNotEmpty("WDS_DISCOUNT_PERCENTAGE", null)
                .putIfNotEmpty("WDS_DISCOUNT_TOURCODE", null)
                .build();
        return requestData;
    }

    /**
     * WebView calls methods of this bridge object on its own background thread. The UI work is
     * therefore posted to handler so it runs on the main thread.
     */
    class LoadListener {
        @JavascriptInterface
        public void parseHTMLFlightSearch(final String html) {
            // Logs the full page HTML as received from the injected script.
            Logger.d(html);
            handler.post(new Runnable() {
                public void run() {

                    // The digest animation starts as soon as one success-hook string is found in
                    // the page. Without any, the WebView is shown without animation.
                    for (String result : getResources().getStringArray(R.array.international_flight_search_success_hook)) {
                        if (html.contains(result)) {
                            //アニメーション
                            mWebView.setVisibility(View.VISIBLE);
                            // The animation uses only the first leg's locations, even for round
                            // trips. The return skips the plain show below.
                            mDigestAnimListener.startDigestAnimation(DomInt.INTERNATIONAL, mVacancyBean.getDepartureLocation1(), mVacancyBean.getArrivalLocation1());
                            return;
                        }
                    }

                    // アニメーションなしで表示
                    mWebView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 国際線空席照会(モバイル)用Webviewクライアント。
     * どのURLをロードするか、等の細かな制御用カスタマイズに用いる。</br>
     */
    protected class InternationalFlightSearchSpWebViewClient extends FlightSearchSpWebViewClient {

        /**
         * コンストラクター
         */
        protected InternationalFlightSearchSpWebViewClient() {
            super();
        }

        /**
         * 国際線空席照会(モバイル)専用のページ読込制御処理
         *
         * @param view 与えられるView
         * @param url URL
         * @param favicon Favicon
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Logger.d(url);
            // This check comes before the domain rule, so a return URL on a listed domain closes
            // the fragment rather than opening the browser.
            if (FlightNaviUtil.isUrlToReturnToModule(url)) {
                view.stopLoading();

                removeFragment();
            } else if (CommonUtil.contains(url, OPEN_DEFAULT_BROWSER_DOMAIN)
                    && !(CommonUtil.contains(url, OPEN_DEFAULT_BROWSER_EXCLUDING_PARTIAL_URLS))) {
                view.stopLoading();

                // 一致した場合、デフォルトのブラウザとして起動
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK starts the browser in its own task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }

        /**
         * 国際線空席照会(モバイル)専用のページ読込完了処理
         *
         * @param view 与えられるView
         * @param url 読み込まれたURL
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logger.d(url);
            // Once any history entry equals the vacancy entry URL, the whole back list is cleared.
            // This means Back cannot step into the dispatcher entry or the pages before it.
            WebBackForwardList history = mWebView.copyBackForwardList();
            for (int i = 0; i < history.getSize(); i++) {
                String histUrl = history.getItemAtIndex(i).getUrl();
                if (histUrl.equals(FlightNaviConst.URL_INT_TO_VACANCY)) {
                    mWebView.clearHistory();
                    break;
                }
            }
            // This must run after clearHistory so the Back button reflects the trimmed list.
            mGoBackButton.setEnabled(mWebView.canGoBack());

            // For result pages, the full HTML is sent through the HTMLOUT bridge, and LoadListener
            // decides whether to animate. Every branch still makes the WebView visible through the
            // line after the if.
            if (url.contains(sCheckFlightSearchPartialMatchUrl[0]) || url.contains(sCheckFlightSearchPartialMatchUrl[1])) {
                view.loadUrl("javascript:window.HTMLOUT.parseHTMLFlightSearch('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else {
                mWebView.setVisibility(View.VISIBLE);
            }

            //Webviewは常に表示
            mWebView.setVisibility(View.VISIBLE);
        }

        /**
         * 国際線空席照会(モバイル)専用のページ読込前処理
         *
         * @param view 与えられるView
         * @param url 読込対象URL
         * @return 読込を中断する場合true
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Intercepts a return URL before it loads; returning true cancels that navigation. For
            // availability URLs, the inherited progress flag is cleared and the view shown, and
            // the superclass still decides whether to load.
            if (FlightNaviUtil.isUrlToReturnToModule(url)) {
                removeFragment();
                return true;
            } else if (url.contains(sCheckFlightSearchPartialMatchUrl[0])) {
                progress = false;

                //結果画面の表示
                mWebView.setVisibility(View.VISIBLE);
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
