/*
 * Runs the domestic seat search inside a WebView. newInstance stores a DomesticVacancyBean in the
 * arguments and onCreate restores it; loadPostUrl, given a success flag, either shows an error
 * dialog that removes the fragment or posts member credentials plus the search fields.
 * DomesticFlightSearchSpWebViewClient closes the fragment on module-return or return-flight URLs
 * and, on the login and schedule pages, injects script that hands the page HTML to LoadListener.
 * LoadListener uses resource string patterns to choose between starting the digest animation and
 * restyling a failure page, and makes the WebView visible on every path.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.norvolin.flightnavi.util.UtmUtil;

/**
 * ドメスティック空席検索WebViewFragmentクラス。
 */
public class DomesticFlightSearchSpWebFragment extends FlightSearchSpWebFragment {

    /** 復路情報画面を含むURLの一部(画面遷移検出用)*/
    private final static String[] sReturnSearchTargetPartialMatchUrl ={"sp/RsvFlightInfo.do"};

    /** 空席検索結果のHTMLを判定する画面のURLの一部 */
    private final static String[] sCheckFlightSearchPartialMatchUrl = {"sp/SmartphoneLogin.do", "sp/ScheduleFlightInfo.do"};

    /**
     * Class.toString() prefixes "class ", so this tag is not the bare class name;
     * goFlightSearchWeb adds the fragment under this exact string.
     */
    public static final String TAG = DomesticFlightSearchSpWebFragment.class.toString();
    /**
     * Search conditions read by getScheduleFlightInfoParam and LoadListener; set in onCreate, so
     * both rely on onCreate having run.
     */
    private DomesticVacancyBean mVacancyBean;

    /**
     * バンドルにVacancyBeanを詰めてフラグメントを生成。
     * @param domesticVacancyBean 任意の情報検索のための空席照会ボタンの状態が格納されたBean
     * @return DomesticFlightSearchSpWebFragment
     */
    public static DomesticFlightSearchSpWebFragment newInstance(final DomesticVacancyBean domesticVacancyBean) {
        final DomesticFlightSearchSpWebFragment fragment = new DomesticFlightSearchSpWebFragment();
        final Bundle bundle = new Bundle();
        // The key "vacancyBean" is shared with onCreate and onSaveInstanceState; all three places
        // must use the same string.
        bundle.putParcelable("vacancyBean", domesticVacancyBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the bean comes from saved state, which onSaveInstanceState writes under
        // the same key that newInstance uses for arguments. mDomInt is set on every creation.
        mDomInt = DomInt.DOMESTIC;
        if (savedInstanceState != null) {
            //画面回転保存データ取り出し
            mVacancyBean = savedInstanceState.getParcelable("vacancyBean");
            return;
        }
        // On first creation the bean comes from the arguments that newInstance filled.
        mVacancyBean = getArguments().getParcelable("vacancyBean");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        //画面回転保存データ
        outState.putParcelable("vacancyBean", mVacancyBean);
    }

    /**
     * WebViewにPOST要求する。
     */
    @Override
    protected void loadPostUrl(final boolean isSuccess) {
        // A failed login never loads a page; OK on the error dialog removes this fragment.
        if (!isSuccess) {
            //ログインに失敗した場合エラーダイアログを表示
            new AlertDialogManager(getActivity(), new AlertDialogManager.AlertDialogListener() {
                @Override
                public void onOkClick() {
                    removeFragment();
                }
            }).errorDialog(R.string.dlg_title_confirm, R.string.e_005_msg_flight_search_dom_login_error, android.R.drawable.ic_dialog_alert);
            return;
        }
        //WebViewにHTMLを返すためのJSInterfaceを追加
        mWebView.addJavascriptInterface(new LoadListener(), "HTMLOUT");
        final String params = getParams();
        Logger.d("POST要求");
        // Sends the getParams body as the string's bytes in the platform default charset; the page
        // loaded here is one of the two that onPageFinished scrapes.
        mWebView.postUrl("https://sp.airline.example/sp/SmartphoneLogin.do", params.getBytes());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(new DomesticFlightSearchSpWebViewClient());
    }

    /**
     * 空席照会POST要求のパラメーター作成。
     *
     * @return String 空席照会POSTパラメーター
     */
    private String getParams() {
        // Body layout: jmb and authKey from SharedPreferencesManager, then rc=avail, then each
        // entry of getScheduleFlightInfoParam joined with "&" in HashMap iteration order, which is
        // unspecified.
        final StringBuilder sb = new StringBuilder();
        // JMB会員番号
        sb.append("jmb=" + SharedPreferencesManager.getMemberNo(getActivity()));
        // 認証キー
        sb.append("&authKey=" + SharedPreferencesManager.getAuthKey(getActivity()));
        //リンク遷移パターン
        sb.append("&rc=avail");

        //空席照会入力項目を追加
        for (final Map.Entry<String, String> entry : getScheduleFlightInfoParam().entrySet()) {
            sb.append("&" + entry.getKey() + "=" + entry.getValue());
        }

        return sb.toString();
    }

    /**
     * 空席照会用Web入力項目整形。
     *
     * @return 入力値マップ
     */
    private Map<String, String> getScheduleFlightInfoParam() {
        // The year is not sent, only month and day without padding: for example, boardingMonth 3
        // and boardingDate 7 become departureMonth1=3 and departureDay1=7.
        final Map<String, String> scheduleFlightInfoParam = new HashMap<>();

        //リンクIDは480固定値
        scheduleFlightInfoParam.put("linkId", "480");
        //区間種別:片道
        scheduleFlightInfoParam.put("segmentType", "1");
        //検索種別
        scheduleFlightInfoParam.put("searchType", "2");
        //出発空港コード
        scheduleFlightInfoParam.put("departureAirportCode1", mVacancyBean.getDepartureKey());
        //到着空港コード
        scheduleFlightInfoParam.put("arrivalAirportCode1", mVacancyBean.getArrivalKey());
        //出発月1(0埋めなし)
        scheduleFlightInfoParam.put("departureMonth1", String.valueOf(mVacancyBean.getBoardingMonth()));
        //出発日1(0埋めなし)
        scheduleFlightInfoParam.put("departureDay1", String.valueOf(mVacancyBean.getBoardingDate()));
        //乗継フラグ
        scheduleFlightInfoParam.put("transferFlag", "false");
        //大人
        scheduleFlightInfoParam.put("adult", String.valueOf(mVacancyBean.getAdultCnt()));
        //子供
        scheduleFlightInfoParam.put("child", String.valueOf(mVacancyBean.getChildCnt()));
        //幼児
        scheduleFlightInfoParam.put("infant", String.valueOf(mVacancyBean.getInfantCnt()));
        //柔軟検索フラグ
        scheduleFlightInfoParam.put("flexibleFlag", "false");
        //遷移状態ID
        scheduleFlightInfoParam.put("transitionStateID", "DAM010");
        // Stored as the escaped literal shown; getParams appends it unchanged.
        scheduleFlightInfoParam.put("method", "%8b%f3%90%c8%8f%c6%89%ef");

        //UTM情報の追加
        UtmUtil.putUtmParams(scheduleFlightInfoParam, UtmUtil.UtmCampaign.DOM);

        // The map also holds whatever entries putUtmParams added for the DOM campaign, so those go
        // into the POST body too.
        return scheduleFlightInfoParam;
    }


    /**
     * HTMLのソースを読み取るためのJSInterfaceクラス。
     */
    class LoadListener {
        /**
         * ダイジェストアニメーション表示可否を判定するためのJSInterfaceメソッド。
         *
         * @param html WebViewのHtml情報
         */
        @JavascriptInterface
        public void parseHTMLFlightSearch(final String html) {

            // The bridge call arrives on a WebView background thread, so the checks and view
            // changes run through handler instead of in place.
            handler.post(new Runnable() {

                @Override
                public void run() {

                    // Success wins: the fail patterns are checked only when no success pattern
                    // occurs in the HTML.
                    boolean emptySeatExist = false;
                    String css = null;

                    for (final String searchSuccessPattern: getResources().getStringArray(R.array.domestic_flight_search_success_hook)) {
                        if (html.contains(searchSuccessPattern) ) {
                            emptySeatExist = true;
                            break;
                        }
                    }
                    if (emptySeatExist) {
                        mWebView.setVisibility(View.VISIBLE);
                        // Uses the bean's airport codes, not anything read from the page, so the
                        // animation shows the searched route.
                        mDigestAnimListener.startDigestAnimation(DomInt.DOMESTIC,  mVacancyBean.getDepartureKey(),  mVacancyBean.getArrivalKey());
                        return;
                    }

                    for (final String searchFailPattern: getResources().getStringArray(R.array.domestic_flight_search_fail_hook)) {
                        if (html.contains(searchFailPattern) ) {
                            // The first matching fail pattern stops the loop; every fail pattern
                            // selects the same single stylesheet resource, so which one matched
                            // makes no difference.
                            css = getResources().getString(R.string.domestic_flight_search_fail_hook_css);
                            break;
                        }
                    }
                    if (css != null) {
                        // Appends a link element to the loaded page's body so that the stylesheet
                        // named by css applies to the failure page.
                        mWebView.loadUrl("javascript:(function(){"
                                + "var link = document.createElement('link');"
                                + "link.rel='stylesheet';"
                                + "link.href='" + css + "';"
                                + "link.type='text/css';"
                                + "link.media='all';"
                                + "document.body.appendChild(link);" + "})();");
                    }
                    // Reached on both the failure path and the no-match path, so the page is shown
                    // even when no pattern matches.
                    mWebView.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * Adds URL checks that close the fragment, and HTML capture for the search pages, on top of
     * the parent client.
     */
    protected class DomesticFlightSearchSpWebViewClient extends FlightSearchSpWebViewClient {
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // モジュールへ戻るURLまたは復路情報画面の場合は読み込みを止めてフラグメントを削除する
            if (FlightNaviUtil.isUrlToReturnToModule(url)
                    || url.matches(".*(" + sReturnSearchTargetPartialMatchUrl[0] +").*")) {
                // Catches loads that never pass through shouldOverrideUrlLoading, such as the one
                // started by postUrl, and stops them before the fragment is removed.
                view.stopLoading();
                removeFragment();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // モジュールへ戻るURLまたは復路情報画面の場合はフラグメントを削除して閉じる
            if (FlightNaviUtil.isUrlToReturnToModule(url)
                    || url.matches(".*(" + sReturnSearchTargetPartialMatchUrl[0] +").*")) {
                removeFragment();
                // true tells the WebView the URL is handled, so it is not loaded.
                return true;
            }
            // All other URLs follow the parent client's rules.
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * ページ読み込み完了時の挙動。
         * 空席照会画面ではHTMLを読み取り、それ以外ではWebViewの表示を開始する。
         *
         * @param view WebView
         * @param url current url
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // Only the login and schedule pages are scraped; on those, visibility is left to
            // parseHTMLFlightSearch, which runs once the injected script passes back the whole
            // html element.
            if (url.contains(sCheckFlightSearchPartialMatchUrl[0]) || url.contains(sCheckFlightSearchPartialMatchUrl[1])) {
                //HTMLの読み込み
                //その際にJavaScriptからJavaScriptインターフェースを介して「parseHTMLFlightSearch」を呼び出し
                view.loadUrl("javascript:window.HTMLOUT.parseHTMLFlightSearch('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else {
                // Any other finished page is shown at once.
                mWebView.setVisibility(View.VISIBLE);
            }
        }
    }
}
