/*
 * Exercises the video SDK directly, with no app screen in between: initialization and version, the
 * gate on debug logging, the entries a player posts to the remote log while preparing a protected
 * stream, and the connection-state events. Remote-log entries are read back through
 * MediaPlayerTest.log, which keeps only the lines carrying the run mark a test put in its log
 * data, so tests writing to the one log don't read each other's entries. Every wait goes through
 * AppDriver.runUntil with a timeout, and the test that edits a served file puts it back in a
 * finally block.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.solretra.gogovisionsdk.GogoVisionSDK;
import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.events.GGVEventFactory;
import com.solretra.gogovisionsdk.events.GGVPAEvent;
import com.solretra.gogovisionsdk.events.GGVPAEvent.GGVPAState;
import com.solretra.gogovisionsdk.logging.GGVLoggingService;
import com.solretra.gogovisionsdk.logging.impl.AspLogger;
import com.solretra.gogovisionsdk.network.PAStateManager;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.GGVMediaPlayerFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J20: the video SDK's own calls. */
@RunWith(RobolectricTestRunner.class)
public class GogoVisionSdkTest {

    /** Initialized alone (no player yet), the SDK posts to the remote log. */
    @Test
    public void initializeKeepsTheFirstContextForTheRemoteLogAndTellsTheVersion() {
        assertFalse(GogoVisionSDK.isInitialized());
        // A null context leaves the SDK uninitialized instead of failing, as the next check shows.
        GogoVisionSDK.initialize(null);
        assertFalse(GogoVisionSDK.isInitialized());
        GogoVisionSDK.initialize(RuntimeEnvironment.getApplication());
        assertTrue(GogoVisionSDK.isInitialized());
        assertEquals("1.7.1.000", GogoVisionSDK.getSDKVersion());
        // With a context but no player, the entry goes out with the default fields; its app-data
        // carries the run mark the wait below looks for.
        AspLogger.getInstance().logWithDefaults("INFO", 0, 0, "{\"run\":\"j20init\"}", "SDK initialized");
        // Exactly one line must show, so a second posting of the same entry would also make this
        // wait fail.
        assertTrue(AppDriver.runUntil(() -> MediaPlayerTest.log("j20init").lines().count() == 1, 5_000));
    }

    /**
     * With debug logging off, the debug and warning calls reach no log and only the error does;
     * switched back on, a debug call gets through, so the tag's entries in order are the error and
     * the second debug message.
     */
    @Test
    public void debugLoggingOffKeepsOnlyErrors() {
        GGVLoggingService.enableDebugLogging(false);
        AspLogger.getInstance().d("GateTest", "debug 1");
        AspLogger.getInstance().w("GateTest", "warning 1");
        AspLogger.getInstance().e("GateTest", "error 1");
        GGVLoggingService.enableDebugLogging(true);
        AspLogger.getInstance().d("GateTest", "debug 2");
        List<String> logged = new ArrayList<>();
        // ShadowLog holds what the logger wrote through android.util.Log, read here for the test's
        // own tag only.
        ShadowLog.getLogsForTag("GateTest").forEach(l -> logged.add(l.msg));
        assertEquals(List.of("error 1", "debug 2"), logged);
    }

    /** A player's DRM steps are posted to the remote log with its log data; the refused licence reaches the error listener on the main thread. */
    @Test
    public void playerPostsEachDrmStepAndReportsTheRefusedLicence() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app-data holds the stream address, an auth token and log data; the log data's run
        // mark is what the remote log lines are later picked by.
        GGVMediaPlayer player = GGVMediaPlayerFactory.createPlayerFromAppData(app,
                "{\"streamUrl\":\"http://media.example/vod/sample/master.m3u8\",\"authToken\":\"secret-j20\",\"logData\":{\"run\":\"j20\"}}");
        List<String> errors = new ArrayList<>();
        // Each error is recorded as code, extra info and whether it arrived on the main looper, so
        // the one expected string below checks all three.
        player.setOnErrorListener((p, code, info) -> errors.add(code + " " + info + " " + (Looper.myLooper() == Looper.getMainLooper())));
        player.prepare();
        // Waits up to 20 seconds until the listener has fired and both the refusal and the later
        // reachability entry are in the log.
        assertTrue(AppDriver.runUntil(() -> !errors.isEmpty() && MediaPlayerTest.log("j20").contains("acquisition failed")
                && MediaPlayerTest.log("j20").contains("Individualization server was reachable"), 20_000));
        // Released before the checks, which read only the recorded errors and the remote log.
        player.release();
        assertEquals("INDIV_FAIL 3322 true", errors.get(0));

        // Each log line is the level, a space, then the entry's JSON; the first meta-data entry is
        // used to check the fields the SDK adds from its own state.
        String start = MediaPlayerTest.log("j20").lines().filter(l -> l.contains("load meta-data start")).findFirst().get();
        // Cutting the five characters of "INFO " off leaves the JSON object.
        JSONObject first = new JSONObject(start.substring("INFO ".length()));
        assertEquals(GogoVisionSDK.getSDKVersion(), first.getJSONObject("sdk").getString("version"));
        assertEquals(app.getPackageName(), first.getJSONObject("app").getString("name"));
        JSONObject message = first.getJSONObject("message");
        assertEquals("43180000", message.getString("code"));
        // The log data given in the app-data comes back under message.appData.
        assertEquals("j20", message.getJSONObject("appData").getString("run"));
        String refusal = MediaPlayerTest.log("j20").lines().filter(l -> l.contains("acquisition failed")).findFirst().get();
        assertTrue(refusal.startsWith("ERROR "));
        // The refusal's code is the INDIV_FAIL value framed by "43" in front and "0000" behind.
        assertTrue(refusal.contains("\"code\":\"43" + GVErrorCode.INDIV_FAIL.getValue() + "0000\""));
        // The reachability entry after the refusal carries the log data, not the app-data with its auth token.
        String reachable = MediaPlayerTest.log("j20").lines().filter(l -> l.contains("Individualization server was reachable")).findFirst().get();
        assertEquals("j20", new JSONObject(reachable.substring("INFO ".length())).getJSONObject("message").getJSONObject("appData").getString("run"));
        // The auth token value from the app-data must appear nowhere in that line.
        assertFalse(reachable.contains("secret-j20"));
    }

    /** A description with form characters reaches the remote log as it was written. */
    @Test
    public void remoteLogKeepsTheFormCharactersOfAMessage() throws Exception {
        // Only the logger's context is set here, without initializing the SDK.
        AspLogger.setAppContext(RuntimeEnvironment.getApplication());
        // The description mixes plus, equals, ampersand and percent signs, which a form-encoded
        // body reads as a space, separators or an escape when they go unencoded.
        AspLogger.getInstance().logWithDefaults("INFO", 0, 0, "{\"run\":\"j20form\"}", "a+b=c&d 100%");
        assertTrue(AppDriver.runUntil(() -> MediaPlayerTest.log("j20form").lines().count() == 1, 5_000));
        JSONObject message = new JSONObject(MediaPlayerTest.log("j20form").substring("INFO ".length())).getJSONObject("message");
        assertEquals("a+b=c&d 100%", message.getString("description"));
    }

    /** Pre-authorization metadata that can't be read, or loaded, reaches the error listener, as a failure only. */
    @Test
    public void unreadablePreAuthorizationMetadataReachesTheErrorListener() throws Exception {
        // The pre-authorization metadata file, under the directory given by the stub.data system
        // property.
        Path metadata = Paths.get(System.getProperty("stub.data"), "cs.video.provider.example/media/static/players/ReferencePlayer/onprem.metadata");
        // Kept so the finally block can write the file back as it was, even after it is deleted
        // below.
        byte[] served = Files.readAllBytes(metadata);
        try {
            Files.writeString(metadata, "not metadata\n");
            // The list prints as "[INDIV_FAIL 0]" only with exactly one error, so a second report
            // for the same failure would fail this check.
            assertEquals("[INDIV_FAIL 0]", preAuthorizationErrors("j20bad"));
            assertFalse(MediaPlayerTest.log("j20bad").contains("load meta-data complete"));
            // A missing file has to end the same way as an unreadable one.
            Files.delete(metadata);
            assertEquals("[INDIV_FAIL 0]", preAuthorizationErrors("j20gone"));
        } finally {
            // Files.write creates the deleted file again, so later tests find it.
            Files.write(metadata, served);
        }
    }

    /**
     * Prepares a fresh player whose log data carries the mark and returns every error its listener
     * got as a list string, for instance "[INDIV_FAIL 0]" for one error.
     */
    private static String preAuthorizationErrors(String mark) {
        GGVMediaPlayer player = GGVMediaPlayerFactory.createPlayerFromAppData(RuntimeEnvironment.getApplication(),
                "{\"streamUrl\":\"http://media.example/vod/sample/master.m3u8\",\"authToken\":\"t\",\"logData\":{\"run\":\"" + mark + "\"}}");
        List<String> errors = new ArrayList<>();
        player.setOnErrorListener((p, code, info) -> errors.add(code + " " + info));
        player.prepare();
        // The wait's result is not checked here; the caller compares the returned list.
        AppDriver.runUntil(() -> !errors.isEmpty() && MediaPlayerTest.log(mark).contains("load meta-data error"), 10_000);
        // A condition that never holds keeps the wait going the full 300 ms, giving a late second
        // error time to arrive before the list is read.
        AppDriver.runUntil(() -> false, 300);
        player.release();
        return errors.toString();
    }

    /**
     * Listeners added through one request object are heard on state updates and removed through
     * others, so the requests the factory hands out share one set of listeners and one last state.
     */
    @Test
    public void paEventRequestsShareListenersUntilRemoved() {
        List<String> heard = new ArrayList<>();
        GGVPAEvent.PAConnectionListener connection = state -> heard.add("state " + state);
        GGVPAEvent.OnPAOverrideUpdate override = (overriding, state) -> heard.add("override " + overriding + " " + state);
        GGVEventFactory.createRequest().addPAConnectionListener(connection);
        GGVEventFactory.createRequest().addPAOverrideListener(override);

        PAStateManager.getInstance().updateState(GGVPAState.CONNECTED, true);
        // Same state again with the override flag off: the expected list shows the connection
        // listener heard CONNECTED once while the override listener heard both updates.
        PAStateManager.getInstance().updateState(GGVPAState.CONNECTED, false);
        assertEquals(GGVPAState.CONNECTED, GGVEventFactory.createRequest().getLastPAState());
        GGVEventFactory.createRequest().removePAConnectionListener(connection);
        GGVEventFactory.createRequest().removePAOverrideListener(override);
        // After removal this update reaches neither listener, yet the last state read through a
        // fresh request still follows it.
        PAStateManager.getInstance().updateState(GGVPAState.DISCONNECTED, false);

        assertEquals(List.of("state CONNECTED", "override true CONNECTED", "override false CONNECTED"), heard);
        assertEquals(GGVPAState.DISCONNECTED, GGVEventFactory.createRequest().getLastPAState());
    }
}
