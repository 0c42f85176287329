/*
 * Plays the video player screen end to end from its deep link: the terms dialog, the licence
 * refusal and its retry dialog, playback controls with audio and subtitle options, and a protected
 * stream whose licence is granted. The static helpers build deep links whose app-data carries a
 * run mark, find the player fragment and its error dialog, and read the remote log back by that
 * mark; GogoVisionSdkTest uses them too. Some steps reach into private fields by reflection to
 * change the SDK's state, and the pre-authorization metadata rewritten by the last test is put
 * back in a finally block.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerItemConfig;
import com.adobe.mediacore.MediaPlayerStatus;
import com.adobe.mediacore.MediaResource;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jp.co.norvolin.flightnavi.common.SharedPreference;
import jp.co.norvolin.flightnavi.fragment.mediaplayer.MediaPlayerPlayerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J19: the in-flight video player, started by its deep link. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

    /**
     * The stream each deep link names unless a test passes another.
     */
    private static final String STREAM = "http://media.example/vod/sample/master.m3u8";

    /**
     * Runs before each test, so the app finds fine location granted and the GPS provider on.
     */
    @Before
    public void locationOn() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The deep link for app-data whose log data carries the given mark, resolved from the manifest. */
    static Intent deepLink(String mark) {
        return deepLink(mark, STREAM);
    }

    /**
     * Builds app-data JSON with the stream, a token, a content id and the mark as the log data's
     * run value; mark j19a gives logData {"run":"j19a"}, the text log("j19a") later filters on.
     */
    static Intent deepLink(String mark, String stream) {
        String appData = "{\"streamUrl\":\"" + stream + "\",\"authToken\":\"token\",\"contentId\":\"sample\",\"logData\":{\"run\":\"" + mark + "\"}}";
        // The whole JSON is URI-encoded into the app-data query parameter, so its quotes and
        // braces survive the URI parsing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("flightnavi://mediaplayer?app-data=" + Uri.encode(appData)));
        Context app = RuntimeEnvironment.getApplication();
        // The activity is resolved from the manifest's intent filters and then named explicitly;
        // with no matching filter resolveActivity returns null and this line throws
        // NullPointerException.
        intent.setComponent(new ComponentName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
        return intent;
    }

    static MediaPlayerPlayerFragment player(FragmentActivity activity) {
        // The content area first holds another fragment, then the player; anything but the player,
        // or nothing, gives null, which makes this usable as a wait condition.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return f instanceof MediaPlayerPlayerFragment ? (MediaPlayerPlayerFragment) f : null;
    }

    static AlertDialog errorDialog(MediaPlayerPlayerFragment player) {
        DialogFragment d = (DialogFragment) player.getChildFragmentManager().findFragmentByTag("AlertDialogFragment_1");
        // The dialog counts only while added and showing, so a dismissed one reads as null and a
        // wait for the next dialog can't be met by the old one.
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? (AlertDialog) d.getDialog() : null;
    }

    /** The remote log's entries (the stand-in server's), one a line. */
    static String remoteLog() throws Exception {
        // Fetches the whole log over HTTP on each call, so every read sees the entries posted up
        // to then.
        try (InputStream in = new URL("http://media.example/asp/api/log").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void deepLinkShowsTermsThenPlayerWhoseRefusedLicenceShowsRetryDialog() throws Exception {
        ActivityController<? extends Activity> controller = AppDriver.start(deepLink("j19a"));
        FragmentActivity activity = (FragmentActivity) controller.get();
        assertTrue(activity instanceof MediaPlayerActivity);
        // The fragment shown first; the terms dialog lives in its child fragment manager.
        Fragment splash = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        DialogFragment[] terms = new DialogFragment[1];
        // A lambda can't assign a local variable, so the found dialog is kept in a one-element
        // array.
        assertTrue(AppDriver.runUntil(() -> (terms[0] = (DialogFragment) splash.getChildFragmentManager().findFragmentByTag("AGREEMENT")) != null, 10_000));
        ((CheckBox) terms[0].getDialog().findViewById(R.id.agree_chk_btn)).setChecked(true);
        terms[0].getDialog().findViewById(R.id.btn_close).performClick();
        // Closing with the box checked saves the agreement.
        assertTrue(SharedPreference.MediaPlayer.Agreement.AGREED.isTrue());

        assertTrue(AppDriver.runUntil(() -> player(activity) != null, 10_000));
        MediaPlayerPlayerFragment player = player(activity);
        assertTrue(AppDriver.runUntil(() -> errorDialog(player) != null, 20_000));
        // The refusal was retried once after a DRM reset (the reset count is shared by the process).
        assertTrue(AppDriver.runUntil(() -> log("j19a").contains("DRM Reset count: 1"), 10_000));
        AlertDialog dialog = errorDialog(player);
        // The message is the v_001 string filled with two names.
        assertEquals(activity.getString(R.string.v_001, "gogoinflight", "Example Skyways"), shadowOf(dialog).getMessage().toString());
        assertEquals("キャンセル", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Refusals so far, counted so the wait after the retry can require a new one.
        int refusals = count(log("j19a"), "pre-auth acquisition failed");
        // The positive button retries, which must bring another refusal and a fresh error dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.runUntil(() -> count(log("j19a"), "pre-auth acquisition failed") > refusals && errorDialog(player) != null, 20_000));
        // A new deep link (delivered as to a running activity: paused, new intent, resumed) plays its own app-data.
        controller.pause().newIntent(deepLink("j19c")).resume();
        // Entries under the new run mark show the second deep link's app-data was used.
        assertTrue(AppDriver.runUntil(() -> log("j19c").contains("pre-auth acquisition failed") && errorDialog(player) != null, 20_000));
        // Cancelling the dialog finishes the activity.
        errorDialog(player).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppDriver.runUntil(activity::isFinishing, 1_000));
    }

    @Test
    public void behindTheLicenceThePlayerPlaysPausesSeeksAndSwitchesOptions() throws Exception {
        // Agreed beforehand, so the player comes up without the terms dialog being answered.
        SharedPreference.MediaPlayer.Agreement.AGREED.save(true);
        FragmentActivity activity = (FragmentActivity) AppDriver.start(deepLink("j19b")).get();
        assertTrue(AppDriver.runUntil(() -> player(activity) != null, 10_000));
        MediaPlayerPlayerFragment player = player(activity);
        // The same refusal and reset count as in the first test, before any change made from the
        // test side.
        assertTrue(AppDriver.runUntil(() -> log("j19b").contains("DRM Reset count: 1") && errorDialog(player) != null, 20_000));
        // Lets the screen run the full 300 ms before the controls are read.
        AppDriver.runUntil(() -> false, 300);
        // The field holds the player's MediaController; its pause button carries the platform's
        // own id.
        MediaController controller = field(player, "mControllerView");
        View pause = controller.findViewById(systemId("pause"));
        // Disabled while nothing plays.
        assertFalse(pause.isEnabled());

        // Test side, only the pre-authorization granted: the SDK opens the stream, whose content licence is refused, so it does not play.
        GGVMediaPlayer ggv = field(player, "mPlayer");
        MediaPlayer mediaPlayer = field(ggv, "mediaPlayer");
        Object drm = field(ggv, "drmController");
        Field preAuthorized = drm.getClass().getDeclaredField("preAuthorized");
        preAuthorized.setAccessible(true);
        // Setting preAuthorized straight on the DRM controller object passes over the refused
        // pre-authorization; the stream's own licence is still asked for.
        preAuthorized.setBoolean(drm, true);
        mediaPlayer.replaceCurrentResource(new MediaResource(STREAM + "?faxs=1", MediaResource.Type.HLS, null), new MediaPlayerItemConfig(activity));
        assertTrue(AppDriver.runUntil(() -> log("j19b").contains("DRM license acquisition failed") && mediaPlayer.getStatus() == MediaPlayerStatus.PREPARED, 20_000));
        AppDriver.runUntil(() -> false, 300);
        assertFalse(ggv.isPlaying());

        // Then a stream that names no DRM metadata plays, the dialog closed.
        mediaPlayer.replaceCurrentResource(new MediaResource(STREAM.replace("master", "clear"), MediaResource.Type.HLS, null), new MediaPlayerItemConfig(activity));
        ((DialogFragment) player.getChildFragmentManager().findFragmentByTag("AlertDialogFragment_1")).dismiss();
        assertTrue(AppDriver.runUntil(ggv::isPlaying, 10_000));
        AppDriver.runUntil(() -> false, 100);
        assertEquals(120_000, ggv.getDuration());
        // The pause button turned enabled once playback began, unlike the check before the licence
        // step.
        assertTrue(pause.isEnabled());

        // Pause is a toggle: this click pauses, the later one resumes.
        pause.performClick();
        int at = ggv.getCurrentPosition();
        AppDriver.runUntil(() -> false, 200);
        assertFalse(ggv.isPlaying());
        // After 200 ms the position has not moved, so playback really is paused.
        assertEquals(at, ggv.getCurrentPosition());
        controller.findViewById(systemId("ffwd")).performClick();
        // Fast forward moves 15 000 ms even while paused, so from 3 000 ms it lands on 18 000 ms.
        assertEquals(at + 15_000, ggv.getCurrentPosition());
        pause.performClick();
        assertTrue(ggv.isPlaying());

        ((View) field(controller, "mOptionsButton")).performClick();
        View options = activity.findViewById(R.id.option_screen);
        RecyclerView audio = activity.findViewById(R.id.recycler_view_audio);
        RecyclerView subtitles = activity.findViewById(R.id.recycler_view_subtitles);
        // The options screen lists two audio tracks and three subtitle choices, the first being
        // Off.
        assertTrue(AppDriver.runUntil(() -> options.isShown() && audio.getChildCount() == 2 && subtitles.getChildCount() == 3, 5_000));
        assertEquals("[日本語*, English]", rows(audio));
        assertEquals("[Off*, 日本語, English]", rows(subtitles));
        // Picking the second audio track and the third subtitle row moves the stars to English in
        // both lists.
        audio.getChildAt(1).performClick();
        subtitles.getChildAt(2).performClick();
        AppDriver.runUntil(() -> false, 100);
        assertEquals("[日本語, English*]", rows(audio));
        assertEquals("[Off, 日本語, English*]", rows(subtitles));
        // The first subtitle row turns subtitles off again.
        subtitles.getChildAt(0).performClick();
        AppDriver.runUntil(() -> false, 100);
        assertEquals("[Off*, 日本語, English]", rows(subtitles));
        activity.findViewById(R.id.close_btn).performClick();
        assertFalse(options.isShown());

        View root = player.getView();
        // Two full back presses, each a down then an up event, are sent to the player's view;
        // finishing is checked only after both.
        for (int i = 0; i < 2; i++) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void protectedStreamPlaysOnceItsLicenceArrives() throws Exception {
        // Test side only: a licence answer in the stand-in server's data, and the pre-authorization's
        // and a protected stream's DRM metadata pointing at it; the stand-in licence server still refuses.
        Path data = Paths.get(System.getProperty("stub.data"));
        Path sample = data.resolve("media.example/vod/sample");
        // The granted directory is created if missing and its playlists are overwritten, so a
        // rerun finds the same files.
        Path granted = Files.createDirectories(data.resolve("media.example/vod/granted"));
        for (String name : new String[] {"master.m3u8", "video_720p.m3u8"}) {
            Files.copy(sample.resolve(name), granted.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.writeString(granted.resolve("licence.json"), "{\"offlineStart\":0,\"offlineEnd\":4102444800000}");
        String serverUrl = "serverUrl=http://media.example/vod/granted/licence.json\n";
        // The protected content's DRM metadata points at that licence file, with its own policy
        // line.
        Files.writeString(granted.resolve("content.metadata"), serverUrl + "policy=UNKNOWN,inflight\n");
        Path preAuthorization = data.resolve("cs.video.provider.example/media/static/players/ReferencePlayer/onprem.metadata");
        byte[] refused = Files.readAllBytes(preAuthorization);
        // The pre-authorization metadata is pointed at the same licence address; its original
        // bytes go back in the finally block.
        Files.writeString(preAuthorization, serverUrl + "policy=ANONYMOUS,onprem\n");
        try {
            SharedPreference.MediaPlayer.Agreement.AGREED.save(true);
            // The deep link names the copied playlist in the granted directory.
            FragmentActivity activity = (FragmentActivity) AppDriver.start(deepLink("j19d", "http://media.example/vod/granted/master.m3u8")).get();
            assertTrue(AppDriver.runUntil(() -> player(activity) != null, 10_000));
            GGVMediaPlayer ggv = field(player(activity), "mPlayer");
            assertTrue(AppDriver.runUntil(ggv::isPlaying, 20_000));
            // Playback must start within 20 seconds and the acquired licence show in the log
            // within 5 more.
            assertTrue(AppDriver.runUntil(() -> log("j19d").contains("License acquired."), 5_000));
            int at = ggv.getCurrentPosition();
            AppDriver.runUntil(() -> false, 200);
            assertTrue(ggv.isPlaying());
            // After 200 ms it still plays and the position has moved on.
            assertTrue(ggv.getCurrentPosition() > at);
        } finally {
            Files.write(preAuthorization, refused);
        }
    }

    /** The option rows' names, a star on the checked one. */
    static String rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row's title, with a star when its check view is visible; the list prints as,
            // say, "[Off*, 日本語, English]".
            rows.add(((TextView) row.findViewById(R.id.media_option_title)).getText()
                    + (row.findViewById(R.id.media_option_enabled_check).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return rows.toString();
    }

    static String log(String mark) {
        try {
            // The closing quote is part of the match, so mark j20 does not pick up lines marked
            // j20init.
            return remoteLog().lines().filter(l -> l.contains("\"run\":\"" + mark + "\"")).collect(Collectors.joining("\n"));
        } catch (Exception e) {
            // Checked exceptions are wrapped so log can be called inside wait conditions.
            throw new IllegalStateException(e);
        }
    }

    static int count(String text, String part) {
        // Pattern.quote makes the part literal, and the -1 limit keeps trailing empty strings, so
        // a match at the very end still counts: "x-y-" split on "-" gives three pieces, two
        // matches; an empty text gives one piece, zero matches.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    static int systemId(String name) {
        // Looks the name up among the platform's android ids; getIdentifier returns 0 when there
        // is none.
        return Resources.getSystem().getIdentifier(name, "id", "android");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared in the owner's exact class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The unchecked cast takes whatever type the caller assigns to, so a wrong type fails only
        // at the caller, with ClassCastException.
        return (T) f.get(owner);
    }
}
