package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteDetailDialogFragment;
import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteFragment;
import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteRegisterDialogFragment;
import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteUpdateDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23 flight note screen, opened from the globe's action bar. */
@RunWith(RobolectricTestRunner.class)
public class FlightNoteTest {

    private FragmentActivity earth;

    private Fragment find(String tag) {
        return earth.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Dialog shown(String tag) {
        AppDriver.runUntil(() -> find(tag) != null, 1000);
        Dialog dialog = ((DialogFragment) find(tag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private FlightNoteFragment openFromMenu() {
        earth = StartTest.startToGlobe();
        assertTrue(AppDriver.clickActionItem(earth, R.id.action_flight_note));
        AppDriver.runUntil(() -> find(FlightNoteFragment.TAG) != null, 1000);
        return (FlightNoteFragment) find(FlightNoteFragment.TAG);
    }

    @Test
    public void openedFromTheMenuShowsNotesARowsDetailRegisterAndCloses() {
        FlightNoteFragment note = openFromMenu();
        // The open screen disables its item, so a second tap (a moment later) stacks no second screen.
        AppDriver.runUntil(() -> false, 100);
        AppDriver.clickActionItem(earth, R.id.action_flight_note);
        AppDriver.runUntil(() -> false, 200);
        assertEquals(1, earth.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FlightNoteFragment).count());
        View screen = note.getView();
        ListView list = screen.findViewById(R.id.flight_note_list_view);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("フライトノート 10件", ((TextView) screen.findViewById(R.id.flight_note_num)).getText().toString());
        assertEquals("チェックイン都市数 20", ((TextView) screen.findViewById(R.id.checkin_city_num)).getText().toString());

        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Dialog detail = shown(FlightNoteDetailDialogFragment.TAG);
        assertEquals("test3", ((TextView) detail.findViewById(R.id.memo_ref)).getText().toString());
        assertEquals(4, ((ListView) detail.findViewById(R.id.route_list)).getAdapter().getCount());
        detail.findViewById(R.id.btn_close).performClick();
        AppDriver.runUntil(() -> find(FlightNoteDetailDialogFragment.TAG) == null, 1000);
        assertFalse(detail.isShowing());

        screen.findViewById(R.id.button_add).performClick();
        Dialog register = shown(FlightNoteRegisterDialogFragment.TAG);
        register.findViewById(R.id.btn_close).performClick();
        AppDriver.runUntil(() -> find(FlightNoteRegisterDialogFragment.TAG) == null, 1000);
        assertFalse(register.isShowing());

        screen.findViewById(R.id.flight_note_close_button).performClick();
        AppDriver.runUntil(() -> find(FlightNoteFragment.TAG) == null, 3000);
        assertNull(find(FlightNoteFragment.TAG));
    }

    /** Detail's update opens the update dialog once for a double tap; the close tap waits out the 1.5 s delay. */
    @Test
    public void detailOpensUpdateOnceForADoubleTap() {
        ListView list = openFromMenu().getView().findViewById(R.id.flight_note_list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog detail = shown(FlightNoteDetailDialogFragment.TAG);

        detail.findViewById(R.id.button_update).performClick();
        detail.findViewById(R.id.button_update).performClick();
        Dialog update = shown(FlightNoteUpdateDialogFragment.TAG);
        assertEquals(1, earth.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FlightNoteUpdateDialogFragment).count());
        assertEquals("フライトノートの更新", ((TextView) update.findViewById(R.id.flight_note_title)).getText().toString());
        assertEquals("test0", ((TextView) update.findViewById(R.id.memo)).getText().toString());
        update.findViewById(R.id.btn_close).performClick();

        AppDriver.runUntil(() -> false, 1600);
        detail.findViewById(R.id.btn_close).performClick();
        AppDriver.runUntil(() -> false, 100);
        assertFalse(detail.isShowing());
        assertFalse(update.isShowing());
    }

    /** Register's return-leg check box shows and hides the return form. */
    @Test
    public void registerReturnCheckboxTogglesTheReturnForm() {
        openFromMenu().getView().findViewById(R.id.button_add).performClick();
        Dialog register = shown(FlightNoteRegisterDialogFragment.TAG);
        View returnForm = register.findViewById(R.id.return_layout);

        register.findViewById(R.id.return_checkbox).performClick();
        assertEquals(View.VISIBLE, returnForm.getVisibility());
        register.findViewById(R.id.return_checkbox).performClick();
        assertEquals(View.GONE, returnForm.getVisibility());
    }
}
