/*
 * Exercises the globe's city drum list. A city row opens its map, the switch row changes between
 * lists, and a master update returned from the map keeps the list. The test also covers the toggle
 * sliding the drum box, the scroll thread ending with the screen, and a failed image being fetched
 * again. The drum field holds the current test's list view for the row helpers. Rows are found by
 * the text of the visible children, so a row must be scrolled into view before it can be tapped or
 * read.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import jp.co.norvolin.flightnavi.masterdata.City;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J4 city drum: the endless list, its toggle, a city → map, the switch row; the drum over a master update and after the screen. */
@RunWith(RobolectricTestRunner.class)
public class CityDrumTest {

    private ListView drum;

    /**
     * Joins the city text of each child currently laid out, so only on-screen rows appear, in
     * screen order.
     */
    private String rows() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < drum.getChildCount(); i++) {
            text.append(((TextView) drum.getChildAt(i).findViewById(R.id.city_text)).getText()).append(' ');
        }
        return text.toString().trim();
    }

    /** Taps the row showing the code, scrolling the drum to the list position first. */
    private void tapRow(int position, String code) {
        // setSelection only requests the scroll; waiting until the code shows lets layout bind
        // that row. If it never appears, the method taps nothing.
        drum.setSelection(position);
        AppDriver.runUntil(() -> rows().contains(code), 1000);
        for (int i = 0; i < drum.getChildCount(); i++) {
            View row = drum.getChildAt(i);
            if (code.equals(((TextView) row.findViewById(R.id.city_text)).getText().toString())) {
                // The touch is sent to the list at the row's centre, so the list's own touch
                // handling picks the item.
                AppDriver.tap(drum, drum.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
                return;
            }
        }
    }

    @Test
    public void cityOpensItsMapSwitchRowChangesListAndAMasterUpdateKeepsIt() {
        Activity earth = StartTest.startToGlobe();
        drum = earth.findViewById(R.id.city_drum_list_view);
        assertTrue(rows().startsWith("JFK LHR CDG"));

        tapRow(0, "JFK");
        Intent map = shadowOf(earth).getNextStartedActivity();
        assertEquals("JFK", map.getStringExtra("airportCode"));
        assertEquals(DomInt.INTERNATIONAL, map.getSerializableExtra("domInt"));
        assertEquals("40.6413", map.getStringExtra("lat"));

        // row 5 is the switch row; row 6 is JFK again (endless)
        tapRow(5, "DOM");
        AppDriver.runUntil(() -> rows().contains("HND"), 1000);
        assertTrue(rows(), rows().contains("INT HND CTS"));

        // the map screen comes back after a master update
        shadowOf(earth).receiveResult(map, 1, new Intent().putExtra("update_master_flg", true));
        AppDriver.runUntil(() -> false, 200);
        assertTrue(rows(), rows().contains("HND CTS"));
    }

    @Test
    public void toggleClosesAndOpensTheDrum() {
        Activity earth = StartTest.startToGlobe();
        View toggle = earth.findViewById(R.id.city_drum_toggle_button);
        View box = earth.findViewById(R.id.city_drum);
        // Closed, only the toggle's width of the box stays on screen; open, the box sits 180
        // pixels further left. Each check allows 1 pixel of rounding.
        int screen = earth.findViewById(R.id.root_frame_layout).getWidth();

        toggle.performClick();
        AppDriver.runUntil(() -> false, 800);
        assertEquals(screen - toggle.getWidth(), box.getX(), 1);

        toggle.performClick();
        AppDriver.runUntil(() -> false, 800);
        assertEquals(screen - toggle.getWidth() - 180, box.getX(), 1);
    }

    @Test
    public void scrollThreadEndsWithTheScreen() {
        // Threads that were already running the scroll code are removed, so only threads started
        // by this globe count; exactly one must appear within 2 s.
        Set<Thread> before = scrollThreads();
        Activity start = AppDriver.start(AppDriver.launcherIntent()).get();
        ActivityController<? extends Activity> earth = AppDriver.follow(start, 30_000);
        Set<Thread> mine = new HashSet<>();
        AppDriver.runUntil(() -> {
            mine.addAll(scrollThreads());
            mine.removeAll(before);
            return !mine.isEmpty();
        }, 2000);
        assertEquals(1, mine.size());

        // Destroying the screen must end that thread within 10 s.
        earth.pause().stop().destroy();

        assertTrue(AppDriver.runUntil(() -> !mine.iterator().next().isAlive(), 10_000));
    }

    /**
     * A thread counts only while a frame of a class named with the CityDrumScrollRunnable suffix
     * is on its stack at the moment of the snapshot.
     */
    private static Set<Thread> scrollThreads() {
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("CityDrumScrollRunnable")) {
                    threads.add(thread);
                }
            }
        });
        return threads;
    }

    /** A city image whose download failed once is fetched again when its row comes round. */
    @Test
    public void failedImageIsFetchedAgain() throws Exception {
        // The JFK image is moved out of the stub data so that its download fails. LHR's image
        // showing proves that the first round of downloads has run. The finally block puts the
        // file back so the retry can succeed and later tests find it.
        Path jfk = Paths.get(System.getProperty("stub.data"), "sp.flightnavi.example/appli/flightNavi/img/citydrum/JFK.jpg");
        Path away = jfk.resolveSibling("JFK.away");
        Files.move(jfk, away);
        try {
            drum = StartTest.startToGlobe().findViewById(R.id.city_drum_list_view);
            assertTrue(AppDriver.runUntil(() -> imageShown("LHR"), 10_000));
        } finally {
            Files.move(away, jfk);
        }
        // a JFK row far past every row bound so far, so that it is bound afresh
        int far = 100;
        while (!"JFK".equals(((City) drum.getItemAtPosition(far)).getAirportCode())) {
            far++;
        }
        City city = (City) drum.getItemAtPosition(far);
        drum.setSelection(far);
        // the city holds its image (a row that the list recycles meanwhile may not show it)
        assertTrue(AppDriver.runUntil(() -> city.getImage() != null, 10_000));
    }

    /**
     * True only if an on-screen row has the code and its image view is visible; off-screen rows
     * are not checked.
     */
    private boolean imageShown(String code) {
        for (int i = 0; i < drum.getChildCount(); i++) {
            View row = drum.getChildAt(i);
            if (code.equals(((TextView) row.findViewById(R.id.city_text)).getText().toString())
                    && row.findViewById(R.id.city_image).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
