/*
 * Posts the member number and password as a form to the international member site and scrapes the
 * returned HTML for key/value pairs, storing them in the caller's JmbAuthBean. authenticate reads
 * the whole 200 response as a UTF-8 string and hands it to the inner string-scanning parser. A
 * non-empty result map marks the bean OK through setResultCodeOk, and an empty one marks an
 * international error. Network and timeout exceptions set the bean's flags, while other statuses
 * or exceptions return the bean unchanged.
 */
package jp.co.norvolin.flightnavi.auth;

import android.content.Context;
import android.text.TextUtils;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.norvolin.flightnavi.common.http.HttpConnection;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/***
 * 国際線認証
 *
 */
public class JmbAuthInt extends HttpConnection {

	   /**
     * JMB認証
     *
     * @param context
     * @param jmb
     * @param pin
     * @param jmbAuthBean
     * @return
     */
	public JmbAuthBean authenticate(Context context, String jmb, String pin, JmbAuthBean jmbAuthBean) {

		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        nvps.add(new BasicNameValuePair("memberBackUrl",
	        		"https://booking.service.example/Int/dyn/air/booking/availability"));
	        nvps.add(new BasicNameValuePair("member_no", jmb));  //JMBID
	        nvps.add(new BasicNameValuePair("access_cd", pin));  //パスワード
	        nvps.add(new BasicNameValuePair("memberPattern", "1,13"));
	        HttpClient http = getHttpClient("https://member.service.example/JmbSp/JR/Dispatcher_ja.do");

	        // ※POSTを使う
	        URI uri = new URI("https://member.service.example/JmbSp/JR/Dispatcher_ja.do");
	        HttpPost post = new HttpPost(uri);
	        post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
	        Logger.d("国際認証 url=" + post.getURI().toString());
	        HttpResponse hres = http.execute(post);
	        int statuscode = hres.getStatusLine().getStatusCode();
	        switch (statuscode) {
	        case HttpStatus.SC_OK:
	            // レスポンス解析
	            String response = EntityUtils.toString(hres.getEntity(), "UTF-8");
	            JmbAuthParser jap = this.new JmbAuthParser();

	            Map<String, String> jmbAuthInfo = jap.parse(response);
	            // Success depends only on at least one expected key being found; keys that were
	            // not found later come back null from get.
	            if (!jmbAuthInfo.isEmpty()) {
	            	// 認証に必要な情報が取得できたなら認証OK
	            	jmbAuthBean.setAuthIntInfo(jmbAuthInfo);
	            	// Sets the same OK code the domestic path uses, so the caller can test both
	            	// steps with isJmbAuthOK.
	            	jmbAuthBean.setResultCodeOk();
	            } else {
	            	// 認証に必要な情報が取得できなかったら認証NG
	            	jmbAuthBean.setAuthIntError();
	            }
	            break;
	        case HttpStatus.SC_REQUEST_TIMEOUT:
	        	return jmbAuthBean.setTimeoutError(true);
	        default:
	        	break;
	        }
		} catch (HttpHostConnectException e) {
			// ネットワークエラー
			return jmbAuthBean.setNetworkError(true);
		} catch (SocketTimeoutException e) {
			return jmbAuthBean.setTimeoutError(true);
		} catch (ConnectTimeoutException e) {
			return jmbAuthBean.setTimeoutError(true);
		} catch (Exception e) {
			// 実行時例外
			Logger.d(e);
		}
		return jmbAuthBean;
	}

	private class JmbAuthParser {

		/**
		 * Scans with indexOf rather than an HTML parser. Each pass finds the next "name", takes
		 * the text between the following pair of double quotes as a key, and ignores every key
		 * until one equals "form" exactly, case-sensitive.
		 */
		Map<String,String> parse(String src) {
			// "form" を検出したあと、対象キーの name と value を取得する

			int	fid;		// 検出位置
			int	searchPtr;	// 検出検索開始ポインタ
			int	dataPtr;	// 検出data開始ポインタ

			searchPtr = 0;
   	        final int	KEY = 0;
	        final int	VALUE = 1;

	        int		flg = KEY;
	        String	keyStr;
	        String	valStr;
	        Map<String,String> jmbAuthInfo = new HashMap<String, String>();
            for (;;) {

            	// searchPtr only moves forward, so each pass begins at or after the previous key's
            	// opening quote. The loop ends when no further "name" or quote is found.
            	fid = src.indexOf("name", searchPtr);
            	if (fid < 0) {
            		// 検索終了
            		break;
            	}

                // キー検出
            	searchPtr = src.indexOf("\"", fid);
            	if (searchPtr < 0) {
            		// 検索終了
            		break;
            	}
                fid = src.indexOf("\"", searchPtr + 1);
                keyStr = src.substring(searchPtr + 1, fid);
                switch (flg) {
                case KEY:
                	// メイン認証情報(フォーム情報)先頭を検出
        	        if (0 == keyStr.compareTo("form")) {
        	        	flg = VALUE;
        	        }
        	        break;
                case VALUE:
                	// Only non-empty keys listed in KEY_MEMBER_INT_HASH are kept; all others after
                	// "form" are skipped.
                	if (!TextUtils.isEmpty(keyStr) && FlightNaviConst.KEY_MEMBER_INT_HASH.contains(keyStr)) {
                		// 値の開始位置を検出
                    	searchPtr = src.indexOf("\"", fid + 1);
                    	if (searchPtr < 0) {
                    		// 検索終了
                    		return jmbAuthInfo;
                    	}

                    	// データ始まり
                    	dataPtr = searchPtr + 1;
                        valStr = src.substring(dataPtr, src.indexOf("\"", dataPtr));

                        // 想定しているkeyとvalueの組みを取得できたら、認証情報格納用Mapにつめる。
                        jmbAuthInfo.put(keyStr, valStr);
                        Logger.d(keyStr);
                	}
                	break;

                default:
                	break;
                }
           }
			return jmbAuthInfo;
       }
	}
}
