/*
 * Drives the flight note screen opened from the globe's action bar. It registers one-way and
 * round-trip notes through the register dialog and its airport search, and checks the resulting
 * list and counts and their storage across a reopen. It also updates a memo from the detail
 * dialog, refuses an incomplete leg and toggles the return form. Each screen and dialog is a
 * fragment in the globe's fragment manager, found by its tag. The helpers wait for a tag to appear
 * or disappear, so each step runs only after the previous dialog has opened or closed.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.stream.Collectors;

import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteBean;
import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteDetailDialogFragment;
import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteFragment;
import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteRegisterDialogFragment;
import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteUpdateDialogFragment;
import jp.co.norvolin.flightnavi.fragment.flightssearch.FlightSearchCityDialogFragment;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J23 flight note screen, opened from the globe's action bar. */
@RunWith(RobolectricTestRunner.class)
public class FlightNoteTest {

    /**
     * The current test's globe, set by openFromMenu; every helper that finds fragments needs it
     * set first.
     */
    private FragmentActivity earth;

    private Fragment find(String tag) {
        return earth.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Waits up to 1 s for the tagged fragment, then asserts that its dialog is showing before
     * handing it back.
     */
    private Dialog shown(String tag) {
        AppDriver.runUntil(() -> find(tag) != null, 1000);
        Dialog dialog = ((DialogFragment) find(tag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Starts a new globe on every call. A second call in a test therefore replaces earth with a
     * fresh activity, and notes still listed then must have come from storage.
     */
    private FlightNoteFragment openFromMenu() {
        earth = StartTest.startToGlobe();
        assertTrue(AppDriver.clickActionItem(earth, R.id.action_flight_note));
        AppDriver.runUntil(() -> find(FlightNoteFragment.TAG) != null, 1000);
        return (FlightNoteFragment) find(FlightNoteFragment.TAG);
    }

    /** Register's inputs: the airports found by keyword in the airport dialog (none for null), the date's spinner positions. */
    private Dialog enter(String departure, String arrival, int year, int month, int day) {
        // For each non-null keyword, opens the matching airport button's search, types the keyword
        // and picks the first result. It waits for the search dialog to close before the next
        // keyword. The date values are spinner positions, not calendar values: month 12 selects
        // the spinner's thirteenth entry, whatever that shows.
        Dialog register = shown(FlightNoteRegisterDialogFragment.TAG);
        for (String keyword : new String[]{departure, arrival}) {
            if (keyword != null) {
                register.findViewById(keyword == departure ? R.id.departure_button : R.id.arrival_button).performClick();
                Dialog city = shown(FlightSearchCityDialogFragment.TAG);
                ((EditText) city.findViewById(R.id.city_search_by_text_edit)).setText(keyword);
                ((ListView) city.findViewById(R.id.city_search_list)).performItemClick(null, 0, 0);
                AppDriver.runUntil(() -> find(FlightSearchCityDialogFragment.TAG) == null, 1000);
            }
        }
        ((Spinner) register.findViewById(R.id.dep_year)).setSelection(year);
        ((Spinner) register.findViewById(R.id.dep_month)).setSelection(month);
        ((Spinner) register.findViewById(R.id.dep_date)).setSelection(day);
        return register;
    }

    /**
     * Taps the dialog's update button and waits up to 1 s for its fragment to go. If the dialog
     * refuses the input and stays open, the wait just runs out.
     */
    private void save(Dialog dialog, String tag) {
        dialog.findViewById(R.id.button_update).performClick();
        AppDriver.runUntil(() -> find(tag) == null, 1000);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads through the window's decor view, since a dialog's views live in its own tree, not in
     * the activity's.
     */
    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    @Config(qualifiers = "h800dp") // room for the register dialog's route list to lay out its rows
    @Test
    public void registeredNotesAreListedAndCountedAndStay() {
        FlightNoteFragment note = openFromMenu();
        // The open screen disables its item, so a second tap (a moment later) stacks no second screen.
        AppDriver.runUntil(() -> false, 100);
        // The second tap comes 100 ms after the first, once the screen is showing; afterwards
        // there must still be exactly one FlightNoteFragment.
        AppDriver.clickActionItem(earth, R.id.action_flight_note);
        AppDriver.runUntil(() -> false, 200);
        assertEquals(1, earth.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FlightNoteFragment).count());
        View screen = note.getView();
        ListView list = screen.findViewById(R.id.flight_note_list_view);
        // A fresh start has no notes, so the list and both counts start at 0.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("フライトノート 0件", text(screen, R.id.flight_note_num));
        assertEquals("チェックイン都市数 0", text(screen, R.id.checkin_city_num));

        // a round trip: the entered leg and its return leg, whose flight is put in through its row's edit
        screen.findViewById(R.id.button_add).performClick();
        // After the return box and Add there are two legs. Row 1's edit loads the return leg into
        // the form. Unchecking the box before the second Add stores it back as one leg, so the
        // note keeps two legs, as the stored check below shows.
        Dialog register = enter("はねだ", "にゅーよーく", 10, 12, 24);
        ((EditText) register.findViewById(R.id.dep_time)).setText("11:05");
        register.findViewById(R.id.return_checkbox).performClick();
        register.findViewById(R.id.button_add).performClick();
        ListView legs = register.findViewById(R.id.route_list);
        // Waits until both legs are laid out as children, since row 1 must exist before its edit
        // button can be tapped.
        AppDriver.runUntil(() -> legs.getChildCount() == 2, 1000);
        legs.getChildAt(1).findViewById(R.id.button_edit).performClick();
        ((EditText) register.findViewById(R.id.dep_flight_no)).setText("JL005");
        register.findViewById(R.id.return_checkbox).performClick();
        register.findViewById(R.id.button_add).performClick();
        ((EditText) register.findViewById(R.id.memo)).setText("NY");
        save(register, FlightNoteRegisterDialogFragment.TAG);
        // a one way from the same airport, saved straight from its inputs
        screen.findViewById(R.id.button_add).performClick();
        save(enter("はねだ", "いたみ", 11, 1, 5), FlightNoteRegisterDialogFragment.TAG);

        // Two notes from the same departure airport give a city count of 2, not 3. The one-way
        // note, saved second, is at position 1 and is domestic.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("フライトノート 2件", text(screen, R.id.flight_note_num));
        assertEquals("チェックイン都市数 2", text(screen, R.id.checkin_city_num)); // HND, JFK
        assertEquals(DomInt.DOMESTIC, ((FlightNoteBean) list.getItemAtPosition(1)).getFirstDetail().getDomInt());

        // stored: the screen opened again lists them
        screen.findViewById(R.id.flight_note_close_button).performClick();
        // The close gets up to 3 s, longer than the other waits, and must have removed the
        // fragment.
        AppDriver.runUntil(() -> find(FlightNoteFragment.TAG) == null, 3000);
        assertNull(find(FlightNoteFragment.TAG));
        list = openFromMenu().getView().findViewById(R.id.flight_note_list_view);
        assertEquals(2, list.getAdapter().getCount());
        FlightNoteBean trip = (FlightNoteBean) list.getItemAtPosition(0);
        assertEquals("NY", trip.getMemo());
        // The first leg was saved without a flight number, so its text ends in a space before the
        // comma.
        assertEquals("HND-JFK , JFK-HND JL005", trip.getDetailList().stream()
                .map(d -> d.getDepartureCode() + "-" + d.getArrivalCode() + " " + d.getFlightNo()).collect(Collectors.joining(", ")));
        // Only the month, day and time are checked, because the year depends on what spinner
        // position 10 holds.
        assertTrue(trip.getFirstDetail().getDepartureDate().endsWith("/12/24 11:05"));
        assertEquals(DomInt.INTERNATIONAL, trip.getFirstDetail().getDomInt());
    }

    /** Detail's update opens the update dialog once for a double tap; its new memo is stored and shown; the close tap waits out the 1.5 s delay. */
    @Test
    public void updatedMemoIsShownInDetailAndList() {
        View screen = openFromMenu().getView();
        screen.findViewById(R.id.button_add).performClick();
        Dialog register = enter("さっぽろ", "ふくおか", 3, 4, 5);
        ((EditText) register.findViewById(R.id.memo)).setText("old memo");
        save(register, FlightNoteRegisterDialogFragment.TAG);
        ListView list = screen.findViewById(R.id.flight_note_list_view);
        // performItemClick takes a view, so the adapter builds a row for position 0 just for this
        // call.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog detail = shown(FlightNoteDetailDialogFragment.TAG);

        detail.findViewById(R.id.button_update).performClick();
        // The second tap comes before the update dialog is shown; exactly one update fragment must
        // result.
        detail.findViewById(R.id.button_update).performClick();
        Dialog update = shown(FlightNoteUpdateDialogFragment.TAG);
        assertEquals(1, earth.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FlightNoteUpdateDialogFragment).count());
        assertEquals("フライトノートの更新", text(update, R.id.flight_note_title));
        assertEquals("old memo", text(update, R.id.memo));
        assertEquals(1, ((ListView) update.findViewById(R.id.route_list)).getAdapter().getCount());
        ((EditText) update.findViewById(R.id.memo)).setText("new memo");
        save(update, FlightNoteUpdateDialogFragment.TAG);

        // The update dialog has closed, and the new memo shows both in the still-open detail
        // dialog and in a row freshly built from the list's adapter.
        assertFalse(update.isShowing());
        assertEquals("new memo", text(detail, R.id.memo_ref));
        assertEquals("new memo", text(list.getAdapter().getView(0, null, list), R.id.memo));
        // Waits 1.6 s, past the 1.5 s delay, so that the close tap takes effect.
        AppDriver.runUntil(() -> false, 1600);
        detail.findViewById(R.id.btn_close).performClick();
        AppDriver.runUntil(() -> find(FlightNoteDetailDialogFragment.TAG) == null, 1000);
        assertFalse(detail.isShowing());
    }

    /** A leg without its arrival is refused with the message, and nothing is stored. */
    @Test
    public void legWithoutArrivalIsRefused() {
        View screen = openFromMenu().getView();
        screen.findViewById(R.id.button_add).performClick();
        // Only a departure is entered, so Add must refuse the leg and leave the route list empty.
        Dialog register = enter("はねだ", null, 3, 4, 5);
        register.findViewById(R.id.button_add).performClick();
        assertEquals("出発地、到着地、出発日を入力してください。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((ListView) register.findViewById(R.id.route_list)).getAdapter().getCount());
        // Cleared so that the next check sees only an alert raised by the save tap. That tap must
        // also keep the register dialog open and leave the count at 0.
        ShadowAlertDialog.reset();
        register.findViewById(R.id.button_update).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(register.isShowing());
        assertEquals("フライトノート 0件", text(screen, R.id.flight_note_num));
        register.findViewById(R.id.btn_close).performClick();
        AppDriver.runUntil(() -> find(FlightNoteRegisterDialogFragment.TAG) == null, 1000);
        assertFalse(register.isShowing());
    }

    /** Register's return-leg check box shows and hides the return form. */
    @Test
    public void registerReturnCheckboxTogglesTheReturnForm() {
        openFromMenu().getView().findViewById(R.id.button_add).performClick();
        Dialog register = shown(FlightNoteRegisterDialogFragment.TAG);
        View returnForm = register.findViewById(R.id.return_layout);

        // Each click of the check box flips the return form, first to VISIBLE and then back to
        // GONE.
        register.findViewById(R.id.return_checkbox).performClick();
        assertEquals(View.VISIBLE, returnForm.getVisibility());
        register.findViewById(R.id.return_checkbox).performClick();
        assertEquals(View.GONE, returnForm.getVisibility());
    }
}
