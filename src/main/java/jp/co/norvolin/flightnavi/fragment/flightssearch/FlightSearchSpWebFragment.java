/*
 * Shows an airline booking website in a WebView inside a fragment that covers the screen, with
 * back, forward and close buttons. Creating the view lays out the digest animation through the
 * activity, configures the WebView and clears session cookies. If login details are stored, it
 * runs an asynchronous member login before asking the concrete class to post its request with
 * loadPostUrl; otherwise it calls loadPostUrl(true) directly. Closing the fragment redraws the
 * activity's dots for mDomInt, clears the animation and removes the fragment. The inner
 * WebViewClient shows a progress bar while pages load, adds a viewport tag when a page lacks one,
 * sends mailto links to another app and answers HTTP basic auth.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.norvolin.flightnavi.EarthActivity;
import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.auth.JmbAuthDom;
import jp.co.norvolin.flightnavi.auth.JmbLoginAsyncCallback;
import jp.co.norvolin.flightnavi.auth.JmbLoginAsyncTask;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.Logger;

public abstract class FlightSearchSpWebFragment extends Fragment implements View.OnClickListener {
    
    /**
     * Activity操作用Interface
     */
    protected DigestAnimationOperateListener mDigestAnimListener;
    /**
     * Both fields point at the same activity, which must implement DigestAnimationOperateListener
     * and be an EarthActivity.
     */
    protected EarthActivity mEarthActivity;
    
    // ハンドラ    
    protected Handler handler = new Handler(); 

    // UI   
    protected RelativeLayout mRootLayout;
    protected WebView mWebView;
    
    // UI 
    protected ProgressBar mProgressBar;
    
    // ボタン
    protected ImageButton mGoBackButton;
    protected ImageButton mGoForwardButton;
    protected ImageButton mGoSearchButton;
    
    // 国内／国際の設定
    protected DomInt mDomInt;
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            // A cast failure in either assignment is rethrown with the
            // DigestAnimationOperateListener message.
            mDigestAnimListener = (DigestAnimationOperateListener) activity;
            mEarthActivity = (EarthActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DigestAnimationOperateListener");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spweb, container, false);
        
        mRootLayout = (RelativeLayout) view.findViewById(R.id.spweb_root);
        // Consuming every touch on the root keeps touches from reaching the screen behind this
        // overlay.
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        mWebView = (WebView) view.findViewById(R.id.spweb);
        
        mProgressBar = (ProgressBar) view.findViewById(R.id.spweb_progressbar);
        
        // 戻るボタン
        mGoBackButton = (ImageButton) view.findViewById(R.id.go_back_button);
        mGoBackButton.setOnClickListener(this);
        
        // 進むボタン
        mGoForwardButton = (ImageButton) view.findViewById(R.id.go_forward_button);
        // A new WebView has no forward history, so the button starts disabled; later it is enabled
        // from canGoForward.
        mGoForwardButton.setEnabled(false);
        mGoForwardButton.setOnClickListener(this);
        
        // スタートページボタン
        mGoSearchButton = (ImageButton) view.findViewById(R.id.go_search_button);
        mGoSearchButton.setOnClickListener(this);
        
        // The listener is called before loadUrl, so the animation view is laid out before any page
        // or login starts.
        mDigestAnimListener.layoutDigestAnimationView();
        
        loadUrl();
        
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.go_back_button:
            goBack();
            break;
        case R.id.go_forward_button:
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
            // Checked again after moving, so the button turns off once the newest page is reached.
            mGoForwardButton.setEnabled(mWebView.canGoForward());
            break;
        // The search button closes this web screen instead of reloading a start page.
        case R.id.go_search_button:
            removeFragment();
            break;
        default:
            break;
        }
    }

    /**
     * Steps back past the about:blank entries behind the current page, so blank entries are
     * skipped. They are counted in the history first, because the WebView changes pages only after
     * goBack returns. When no history remains, the screen is closed instead.
     */
    private void goBack() {
        if (mWebView.canGoBack()) {
            WebBackForwardList history = mWebView.copyBackForwardList();
            int steps = 1;
            // The condition steps < currentIndex keeps index 0 from being skipped. Example:
            // history [A, blank, blank, C] with C current at index 3 gives steps 3 and goes back
            // to A.
            while (steps < history.getCurrentIndex()
                    && "about:blank".equals(history.getItemAtIndex(history.getCurrentIndex() - steps).getUrl())) {
                steps++;
            }
            mWebView.goBackOrForward(-steps);
            // After a step back there is always a page ahead, so forward can be enabled without
            // asking the WebView.
            mGoForwardButton.setEnabled(true);
        } else {
            removeFragment();
        }
    }

    protected void removeFragment() {
    	// Redraws the activity's dots for this screen's DomInt and clears the animation before the
    	// fragment is removed.
    	mEarthActivity.drawDot(mDomInt);
    	mDigestAnimListener.clearDigestAnimation();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    /**
     * 航空券予約webviewをロードします。
     */
    @SuppressLint("SetJavaScriptEnabled")
	protected void loadUrl() {
    	Logger.d();

        // A plain WebChromeClient is set so JavaScript dialogs and page progress events are
        // handled by the WebView.
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // Starts cookie syncing and removes session cookies, so the later login or post begins
        // without cookies from an earlier session.
        CookieSyncManager.createInstance(getActivity()).startSync();
        CookieManager.getInstance().removeSessionCookie();
        if (JmbAuthDom.checkAuthInfo(getActivity())) {
            // The login targets DOMESTIC when international member info is stored and ALL
            // otherwise; with false as its second argument, the result goes to the callbacks
            // below.
            JmbLoginAsyncTask jmbLoginAsync = new JmbLoginAsyncTask(getActivity(), false, (SharedPreferencesManager.hasMemberInfoInt(getActivity())
                    ? DomInt.DOMESTIC : DomInt.ALL), new JmbLoginAsyncCallback() {
                @Override
                public void onExecute() {
                    // A completed login loads the page as a member; a cancelled login still loads
                    // it, as a non-member.
                    loadPostUrl(true);
                }
                
                @Override
                public void onGoPanicMode() {
                    // A failed login hands control to the activity's panic mode and loads no page
                    // here.
                    mEarthActivity.goPanicMode();
                }
                
                @Override
                public void onCancelled() {
                    loadPostUrl(false);
                }
            });
            jmbLoginAsync.execute(SharedPreferencesManager.getMemberNo(getActivity()),
                    SharedPreferencesManager.getPassword(getActivity()));
        } else {
            // With no stored login details, loadPostUrl is called with true, the same as after a
            // completed login.
            loadPostUrl(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the animation even if removeFragment already did, covering fragments destroyed
        // another way.
        mDigestAnimListener.clearDigestAnimation();

        // WebViewの後始末
        mWebView.stopLoading();
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        unregisterForContextMenu(mWebView);
        // The WebView is taken out of its parent before destroy, since the layout still holds a
        // reference to it.
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            parent.removeView(mWebView);
        }
        mWebView.removeAllViews();
        mWebView.destroy();
        // Set to null so any later use here fails at once instead of touching a destroyed WebView.
        mWebView = null;
    }
    
    /**
     * URLに対してポストリクエストをします。
     */
    protected abstract void loadPostUrl(boolean isMember);

    /**
     * WebViewClient
     *
     */
    protected class FlightSearchSpWebViewClient extends WebViewClient {
        
        /** プログレスを表示するかしないか */
        protected boolean progress = true;
        
        /**
         * When progress is true the bar is shown and the page hidden; when false this load shows
         * no bar, and the flag is reset to true for the next load.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progress) {
                mProgressBar.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.INVISIBLE);
            } else {
                progress = true;
                mProgressBar.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            
            // Resets the flag so the next page shows the progress bar again.
            progress = true;
            mProgressBar.setVisibility(View.GONE);
            // Injected script: it looks for a meta tag named viewport and, if none exists, appends
            // one with width=device-width so that setUseWideViewPort fits the page to the screen
            // width.
            view.loadUrl("javascript:(function(){" +
                    "var meta=document.getElementsByTagName('meta');" +
                    "var isMeta=false;" +
                    "if(meta){" +
                    "for(var i=0;i<meta.length;i++){" +
                    "if(meta[i].name=='viewport'){" +
                    "isMeta=true;" +
                    "break;" +
                    "}" +
                    "}" +
                    "}" +
                    "if(!isMeta){" +
                    "var meta=document.createElement('meta');" +
                    "meta.name='viewport';" +
                    "meta.content='width=device-width';" +
                    "document.body.appendChild(meta);" +
                    "}" +
                    "})();");
            
            // Navigation inside the page can add or remove forward history, so the button is
            // refreshed after each load.
            mGoForwardButton.setEnabled(mWebView.canGoForward());
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto links open a send intent in another app and the current page is reloaded;
            // every other URL loads in this same WebView.
            if (url.startsWith("mailto:")) {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(i);
                mWebView.reload();
            } else {
                mWebView.loadUrl(url);
            }
            // Returning true tells the WebView the URL has been handled here, so it does not also
            // load it.
            return true;
        }
        
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                String host, String realm) {
        	
        	Logger.d();
        	
            // Credentials already stored for this host and realm are used first. Otherwise the
            // ones from NetworkUtil are stored as host auth[0], realm auth[4], user auth[2] and
            // password auth[3], then used. With neither, the request is cancelled.
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            // A stored pair must have exactly two entries: user name first, then password.
            if (credentials != null && credentials.length == 2) {
                handler.proceed(credentials[0], credentials[1]);
            } else {
                String[] auth = NetworkUtil.needAuthentication(host); // ベーシック認証
                if (auth != null) {
                    view.setHttpAuthUsernamePassword(auth[0], auth[4], auth[2], auth[3]);
                    handler.proceed(auth[2], auth[3]);
                } else {
                    handler.cancel();
                }
            }
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

        }
    }
}
