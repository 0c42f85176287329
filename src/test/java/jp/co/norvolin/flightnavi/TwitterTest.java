/*
 * Tests Twitter login, logout and screenshot sharing under Robolectric against a server that
 * answers the Twitter API URLs. login plays the browser's part: it reads the authorize URL the app
 * opened, fetches that page, finds the app's callback link and delivers it as a new intent,
 * pausing and resuming the activity underneath as the system would. alertAfter clicks a view,
 * waits for a new alert dialog, returns its message and confirms it, and most checks go through
 * it. Token state is read and written through TwitterUtil with the application context; two tests
 * set the shared screenshot bitmap first, and one replaces the share activity's private Twitter
 * client through reflection.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.norvolin.flightnavi.fragment.accountdialog.LogoutDialogFragment;
import jp.co.norvolin.flightnavi.fragment.twitter.TwitterShareDialogFragment;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.TwitterUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/** J16 Twitter: login / logout from the Settings window's TWITTER row, sharing the map's screenshot. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    /**
     * The application context, shared by TwitterUtil's token storage and cast to
     * FlightNaviApplication to set the screenshot bitmap.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The settings list of the activity once its rows are laid out. */
    private static ListView settings(Activity activity) {
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // hand back the list it found.
        ListView[] list = new ListView[1];
        assertTrue(AppDriver.runUntil(() -> (list[0] = activity.findViewById(R.id.setting_item_list)) != null
                && list[0].getChildCount() > 0, 2000));
        return list[0];
    }

    /** The TWITTER row, the last, scrolled into view as the user does. */
    private static View twitterRow(ListView list) {
        // TWITTER is at position 5, the last of six rows; selecting it scrolls the list as a user
        // would.
        list.setSelection(5);
        assertTrue(AppDriver.runUntil(() -> list.getLastVisiblePosition() == 5, 1000));
        // getChildAt indexes only the visible children, so the adapter position is offset by the
        // first visible one: with rows 1 to 5 visible, position 5 is child 4.
        return list.getChildAt(5 - list.getFirstVisiblePosition());
    }

    private static String twitterState(ListView list) {
        // The row's state text is how the tests tell logged-in from logged-out.
        return ((TextView) twitterRow(list).findViewById(R.id.setting_item_state_text)).getText().toString();
    }

    /**
     * Clicks the TWITTER row (logged out) and plays the host's part: the browser shows the authorize
     * URL the app opened (the stand-in's page), its link comes back as the callback intent, and the
     * activity under the login is covered and shown again.
     */
    private static void login(ActivityController<? extends Activity> under, ListView list) throws IOException {
        // Position and id 5 both name the TWITTER row.
        list.performItemClick(twitterRow(list), 5, 5);
        // The controller of the activity the click started, which later receives the callback
        // link.
        ActivityController<? extends Activity> callback = AppDriver.follow(under.get(), 1000);
        // Pausing and stopping the activity underneath mirrors it being covered by the browser; it
        // is brought back at the end.
        under.pause().stop();
        Intent[] browser = new Intent[1];
        // The browser intent appears only once the callback activity has its authorize URL, so
        // this waits up to 15 s.
        assertTrue(AppDriver.runUntil(() -> (browser[0] = shadowOf(callback.get()).getNextStartedActivity()) != null, 15_000));
        assertTrue(browser[0].getDataString().startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));
        Matcher allow = Pattern.compile("href=\"(flightnavi://twitter\\?[^\"]+)\"").matcher(get(browser[0].getDataString()));
        assertTrue(allow.find());
        // Delivered as a VIEW intent to the running callback activity, as the browser link would
        // be.
        callback.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(allow.group(1))));
        // The callback activity finishes once it has handled the link, which marks the login as
        // done.
        assertTrue(AppDriver.runUntil(() -> callback.get().isFinishing(), 15_000));
        under.restart().start().resume();
        AppDriver.runUntil(() -> false, 100);
    }

    /** A GET from the stand-in server, as text. */
    private static String get(String url) throws IOException {
        // try-with-resources closes the stream; readAllBytes reads the whole body, decoded as
        // UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The message of the alert dialog that the click brings (after its progress); OK is clicked. */
    private static String alertAfter(View click) {
        // getLatestAlertDialog keeps returning the last dialog ever shown, so the previous one is
        // kept to tell a new dialog from an old one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click.performClick();
        // Waits up to 15 s for a dialog that is both different from the earlier one and showing.
        assertTrue(AppDriver.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15_000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        // OK is clicked so the dialog closes and its button action runs before the caller goes on.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.runUntil(() -> false, 100);
        return message;
    }

    @Test
    public void loginFromTheTwitterRowSavesTheTokenAndLogoutClearsIt() throws IOException {
        ActivityController<? extends Activity> globe = StartTest.globeController();
        FragmentActivity earth = (FragmentActivity) globe.get();
        assertTrue(AppDriver.clickActionItem(earth, R.id.action_settings));
        ListView list = settings(earth);
        // The row starts in its logged-out state.
        assertEquals("未ログイン", twitterState(list));

        login(globe, list);
        assertTrue(TwitterUtil.hasAccessToken(context));
        // The saved token carries the prefix of the tokens the server issues.
        assertTrue(TwitterUtil.loadAccessToken(context).getToken().startsWith("1000001-"));
        assertEquals("ログイン中", twitterState(list));

        // With a token saved, clicking the same row opens the logout dialog fragment instead of
        // starting the login.
        list.performItemClick(twitterRow(list), 5, 5);
        AppDriver.runUntil(() -> earth.getSupportFragmentManager().findFragmentByTag(LogoutDialogFragment.TAG) != null, 1000);
        AlertDialog logout = (AlertDialog) ((DialogFragment) earth.getSupportFragmentManager()
                .findFragmentByTag(LogoutDialogFragment.TAG)).getDialog();
        assertEquals(context.getString(R.string.c_023_dialog_message_twitter_logout), shadowOf(logout).getMessage());
        // The positive button confirms the logout, which removes the token and changes the row's
        // text.
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.runUntil(() -> false, 100);
        assertFalse(TwitterUtil.hasAccessToken(context));
        assertEquals("未ログイン", twitterState(list));
    }

    /** Without a token the share leads to Settings; after the login there the screenshot goes out; the same text again is a duplicate. */
    @Test
    public void shareWithoutTokenLeadsToLoginThenPostsTheScreenshotWithTheHashtag() throws Exception {
        // The controller is kept because login pauses and resumes the map around the browser step.
        ActivityController<? extends Activity> mapController = MapTest.mapController("JFK", DomInt.INTERNATIONAL, "40.6413", "-73.7781");
        Activity map = mapController.get();
        shadowOf(map).getNextStartedActivity(); // the map guide, shown once

        AppDriver.clickHome(map);
        // With no token, share ends in the no-login message.
        assertEquals(context.getString(R.string.m_027_msg_twitter_no_login), alertAfter(map.findViewById(R.id.menu_share)));
        // The settings list is found in the map activity, so confirming that alert has opened
        // Settings there.
        login(mapController, settings(map));
        assertTrue(TwitterUtil.hasAccessToken(context));
        AppDriver.clickActionItem(map, R.id.action_settings);

        String text = "JFK from the air http://www.example.com/a/long/path/to/the/page";
        // The same text is posted twice: the first post succeeds and the second is expected to get
        // the share error as a duplicate.
        for (int expected : new int[] {R.string.msg_twitter_share_commit, R.string.m_029_msg_twitter_share_error}) {
            AppDriver.clickHome(map);
            map.findViewById(R.id.menu_share).performClick();
            // The share click starts the share activity, followed for up to 15 s.
            Activity share = AppDriver.follow(map, 15_000).get();
            assertTrue(share instanceof TwitterShareActivity);
            // The share dialog is a framework android.app.DialogFragment, so it is looked up
            // through getFragmentManager and not the AndroidX manager.
            Dialog dialog = ((android.app.DialogFragment) share.getFragmentManager()
                    .findFragmentByTag(TwitterShareDialogFragment.TAG)).getDialog();
            TextView rest = dialog.findViewById(R.id.limit_count);
            // 140 - media 23 - " #フライトナビ" 8 (the configuration the stand-in serves)
            assertEquals("109", rest.getText().toString());
            ((EditText) dialog.findViewById(R.id.tweet_message)).setText(text);
            // the URL counts as the short URL's 22
            assertEquals("70", rest.getText().toString());
            // The share activity finishes after the post whether it succeeded or failed.
            assertEquals(context.getString(expected), alertAfter(dialog.findViewById(R.id.tweet_button)));
            assertTrue(share.isFinishing());
        }

        // A GET on the update URL returns the statuses the server has stored; the first is the
        // successful post.
        JSONObject status = new JSONArray(get("https://api.twitter.com/1.1/statuses/update_with_media.json")).getJSONObject(0);
        // The stored text is the typed text, a space and the hashtag, then the media link.
        assertTrue(status.getString("text").startsWith(text + " #フライトナビ https://t.co/"));
        byte[] png = new URL(status.getJSONObject("entities").getJSONArray("media").getJSONObject(0)
                .getString("media_url_https")).openStream().readAllBytes();
        // ISO-8859-1 maps each byte to one char, so the first four bytes compare against the PNG
        // signature.
        assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));
        // the header's size is the map screen's
        View screen = map.findViewById(android.R.id.content).getRootView();
        // A PNG has an 8-byte signature, then the IHDR chunk's 4-byte length and 4-byte type, so
        // width is at offset 16 and height at 20, both big-endian, which is ByteBuffer's default
        // order.
        assertEquals(screen.getWidth() + "x" + screen.getHeight(), ByteBuffer.wrap(png).getInt(16) + "x" + ByteBuffer.wrap(png).getInt(20));
    }

    /** A token the server doesn't know (revoked): the configuration request's error 89 clears it and leads to Settings. */
    @Test
    public void unknownTokenIsClearedAndLeadsToSettings() {
        // A token the server does not recognise, saved before the map opens.
        TwitterUtil.saveAccessToken(context, new AccessToken("1000001-revoked", "secret"));
        Activity map = MapTest.openMap("JFK", DomInt.INTERNATIONAL, "40.6413", "-73.7781");
        AppDriver.clickHome(map);
        // The configuration request fails with the unknown token, which gives the no-auth message.
        assertEquals(context.getString(R.string.m_030_msg_twitter_no_auth), alertAfter(map.findViewById(R.id.menu_share)));
        assertFalse(TwitterUtil.hasAccessToken(context));
        // The cleared token shows in the Settings row, which is reached from the map after the
        // alert.
        assertEquals("未ログイン", twitterState(settings(map)));
    }

    /** A post lost on the network (no service error code) shows the share error and keeps the token. */
    @Test
    public void networkErrorOnPostKeepsTheToken() throws Exception {
        // A token is saved first so the share screen starts as if logged in.
        TwitterUtil.saveAccessToken(context, new AccessToken("1000001-kept", "secret"));
        ((FlightNaviApplication) context).setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // Started directly, with the screenshot taken from the bitmap set on the application.
        Activity share = AppDriver.start(new Intent(context, TwitterShareActivity.class)).get();
        // Reflection swaps the private mTwitter client after the activity was created, so the post
        // goes to an address that refuses the connection.
        Field twitter = TwitterShareActivity.class.getDeclaredField("mTwitter");
        twitter.setAccessible(true);
        // nothing listens on port 1: the connection is refused
        twitter.set(share, new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey("k").setOAuthConsumerSecret("s")
                .setRestBaseURL("http://127.0.0.1:1/1.1/").build()).getInstance(TwitterUtil.loadAccessToken(context)));
        Dialog dialog = ((android.app.DialogFragment) share.getFragmentManager()
                .findFragmentByTag(TwitterShareDialogFragment.TAG)).getDialog();
        ((EditText) dialog.findViewById(R.id.tweet_message)).setText("offline");
        // A refused connection gives the same share error message as a duplicate post.
        assertEquals(context.getString(R.string.m_029_msg_twitter_share_error), alertAfter(dialog.findViewById(R.id.tweet_button)));
        // Unlike the unknown-token case, the token is still saved after this failure.
        assertTrue(TwitterUtil.hasAccessToken(context));
    }

    /** The share screen recreated (e.g. turned) shows its dialog again, with the screenshot. */
    @Test
    public void shareDialogOutlivesARotation() {
        ((FlightNaviApplication) context).setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The controller is kept so the activity can be recreated.
        ActivityController<? extends Activity> share = AppDriver.start(new Intent(context, TwitterShareActivity.class));
        // Recreation returns a new activity instance, which is the one checked below.
        Activity turned = AppDriver.recreate(share);
        AppDriver.runUntil(() -> false, 100);
        // The framework fragment manager restores the dialog fragment by tag in the new instance.
        Dialog dialog = ((android.app.DialogFragment) turned.getFragmentManager()
                .findFragmentByTag(TwitterShareDialogFragment.TAG)).getDialog();
        assertTrue(dialog.isShowing());
        // A drawable on the photo view shows the screenshot is set again after recreation.
        assertNotNull(((ImageView) dialog.findViewById(R.id.twitter_share_photo)).getDrawable());
    }
}
