/*
 * Drives the map screen's travel report panel under Robolectric, with answers served from files
 * under the stub.data directory. openReports waits for the wiki panel and then the travel list to
 * load, and each test reads the resulting ListView, its "more" row or the detail activity the list
 * starts. One test rewrites the Tokyo answer file, keeps the original bytes in saved and relies on
 * the @After method to write them back. The last test checks Volley dispatcher threads instead of
 * the UI.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import jp.co.norvolin.flightnavi.fragment.travel.TravelReportFragment;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.webservice.travel.TravelReportDto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8 travel reports of the wiki panel against the stand-in's search API: list, "more", detail; error and empty answers. */
@RunWith(RobolectricTestRunner.class)
public class TravelReportTest {

    private static final Path TOKYO = Paths.get(System.getProperty("stub.data"), "api.4travel.jp/SearchAlbum/pref/tokyo/carrier_9.xml");
    /**
     * Null unless the running test rewrote TOKYO, in which case it holds the file's original
     * bytes.
     */
    private byte[] saved;

    @After
    public void restoreReports() throws Exception {
        // JUnit creates a new instance for each test, so saved is null in every test that left the
        // file alone, and nothing is written then.
        if (saved != null) {
            Files.write(TOKYO, saved);
        }
    }

    /** The wiki panel's travel entry tapped; the list once its answer is in. */
    private static ListView openReports(Activity map) {
        // Two waits in order: the wiki panel's load must end before the travel entry is tapped,
        // then the travel list's load must end; each fails the test through assertTrue after 10 s.
        assertTrue(AppDriver.runUntil(() -> map.findViewById(R.id.wiki_progressbar).getVisibility() != View.VISIBLE, 10_000));
        map.findViewById(R.id.wikipedia_travel_layout).performClick();
        // The travel progress bar is looked up for null first, because it may not be in the
        // hierarchy until the travel view has been shown.
        assertTrue(AppDriver.runUntil(() -> map.findViewById(R.id.travel_progressbar) != null
                && map.findViewById(R.id.travel_progressbar).getVisibility() != View.VISIBLE, 10_000));
        // The adapter count may be set before any rows are laid out, so callers that read child
        // views wait for them on their own.
        return map.findViewById(R.id.travel_list);
    }

    /**
     * Casts the view found by id, so it throws if the id is missing or is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTenThenMoreAndARowOpensItsReport() {
        Activity map = MapTest.openMap("HND", DomInt.DOMESTIC, "35.5494", "139.7798");
        // The first map visit starts the guide activity; taking that intent here leaves the detail
        // intent as the next started activity later on.
        shadowOf(map).getNextStartedActivity(); // the map guide of the first visit
        ListView list = openReports(map);
        // The first page holds 10 rows; the rest come only through "more".
        assertEquals(10, list.getCount());
        // getCount comes from the adapter, but child views exist only after layout, so row 0 is
        // read only once there is at least one child.
        AppDriver.runUntil(() -> list.getChildCount() > 0, 2000);
        View first = list.getChildAt(0);
        assertEquals("浅草と隅田川さんぽ", text(first, R.id.album_title));
        assertEquals("2014-10-20 - 2014-10-21", text(first, R.id.travel_date));
        // The thumbnail is shown only after its image has loaded, which happens asynchronously.
        assertTrue(AppDriver.runUntil(() -> first.findViewById(R.id.album_thumbnail).getVisibility() == View.VISIBLE, 10_000));

        // the last row on screen shows "more": the other two (the answer's ANA report is left out)
        View more = map.findViewById(R.id.more_report);
        // Index 9 is the tenth and last row of the first page; selecting it brings the end of the
        // list on screen, where "more" appears.
        list.setSelection(9);
        assertTrue(AppDriver.runUntil(() -> more.getVisibility() == View.VISIBLE, 2000));
        more.performClick();
        // 10 from the first page plus the 2 the "more" answer adds gives 12.
        assertEquals(12, list.getCount());

        // Back to the top, with a short pause so that row 0 is laid out again before it is
        // clicked.
        list.setSelection(0);
        AppDriver.runUntil(() -> false, 100);
        // Position 0 and id 0 stand for the first report in the list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(TravelReportDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the intent without launching it, so the detail activity is started
        // here from the captured intent.
        Activity detail = AppDriver.start(intent).get();
        View header = detail.getWindow().getDecorView();
        // The header row is laid out after the activity starts, so the test waits for the traveler
        // view before reading it.
        AppDriver.runUntil(() -> header.findViewById(R.id.traveler) != null, 2000);
        assertEquals("浅草と隅田川さんぽ", text(header, R.id.album_title));
        assertEquals("traveler01", text(header, R.id.traveler));
        assertEquals("(2014/11/20 投稿)", text(header, R.id.uptimestamp));
        // header, three photos, footer
        assertEquals(5, ((ListView) detail.findViewById(R.id.travel_report_detail)).getCount());

        detail.findViewById(R.id.travel_close_button).performClick();
        // Result code 3 is what the close button leaves for the activity that started the detail
        // screen.
        assertEquals(3, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void apiErrorAndBrokenAnswerShowTheErrorNoReportsTheEmptyMessage() throws Exception {
        // the server knows no reports of Sapporo's area: 400
        Activity map = MapTest.openMap("CTS", DomInt.DOMESTIC, "42.7752", "141.6923");
        // The returned list is not needed; the test only checks the error dialog and the empty
        // message.
        openReports(map);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.m_032_msg_travel_report_error), shadowOf(error).getMessage().toString());
        // An error still leaves the empty-list message showing.
        assertEquals(View.VISIBLE, map.findViewById(R.id.travel_list_empty).getVisibility());
        error.dismiss();

        // Tokyo's area has none for international flights
        Intent hnd = new Intent(map.getIntent()).putExtra("airportCode", "HND").putExtra("lat", "35.5494").putExtra("lon", "139.7798");
        // The intent is a copy of the CTS map intent with HND's code and coordinates; each start
        // sets domInt to choose domestic or international answers.
        map = AppDriver.start(new Intent(hnd).putExtra("domInt", DomInt.INTERNATIONAL)).get();
        openReports(map);
        assertEquals(View.VISIBLE, map.findViewById(R.id.travel_list_empty).getVisibility());
        // The latest dialog is still the earlier error dialog, so an empty answer shows only the
        // empty message and raises no dialog.
        assertEquals(error, ShadowAlertDialog.getLatestAlertDialog());

        // an answer with a bare "&" does not parse
        saved = Files.readAllBytes(TOKYO);
        // Swapping a phrase for one holding a bare "&" makes the answer ill-formed XML; the @After
        // method restores the original bytes.
        Files.write(TOKYO, new String(saved, StandardCharsets.UTF_8).replace("雷門から", "雷門 & 仲見世から").getBytes(StandardCharsets.UTF_8));
        map = AppDriver.start(new Intent(hnd).putExtra("domInt", DomInt.DOMESTIC)).get();
        openReports(map);
        // A new dialog object shows that the parse failure raised its own error rather than
        // leaving the earlier one in place.
        assertNotSame(error, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(map.getString(R.string.m_032_msg_travel_report_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** "More" taken, then the panel's view made again: its list loads afresh and offers "more" again. */
    @Test
    public void listLoadedAgainOffersMoreAgain() {
        // The cast gives access to the AndroidX fragment manager used below to rebuild the panel.
        FragmentActivity map = (FragmentActivity) MapTest.openMap("HND", DomInt.DOMESTIC, "35.5494", "139.7798");
        ListView list = openReports(map);
        list.setSelection(9);
        assertTrue(AppDriver.runUntil(() -> map.findViewById(R.id.more_report).getVisibility() == View.VISIBLE, 2000));
        map.findViewById(R.id.more_report).performClick();

        FragmentManager fm = map.getSupportFragmentManager();
        Fragment panel = fm.findFragmentByTag(TravelReportFragment.TAG);
        // Detaching and then attaching destroys and recreates the fragment's view; commitNow runs
        // each transaction at once, so the new list exists before it is looked up.
        fm.beginTransaction().detach(panel).commitNow();
        fm.beginTransaction().attach(panel).commitNow();
        ListView again = map.findViewById(R.id.travel_list);
        // A count of 10 rather than 12 shows that paging restarted with the new view.
        assertTrue(AppDriver.runUntil(() -> again.getCount() == 10, 10_000));
        again.setSelection(9);
        assertTrue(AppDriver.runUntil(() -> map.findViewById(R.id.more_report).getVisibility() == View.VISIBLE, 2000));
    }

    /** Opening and closing the detail screen leaves none of its queue's threads running. */
    @Test
    public void closedDetailStopsItsQueueThreads() {
        // A minimal DTO carried in the intent with an empty detail list, enough for the detail
        // activity to start without a list answer.
        TravelReportDto dto = new TravelReportDto();
        dto.setPictureLarge("http://api.4travel.jp/img/album/a_lrg.jpg");
        dto.setUptimestamp("2014-11-20 10:00:00");
        dto.setDetailList(new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelReportDetailActivity.class)
                .putExtra(TravelReportDetailActivity.KEY_TRAVEL_REPORT_EXTRA, dto);
        // A baseline, since earlier tests in the same JVM may have left dispatcher threads
        // running.
        long before = queueThreads();
        // Three full open-and-close cycles, so threads left behind by each would push the count
        // above the baseline.
        for (int i = 0; i < 3; i++) {
            AppDriver.start(intent).pause().stop().destroy();
        }
        // Threads stop asynchronously after destroy, so the count is polled for up to 5 s.
        assertTrue(AppDriver.runUntil(() -> queueThreads() <= before, 5000));
    }

    /**
     * Counts live Volley NetworkDispatcher and CacheDispatcher threads across the whole JVM, taken
     * from the key set of getAllStackTraces.
     */
    private static long queueThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive()
                && (t instanceof com.android.volley.NetworkDispatcher || t instanceof com.android.volley.CacheDispatcher)).count();
    }
}
