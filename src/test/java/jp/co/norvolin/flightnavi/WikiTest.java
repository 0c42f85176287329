/*
 * Checks the Wikipedia panel on the map screen against page files served from the stub.data
 * directory. Tests open the map, wait for the panel's progress bar to hide, then read its title,
 * summary and link text. The booking test hands the map's result back to the globe activity by
 * hand and checks the flight search it opens. The failure test re-encodes the HND page file, and
 * the @After method writes the original bytes back.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jp.co.norvolin.flightnavi.fragment.flightssearch.DomesticFlightSearchFragment;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7 Wikipedia panel of the map screen against the stand-in's parse API, its booking button, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class WikiTest {

    /**
     * The page file served for HND's article; the failure test rewrites it, so saved keeps its
     * original bytes.
     */
    private static final Path HND_PAGE = Paths.get(System.getProperty("stub.data"), "ja.wikipedia.org/wiki/東京国際空港.html");
    private byte[] saved;

    /**
     * Casts the view found by id, so it throws if the id is missing or is not a TextView.
     */
    private static String text(Activity map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /** Waits until the panel's progress has ended. */
    private static void waitForPanel(Activity map) {
        // Polls for up to 10 s and fails the test if the panel is still loading.
        assertTrue(AppDriver.runUntil(() -> map.findViewById(R.id.wiki_progressbar).getVisibility() != View.VISIBLE, 10_000));
    }

    @After
    public void restorePage() throws Exception {
        // Only the test that rewrites the page sets saved; a new test instance per test keeps it
        // null otherwise.
        if (saved != null) {
            Files.write(HND_PAGE, saved);
        }
    }

    @Test
    public void panelShowsSummaryAndLinkAndBookingOpensTheFlightSearch() {
        FragmentActivity earth = StartTest.startToGlobe();
        GlobeTest.zoomHome(earth);
        // Opening from the balloon at HND's coordinates returns the intent that starts the map,
        // kept so the result can be delivered against it.
        Intent intent = GlobeTest.openFromBalloon(earth, 35.5494f, 139.7798f);
        Activity map = AppDriver.start(intent).get();
        waitForPanel(map);

        assertEquals("東京国際空港", text(map, R.id.wiki_title_text));
        // the summary starts after the infobox, ends at the next heading and is cut at 85 characters
        assertEquals("東京国際空港（とうきょうこくさいくうこう）は、東京都大田区の多摩川河口にある空港。通称は羽田空港。"
                + "国内線の多くが発着する日本の拠点空港で、国際線も発着する。4本の滑走路を...", text(map, R.id.wiki_article_text));
        // The link row's text, separate from the article summary.
        assertEquals("ウィキペディア", text(map, R.id.wiki_link_text));

        map.findViewById(R.id.wiki_booking_button).performClick();
        // Result code 2 is what booking leaves for the globe activity.
        assertEquals(2, shadowOf(map).getResultCode());
        assertTrue(map.isFinishing());
        // Robolectric does not deliver results on its own, so the map's result intent is handed to
        // the globe activity here.
        shadowOf(earth).receiveResult(intent, 2, shadowOf(map).getResultIntent());
        AppDriver.runUntil(() -> false, 500);
        Fragment search = earth.getSupportFragmentManager().findFragmentByTag(DomesticFlightSearchFragment.TAG);
        // The search opens with the map's airport, HND, as its arrival.
        assertEquals("HND", search.getArguments().getString("arrival_airport_code"));
    }

    @Test
    public void unknownPageShowsTheApiErrorAndAFailedRequestTheMasterTitle() throws Exception {
        Activity map = MapTest.openMap("FUK", DomInt.DOMESTIC, "33.5859", "130.4511");
        waitForPanel(map);
        // For a page that does not exist the API's error code and message are shown as the title
        // and text.
        assertEquals("missingtitle", text(map, R.id.wiki_title_text));
        assertEquals("The page you specified doesn't exist.", text(map, R.id.wiki_article_text));

        // a page file the server can't read (not UTF-8): 500
        saved = Files.readAllBytes(HND_PAGE);
        // The page's text re-encoded as Shift_JIS is no longer valid UTF-8, so the server fails on
        // it.
        Files.write(HND_PAGE, new String(saved, StandardCharsets.UTF_8).getBytes(Charset.forName("Shift_JIS")));
        // A copy of the FUK intent with only the airport code changed to HND.
        map = AppDriver.start(new Intent(map.getIntent()).putExtra("airportCode", "HND")).get();
        waitForPanel(map);
        // With the request failed, the title falls back to the page name from master data, the one
        // the seed test reads for HND.
        assertEquals("東京国際空港", text(map, R.id.wiki_title_text));
        // No summary is shown after the failure.
        assertEquals("", text(map, R.id.wiki_article_text));
    }
}
