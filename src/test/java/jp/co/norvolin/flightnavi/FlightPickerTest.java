/*
 * Drives the flight search screens under Robolectric and works their airport dialog and calendar
 * dialog through the views, opening each screen from the globe's home menu. Helpers find views
 * inside a dialog by its fragment tag. The calendar is paged to a month by reading its
 * "year/month" label, and a day is tapped at a grid position computed from the weekday of the
 * month's first day. Each click is followed by an AppDriver.runUntil call whose condition never
 * holds, so queued work runs before the next assertion. A ContentProvider registered under the
 * calendar authority answers one event, and READ_CALENDAR is granted or denied per test.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.time.LocalDate;
import java.time.ZoneId;

import jp.co.jaltavik.jalrenderer.GlHost;
import jp.co.norvolin.flightnavi.fragment.calendar.CalendarDialogFragment;
import jp.co.norvolin.flightnavi.fragment.flightssearch.FlightSearchCityDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The flight search's pickers: airports (list, keyword, the globe's balloon) and the date with the device calendar's events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppDriver.RealTabHost.class, AppDriver.RealTabSpec.class})
public class FlightPickerTest {

    // Used to grant READ_CALENDAR before a screen is opened, so the calendar dialog can ask for
    // events.
    private final Application app = RuntimeEnvironment.getApplication();
    // The globe activity of the current test; open replaces it, and every other helper reads it,
    // so open must run first.
    private FragmentActivity earth;

    /** The device's calendar: one event, 10:00 on EVENT_DAY, answered for the day asked. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * The 20th of the month two months ahead: from a day in month M the event falls on the
         * 20th of M+2, which is later than today and inside the domestic range the date test
         * checks.
         */
        static final LocalDate EVENT_DAY = LocalDate.now().plusMonths(2).withDayOfMonth(20);

        /**
         * Answers with a cursor over the caller's own projection; the five row values must match
         * that projection's column count, or MatrixCursor.addRow throws IllegalArgumentException.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor events = new MatrixCursor(projection);
            // .../instances/whenbyday/<first Julian day>/<last Julian day>
            long julianDay = EVENT_DAY.toEpochDay() + 2440588;
            // Segments 2 and 3 are the first and last Julian day, each computed as the epoch day
            // plus 2440588 (the Julian day number of 1970-01-01). Only a query for exactly the
            // event's single day gets the row; any other range returns an empty cursor.
            if (uri.getPathSegments().get(2).equals("" + julianDay) && uri.getPathSegments().get(3).equals("" + julianDay)) {
                // 10:00 on EVENT_DAY in the system default zone, so the app's own local formatting
                // shows "10:00"; the end is one hour (3 600 000 ms) later.
                long begin = EVENT_DAY.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                events.addRow(new Object[] {1, 7, begin, begin + 3_600_000, "Okinawa trip"});
            }
            return events;
        }

        // nothing else is asked of it
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // Starts a fresh globe, returns to its home state and taps the given menu item, so each call
    // begins a new activity.
    private void open(int menuId) {
        earth = StartTest.startToGlobe();
        AppDriver.clickHome(earth);
        click(earth.findViewById(menuId));
    }

    private static void click(View view) {
        view.performClick();
        AppDriver.runUntil(() -> false, 50);
    }

    // Finds the shown DialogFragment by tag and searches its dialog window; it fails with a
    // NullPointerException when no dialog has that tag.
    private View dialog(String tag, int id) {
        return ((DialogFragment) earth.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    private View cal(int id) {
        return dialog(CalendarDialogFragment.TAG, id);
    }

    // The label reads as year, "/", then the unpadded month number, which is the form every
    // comparison in this class builds.
    private String shownMonth() {
        return ((TextView) cal(R.id.calendar_year_label)).getText().toString();
    }

    // Re-read after every page turn, because the flipper then shows a different grid.
    private GridView grid() {
        return (GridView) ((ViewFlipper) cal(R.id.calendar_viewFlipper)).getCurrentView();
    }

    /** Pages the calendar to the day's month and taps the day; whether it can then be chosen. */
    private boolean tapDay(LocalDate day) {
        // At most 14 page turns. The direction comes from comparing first-of-month dates, and the
        // loop stops as soon as the label matches. If it never matches, the tap lands in whatever
        // month is shown.
        for (int i = 0; i < 14 && !shownMonth().equals(day.getYear() + "/" + day.getMonthValue()); i++) {
            String[] shown = shownMonth().split("/");
            boolean later = day.withDayOfMonth(1).isAfter(LocalDate.of(Integer.parseInt(shown[0]), Integer.parseInt(shown[1]), 1));
            click(cal(later ? R.id.calendar_next_button : R.id.calendar_previous_button));
        }
        // Grid index in a Sunday-first layout: the ISO weekday (Monday 1 … Sunday 7) modulo 7
        // gives Sunday 0. A month starting on Wednesday (3) puts day 12 at 3 + 12 − 1 = 14.
        int position = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        // The cell view is built fresh from the adapter and passed with position as both index and
        // id.
        grid().performItemClick(grid().getAdapter().getView(position, null, grid()), position, position);
        AppDriver.runUntil(() -> false, 50);
        // The submit button's enabled state is how the dialog tells whether the tapped day is
        // selectable.
        return cal(R.id.calendar_submit_button).isEnabled();
    }

    /** A finger's fling across the view: right to left for the next month. */
    private static void fling(View view, float dx) {
        // Four events 10 ms apart at y = 100, moving dx/3 per step from x = 300; with dx = −240
        // the finger ends at x = 60.
        long t = SystemClock.uptimeMillis();
        int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action[i], 300 + dx * i / 3, 100, 0));
        }
        AppDriver.runUntil(() -> false, 50);
    }

    private String text(int id) {
        return ((Button) earth.findViewById(id)).getText().toString();
    }

    @Test
    public void airportsFromTheListByKeywordAndFromTheGlobe() {
        open(R.id.menu_domestic_flight_rsv);
        click(earth.findViewById(R.id.departure_button));
        ListView list = (ListView) dialog(FlightSearchCityDialogFragment.TAG, R.id.city_search_list);
        // The domestic dialog lists its five airports at once, before any keyword is typed.
        assertEquals(5, list.getCount()); // domestic: the list at once
        click(dialog(FlightSearchCityDialogFragment.TAG, R.id.city_search_by_text_button));
        // Switching to keyword search empties the list until text is entered.
        assertEquals(0, list.getCount());
        ((EditText) dialog(FlightSearchCityDialogFragment.TAG, R.id.city_search_by_text_edit)).setText("さっぽろ");
        // The kana keyword matches exactly one airport.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        AppDriver.runUntil(() -> false, 50);
        assertEquals("札幌(新千歳)", text(R.id.departure_button));

        // the globe's balloon on an airport fills the same field
        GlHost.drawFrames(earth.findViewById(R.id.GlView), 60);
        AppDriver.runUntil(() -> false, 1500);
        // Screen position of Itami's latitude and longitude on the settled globe.
        float[] itami = GlHost.screenPoint(earth.findViewById(R.id.GlView), 34.7855f, 135.4382f);
        AppDriver.tap(earth.findViewById(R.id.GlView), itami[0], itami[1]);
        // On the search screen the tap shows the flight-search balloon, and its arrival button
        // fills the arrival field.
        assertEquals(View.VISIBLE, earth.findViewById(R.id.touch_pin_flight_search_input).getVisibility());
        click(earth.findViewById(R.id.arrival_select_button));
        assertEquals("大阪(伊丹)", text(R.id.arrival_button));
    }

    @Test
    public void monthsTurnByButtonsAndFlingAndShowEveryDay() {
        open(R.id.menu_domestic_flight_rsv);
        click(earth.findViewById(R.id.departure_calendar_button));
        // The permission request is started as an activity; consuming it leaves the request
        // readable as the last requested permission.
        shadowOf(earth).getNextStartedActivity(); // the system's permission screen
        ShadowActivity.PermissionsRequest asked = shadowOf(earth).getLastRequestedPermission();
        // Denying the request must leave the calendar without its event-list child fragment.
        earth.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        AppDriver.runUntil(() -> false, 50);
        assertNull(((DialogFragment) earth.getSupportFragmentManager().findFragmentByTag(CalendarDialogFragment.TAG))
                .getChildFragmentManager().findFragmentById(R.id.calendarlist_fragment)); // no events without the permission

        LocalDate month = LocalDate.now().withDayOfMonth(1);
        // Twelve flings, each checking the label and that the month's last day is the last filled
        // cell.
        for (int i = 0; i < 12; i++) { // twelve months have at least one of six weeks
            month = month.plusMonths(1);
            fling(grid(), -240);
            assertEquals(month.getYear() + "/" + month.getMonthValue(), shownMonth());
            // Same index formula as tapDay. A 31-day month starting on Saturday gives 6 + 31 − 1 =
            // 36, which must be below the adapter count.
            int last = month.getDayOfWeek().getValue() % 7 + month.lengthOfMonth() - 1;
            assertTrue(month + " ends in the grid", last < grid().getAdapter().getCount());
            TextView cell = grid().getAdapter().getView(last, null, grid()).findViewById(R.id.datecell_dayOfMonth);
            assertEquals("" + month.lengthOfMonth(), cell.getText().toString());
        }
        // A right-to-left fling went forward, so this opposite fling and the previous button
        // together move back two months.
        fling(grid(), 240);
        click(cal(R.id.calendar_previous_button));
        month = month.minusMonths(2);
        assertEquals(month.getYear() + "/" + month.getMonthValue(), shownMonth());

        assertTrue(tapDay(month.withDayOfMonth(12)));
        click(cal(R.id.calendar_submit_button));
        // The button text begins with the month number, 月, then 12日.
        assertTrue(text(R.id.departure_calendar_button).startsWith(month.getMonthValue() + "月12日"));
    }

    @Test
    public void domesticDatesToTheMonthBeforeAYearOnAndInternationalTo360Days() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        open(R.id.menu_domestic_flight_rsv);
        click(earth.findViewById(R.id.departure_calendar_Image));
        LocalDate today = LocalDate.now();
        // Yesterday cannot be chosen, but today can.
        assertFalse(tapDay(today.minusDays(1)));
        assertTrue(tapDay(today));
        // The last day of the month before the same month a year on: from any day of month M it is
        // the last day of month M−1 of the next year.
        LocalDate lastDay = today.plusMonths(12).withDayOfMonth(1).minusDays(1);
        assertTrue(tapDay(lastDay));
        // The first day of the month a year on is already out of range.
        assertFalse(tapDay(lastDay.plusDays(1)));
        click(cal(R.id.calendar_cancel_button));

        // Closes the domestic panel and opens the international one from home; its return-date
        // calendar allows up to 360 days ahead but not 361.
        click(earth.findViewById(R.id.domestic_flight_close_button));
        AppDriver.clickHome(earth);
        click(earth.findViewById(R.id.menu_international_flight_rsv));
        click(earth.findViewById(R.id.return_calendar_button));
        assertTrue(tapDay(today.plusDays(360)));
        assertFalse(tapDay(today.plusDays(361)));
    }

    @Test
    public void theChosenDaysEventsFromTheDeviceCalendar() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Registers the fake provider under the authority the app queries for calendar instances.
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        open(R.id.menu_domestic_flight_rsv);
        click(earth.findViewById(R.id.departure_calendar_button));
        // The day before the event has no instances, so after 500 ms the list is still empty.
        tapDay(DeviceCalendar.EVENT_DAY.minusDays(1));
        ListView events = (ListView) cal(android.R.id.list);
        AppDriver.runUntil(() -> false, 500);
        assertEquals(0, events.getCount());

        tapDay(DeviceCalendar.EVENT_DAY);
        // Waits up to 10 000 ms for the event query to fill the list, re-finding the list each
        // time.
        AppDriver.runUntil(() -> ((ListView) cal(android.R.id.list)).getCount() > 0, 10_000);
        // Found again, because the list view can be replaced while the events load.
        ListView list = (ListView) cal(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("10:00", ((TextView) row.findViewById(R.id.schedule_list_time)).getText().toString());
        assertEquals("Okinawa trip", ((TextView) row.findViewById(R.id.schedule_list_title)).getText().toString());
    }
}
