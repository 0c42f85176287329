/*
 * Wraps Twitter access through twitter4j and keeps its state in two private SharedPreferences
 * files: one for the user's OAuth access token and one for API length limits. getTwitterInstance
 * sets consumer credentials from string resources and adds the saved token only when both of its
 * parts are stored. saveAccessToken must therefore run before an authorized client can be built,
 * and clearAccessToken makes later calls build an unauthorized one. saveConfig stores three length
 * values that the getters read back, and it also records today's date through
 * SharedPreferencesManager.
 */
package jp.co.norvolin.flightnavi.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;

import twitter4j.Twitter;
import twitter4j.TwitterAPIConfiguration;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterUtil {

    public static final int ERROR_NON_AUTH = 89;
    public static final int RESPONSE_OK = 1;

    /**
     * Keys for the length values in the config preferences file, written by saveConfig and read by
     * the three getters.
     */
    public static final String KEY_MEDIA_URL_LENGTH = "key_media_uri_length";

    public static final String KEY_SHORT_URL_LENGTH = "key_http_length";

    public static final String KEY_SHORT_URL_HTTPS_LENGTH = "key_https_length";

    /**
     * Keeping the token and the config in separate files lets clearAccessToken wipe the token
     * without touching the stored lengths.
     */
    private static final String KEY_TWITTER_CONFIG_PREFERENCE = "twitter_config_preference";

    private static final String KEY_ACCESS_TOKEN_PREFERENCE = "twitter_access_token_preference";

    private static final String KEY_TOKEN = "token";

    private static final String KEY_TOKEN_SECRET = "token_secret";

    /**
     * twitterインスタンスの提供.
     *
     * @param context コンテキスト
     * @return インスタンス
     */
    public static Twitter getTwitterInstance(Context context) {
        String consumerKey = context.getString(R.string.twitter_consumer_key);
        String consumerSecret = context.getString(R.string.twitter_consumer_secret);
        Twitter instance = new TwitterFactory().getInstance();
        instance.setOAuthConsumer(consumerKey, consumerSecret);

        // Without a complete saved token the client carries only consumer credentials.
        if (hasAccessToken(context)) {
            instance.setOAuthAccessToken(loadAccessToken(context));
        }

        return instance;
    }

    /**
     * アクセストークンを保存.
     *
     * @param context コンテキスト
     * @param token   トークン
     */
    public static void saveAccessToken(Context context, AccessToken token) {
        final SharedPreferences preferences =
            context.getSharedPreferences(KEY_ACCESS_TOKEN_PREFERENCE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TOKEN, token.getToken());
        editor.putString(KEY_TOKEN_SECRET, token.getTokenSecret());
        // commit writes synchronously, so a load right after this call sees the new token; its
        // boolean result is not checked.
        editor.commit();
    }

    public static void clearAccessToken(Context context) {
        final SharedPreferences preferences =
            context.getSharedPreferences(KEY_ACCESS_TOKEN_PREFERENCE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // clear empties the whole token file, so token and secret are removed together and
        // hasAccessToken then returns false.
        editor.clear();
        editor.commit();
    }

    public static AccessToken loadAccessToken(Context context) {
        final SharedPreferences preferences =
            context.getSharedPreferences(KEY_ACCESS_TOKEN_PREFERENCE, Context.MODE_PRIVATE);
        final String token = preferences.getString(KEY_TOKEN, null);
        final String tokenSecret = preferences.getString(KEY_TOKEN_SECRET, null);

        // A file holding only one of the two values counts as no token, rather than producing a
        // half-built AccessToken.
        if ((token == null) || (tokenSecret == null)) {
            return null;
        }
        return new AccessToken(token, tokenSecret);
    }

    /**
     * アクセストークンを持っているか否かを返す。
     *
     * @return 保持 == true 未保持 == false
     */
    public static boolean hasAccessToken(Context context) {
        return loadAccessToken(context) != null;
    }

    /**
     * Twitter全般の設定を保存.
     *
     * @param context      コンテキスト
     * @param twitterParam Twitter全般のパラメータ
     */
    public static void saveConfig(Context context, TwitterAPIConfiguration twitterParam) {
        // A null configuration leaves the stored lengths and the recorded date unchanged.
        if (twitterParam == null) {
            return;
        }

        final SharedPreferences preferences =
                context.getSharedPreferences(KEY_TWITTER_CONFIG_PREFERENCE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_MEDIA_URL_LENGTH, twitterParam.getCharactersReservedPerMedia());
        editor.putInt(KEY_SHORT_URL_LENGTH, twitterParam.getShortURLLength());
        editor.putInt(KEY_SHORT_URL_HTTPS_LENGTH, twitterParam.getShortURLLengthHttps());
        editor.commit();

        // The date is recorded only after a non-null configuration has been committed.
        SharedPreferencesManager.setLastTwitterConfigDate(context, DateTimeUtil.getToday());
    }

    public static int getMediaLength(final Context context) {
        final SharedPreferences preferences =
                context.getSharedPreferences(KEY_TWITTER_CONFIG_PREFERENCE, Context.MODE_PRIVATE);
        // Returns 0 until saveConfig has stored a value; the other two getters use the same
        // default.
        return preferences.getInt(KEY_MEDIA_URL_LENGTH, 0);
    }

    public static int getShortUrlLength(final Context context) {
        final SharedPreferences preferences =
                context.getSharedPreferences(KEY_TWITTER_CONFIG_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_SHORT_URL_LENGTH, 0);
    }

    public static int getShortUrlHttpsLength(final Context context) {
        final SharedPreferences preferences =
                context.getSharedPreferences(KEY_TWITTER_CONFIG_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_SHORT_URL_HTTPS_LENGTH, 0);
    }
}
