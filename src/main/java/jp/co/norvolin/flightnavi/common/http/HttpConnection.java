/*
 * Builds an Apache HttpClient for a URL, with connect and read timeouts taken from a shared
 * constant. When NetworkUtil reports that the URL needs authentication, it also attaches username
 * and password credentials.
 */
package jp.co.norvolin.flightnavi.common.http;

import jp.co.norvolin.flightnavi.util.FlightNaviConst;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnection {

    protected HttpClient getHttpClient(String url) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpParams params = httpclient.getParams();
        // The connection timeout and the socket read timeout both use the same value.
        HttpConnectionParams.setConnectionTimeout(params, FlightNaviConst.HTTP_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, FlightNaviConst.HTTP_TIMEOUT);

        //認証が必要な場合は資格情報を設定
        String[] auth_param = NetworkUtil.needAuthentication(url);
        // A null result means no authentication is needed. Otherwise element 0 is the AuthScope
        // host, port -1 matches any port, and elements 2 and 3 are the user name and password.
        if (auth_param != null) {
            httpclient.getCredentialsProvider().setCredentials(
                    new AuthScope(auth_param[0], -1),
                    new UsernamePasswordCredentials(auth_param[2], auth_param[3]));
        }

        return httpclient;
    }
}
