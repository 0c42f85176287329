/*
 * Shared HTTP helpers. networkCheck gates an action on connectivity and shows an error dialog when
 * offline. isPanicMode fetches a flag file through connect and stores the flag and its message in
 * preferences. needAuthentication matches a URL against the BASIC_AUTH table. connectPostUrl
 * form-encodes pairs and posts them through connect, which returns a body only for status 200 and
 * null otherwise.
 */
package jp.co.norvolin.flightnavi.common.http;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 通信に関する共通処理
 */
public class NetworkUtil {

    /**
     * 通信可能か確認し、通信できない場合は指定のメッセージを表示する。
     *
     * @return true：通信可能 | false：通信不可
     */
    public static boolean networkCheck(Context context, int msgId) {
        if (FlightNaviUtil.isConnectedNetwork(context)) {
            return true;
        }
        new AlertDialogManager(context).errorDialog(R.string.dlg_title_confirm, msgId, android.R.drawable.ic_dialog_alert);
        return false;
    }

    /**
     * パニックモードファイルを取得して判定する（ワーカースレッドで呼ぶこと）。
     * ファイルの 1 行目が "1" ならパニックモード、2 行目以降はその間に表示するメッセージ。
     * 取得できなかった場合は保存済みの状態を変えず false を返す。
     */
    public static boolean isPanicMode(Context context) {
        String body = connect(new HttpGet(URI.create(FlightNaviConst.URL_PANIC_MODE)), FlightNaviConst.URL_PANIC_MODE, "UTF-8");
        if (body == null) {
            return false;
        }
        // The limit of 2 keeps later line breaks inside the message. For example,
        // "1\nPaused\nRetry later" gives "1" and "Paused\nRetry later"; a body with no line break
        // gives one element.
        String[] lines = body.split("\r?\n", 2);
        // Trimming lets "1 " or "1\r" count as on; any other first line, including "0" or an empty
        // one, means off.
        boolean panic = "1".equals(lines[0].trim());
        SharedPreferencesManager.setPanicMode(context, panic);
        // Without a second line, an empty message is stored and replaces the previous one.
        SharedPreferencesManager.setPreference(context, FlightNaviConst.KEY_PANIC_MODE_MSG, lines.length > 1 ? lines[1].trim() : "");
        return panic;
    }

    /**
     * ベーシック認証が必要な URL（またはホスト）なら {host, path, id, pw, realm} を返す。不要なら null。
     */
    public static String[] needAuthentication(String urlOrHost) {
        if (urlOrHost == null) {
            return null;
        }
        // Without "://" the whole argument is taken as the host and the path stays empty, so only
        // entries with an empty path can match.
        String host = urlOrHost;
        String path = "";
        if (urlOrHost.contains("://")) {
            // A malformed URL makes URI.create throw IllegalArgumentException, which is not caught
            // here.
            URI uri = URI.create(urlOrHost);
            host = uri.getHost();
            path = uri.getPath() == null ? "" : uri.getPath();
        }
        for (String[] auth : FlightNaviConst.BASIC_AUTH) {
            if (auth[0].equals(host) && (auth[1].isEmpty() || path.startsWith(auth[1]))) {
                return auth;
            }
        }
        return null;
    }

    /**
     * フォームを POST してレスポンス本文を返す。失敗時は null。
     *
     * @param form {name, value} の並び
     */
    public static String connectPostUrl(String url, List<String[]> form, String charset) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            for (String[] pair : form) {
                // Each pair needs at least two elements: the name, then the value.
                nvps.add(new BasicNameValuePair(pair[0], pair[1]));
            }
            HttpPost post = new HttpPost(URI.create(url));
            // One charset both encodes the form and decodes the response.
            post.setEntity(new UrlEncodedFormEntity(nvps, charset));
            return connect(post, url, charset);
        } catch (Exception e) {
            // Any failure, including an unsupported charset, is logged and gives null.
            Logger.d(e);
        }
        return null;
    }

    private static String connect(HttpUriRequest request, String url, String charset) {
        try {
            HttpResponse res = new HttpConnection().getHttpClient(url).execute(request);
            // Only 200 counts; 204, redirects and errors all give null.
            if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(res.getEntity(), charset);
            }
        } catch (Exception e) {
            Logger.d(e);
        }
        return null;
    }
}
