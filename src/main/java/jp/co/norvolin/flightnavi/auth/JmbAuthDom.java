/*
 * Posts a member number and PIN to the domestic authentication endpoint and parses the XML reply
 * into a JmbAuthBean. It also decides, from stored preferences, whether a stored member must be
 * authenticated again. authenticate fills the caller's bean in place: an HTTP 200 body goes
 * through the inner pull parser, which copies authKey, resultCode and responseTime, while network
 * and timeout failures set flags instead. checkAuthInfo is static and reads only
 * SharedPreferencesManager state. It compares the last saved authentication time against today's
 * 00:00 and 03:00 cut-offs.
 */
package jp.co.norvolin.flightnavi.auth;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.HttpConnection;
import jp.co.norvolin.flightnavi.util.DateTimeUtil;
import jp.co.norvolin.flightnavi.util.Logger;

import org.apache.http.HttpEntity;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/***
 * 国内線認証
 *
 */
public class JmbAuthDom extends HttpConnection {

	/**
	 * JMB会員情報の更新が必要になるシステム更新時間
	 */
	public static final String JMB_AUTH_KEY_UPDATE_TIME = "0300";

	/**
	 * JMB会員情報の更新が必要になるシステム更新時間
	 */
	public static final String JMB_AUTH_UPDATE_TIME_A_DAY = "0000";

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

		InputStream is = null;

		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("jmb", jmb));
			nvps.add(new BasicNameValuePair("pin", pin));
			HttpClient http = getHttpClient("https://api.service.example/mobapi/JmbAuth.do");

			// ※POSTを使う
			URI uri = new URI("https://api.service.example/mobapi/JmbAuth.do");
			HttpPost post = new HttpPost(uri);
			post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse hres = http.execute(post);
			int statuscode = hres.getStatusLine().getStatusCode();
			// Only a 200 reply has its body parsed. Any other status except 408 falls to default
			// and returns the bean untouched, so a resultCode that started null stays null and
			// isJmbAuthOK reports failure.
			switch (statuscode) {
			case HttpStatus.SC_OK:
				// レスポンス取得
				HttpEntity entity = hres.getEntity();
				is = entity.getContent();

				// XMLをパースしてJmbAuthBeanに設定
				JmbAuthParser jap = this.new JmbAuthParser();
				jap.parse(jmbAuthBean, is);

				break;
			case HttpStatus.SC_REQUEST_TIMEOUT:
				// setTimeoutError returns the same bean, so the flag is set and the bean returned
				// in one step.
				return jmbAuthBean.setTimeoutError(true);
			default:
				break;
			}
		} catch (HttpHostConnectException e) {
			// ネットワークエラー
			return jmbAuthBean.setNetworkError(true);
		} catch (SocketTimeoutException e) {
			// These specific catches sit above the general Exception catch so they are reached.
			// Each maps a connection failure to a flag the error dialog later checks.
			return jmbAuthBean.setTimeoutError(true);
		} catch (ConnectTimeoutException e) {
			return jmbAuthBean.setTimeoutError(true);
		} catch (Exception e) {
			// 実行時例外
			Logger.d(e);
		} finally {
			// The response stream is opened only in the 200 branch, so is stays null on every
			// other path and the close is skipped.
			try {
				if (null != is) {
					is.close();
				}
			} catch (IOException e1) {
				// 処理なし
			}
		}
		return jmbAuthBean;
	}

	/**
	 * XMLオブジェクトから読み込んだ認証対象会員情報のパーサー
	 */
	private class JmbAuthParser {

		/**
		 * パース処理
		 * @param jmbAuthBean
		 * @param xmlData
		 */
		void parse(JmbAuthBean jmbAuthBean, InputStream xmlData) {

			String nodeInfo = "";
			try {
				//パーサーの作成
				XmlPullParser xmlPullParser = Xml.newPullParser();
				//解析対象、パースする項目を指定
				xmlPullParser.setInput(xmlData, "UTF-8");
				//解析
				xmlPullParser.nextTag();
				// nextTag above positioned the parser on the root element, so this loop only sees
				// events after it. Tag names are matched case-insensitively at any depth, and a
				// later duplicate tag overwrites an earlier value.
				while(xmlPullParser.next() != XmlPullParser.END_DOCUMENT){
					if(xmlPullParser.getEventType() == XmlPullParser.START_TAG){
						nodeInfo = xmlPullParser.getName();
						if(nodeInfo.equalsIgnoreCase("authKey")){
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the following next call moves past it.
							jmbAuthBean.setAuthKey(xmlPullParser.nextText());
						}else if(nodeInfo.equalsIgnoreCase("resultCode")){
							jmbAuthBean.setResultCode(xmlPullParser.nextText());
						}else if(nodeInfo.equalsIgnoreCase("responseTime")){
							jmbAuthBean.setResponseTime(xmlPullParser.nextText());
						}
						Logger.d(nodeInfo);
					}
				}
			} catch (UnsupportedEncodingException e1) {
				// A parse failure is only logged; fields already copied before the failure stay on
				// the bean.
				Logger.d(e1);
			} catch (XmlPullParserException e2) {
				Logger.d(e2);
			} catch (IOException e3) {
				Logger.d(e3);
			} catch (Exception e) {
				Logger.d(e);
			}
		}
	}

	/**
	 * 再認証が必要かをチェックする
	 * @param context Activityのコンテキスト
	 * @return true:再認証が必要 false:再認証不要
	 */
	public static boolean checkAuthInfo(Context context) {
		// JMB会員情報が登録されていなければ判定は不要
		boolean result = SharedPreferencesManager.hasMemberInfo(context);
		if (!result) {
			return false;
		}

		// 国際線情報がなければ再認証を行う
		result = SharedPreferencesManager.hasMemberInfoInt(context);
		if (!result) {
			return true;
		}

		// 国内線認証日を取得
		String lastDateStr = SharedPreferencesManager.getLastJmbAuthDate(context);
		Date lastJmbAuthDate = DateTimeUtil.convStringToDate(lastDateStr);

		// A missing or unparsable saved time forces re-authentication.
		if (lastJmbAuthDate == null) {
		    return true;
		}

		// ---- 判定アルゴリズム ----
		// 再認証が必要な条件
		// 条件1) 最終認証日 < 当日の0時00分
		// 条件2) 当日の3時00分 < 現在日時 かつ 最終認証日 < 当日の3時00分

		// 時刻をDate型に変換
		String today = DateTimeUtil.getToday();
		Date maintenance1stDate = DateTimeUtil.convStringToDate(today + JMB_AUTH_UPDATE_TIME_A_DAY);
		Date maintenance2ndDate = DateTimeUtil.convStringToDate(today + JMB_AUTH_KEY_UPDATE_TIME);
		Date nowDate = new Date();

		// 最終認証日の判定
		if (maintenance1stDate.after(lastJmbAuthDate)) {
		    return true;
		} else {
			if (nowDate.after(maintenance2ndDate)) {
				if (maintenance2ndDate.after(lastJmbAuthDate)) {
		            return true;
				}
			}
		}

		return false;
	}

}
