/*
 * Opens the settings window over the globe and drives its rows. It checks their texts and states,
 * the child screens they open with their back button, and the manual master data update. It also
 * checks the links that start an activity with a URL, and member login and logout from the first
 * row. Every helper works on the shared earth and list fields, so openSettings must run first in
 * each test. click waits for the list to hide, and listShown waits for it to return. Stored
 * preferences show the outcome: a good login stores the member, while a failed login or a logout
 * leaves none. The last two tests check row view reuse and that the window survives a rotation of
 * the map screen.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.fragment.accountdialog.LogoutDialogFragment;
import jp.co.norvolin.flightnavi.fragment.setting.SettingsWindowFragment;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13 settings window (rows, master data, information, terms, help) and J12 member login / logout from its JMB row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set by openSettings and read by every helper below.
     */
    private FragmentActivity earth;
    private ListView list;

    private void openSettings() {
        earth = StartTest.startToGlobe();
        // Seeds a known last-update date, so the master data row's state can be compared and later
        // shown to change.
        SharedPreferencesManager.setLastConfirmDate(context, "2014年01月01日 00:00");
        assertTrue(AppDriver.clickActionItem(earth, R.id.action_settings));
        // Waits up to a second for at least five rows, since position 4 is the last row the tests
        // click.
        AppDriver.runUntil(() -> (list = earth.findViewById(R.id.setting_item_list)) != null && list.getChildCount() >= 5, 1000);
    }

    private String row(int position, int textId) {
        // The position is a child index, so the row must be on screen; getChildAt gives null
        // otherwise.
        return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
    }

    /** Clicks the row; the list hides behind the child screen it opens. */
    private void click(int position) {
        // The position also serves as the item id. The wait is not asserted; callers check the
        // screen that opens.
        list.performItemClick(list.getChildAt(position), position, position);
        AppDriver.runUntil(() -> list.getVisibility() == View.GONE, 1000);
    }

    /** Waits for the list to show again and its rows to be redrawn. */
    private void listShown(long ms) {
        assertTrue(AppDriver.runUntil(() -> list.getVisibility() == View.VISIBLE, ms));
        // A condition that is never true makes runUntil run for the whole 100 ms, letting posted
        // work such as the row redraw finish.
        AppDriver.runUntil(() -> false, 100);
    }

    private void back() {
        earth.findViewById(R.id.setting_window_back_button).performClick();
        listShown(1000);
    }

    private String nextUrl() {
        Intent next = shadowOf(earth).getNextStartedActivity();
        // Gives null when nothing was started, so a missing intent fails the caller's equality
        // check.
        return next == null ? null : next.getDataString();
    }

    private void login(String memberNo, String password) {
        ((EditText) earth.findViewById(R.id.jmb_member_no_edit)).setText(memberNo);
        ((EditText) earth.findViewById(R.id.jmb_password_edit)).setText(password);
        earth.findViewById(R.id.jmb_login_button).performClick();
    }

    /** The message of the dialog that follows the login's progress dialog. */
    private String loginError() {
        // The progress dialog's message; the wait ends only on a later dialog whose message
        // differs.
        String waiting = "しばらくお待ちください";
        // The 15-second wait is not asserted. On a timeout the progress message itself is
        // returned, and the caller's comparison fails.
        AppDriver.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !waiting.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 15_000);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void rowsShowTheirStatesAndEachChildScreenGoesBack() {
        openSettings();
        assertEquals("JMB", row(0, R.id.setting_item_title_text));
        assertEquals("未ログイン", row(0, R.id.setting_item_state_text));
        // Row 1's state is a fixed prefix followed by the seeded date.
        assertEquals("最終更新 2014年01月01日 00:00", row(1, R.id.setting_item_state_text));
        assertEquals("アプリ情報", row(2, R.id.setting_item_title_text));
        assertEquals("利用規約", row(3, R.id.setting_item_title_text));

        // J14 by hand: the update closes the screen and the row shows the new date
        click(1);
        // The update closes the child screen and shows the list again, within 15 seconds, with a
        // new date.
        earth.findViewById(R.id.update_master_button).performClick();
        listShown(15_000);
        assertEquals("最終更新 " + SharedPreferencesManager.getLastConfirmDate(context), row(1, R.id.setting_item_state_text));
        assertFalse(row(1, R.id.setting_item_state_text).contains("2014"));
        // Reopens the master data screen to check its back button.
        click(1);
        back();

        click(2);
        assertEquals("バージョン 3.0.0", ((TextView) earth.findViewById(R.id.version)).getText().toString());
        earth.findViewById(R.id.guide_button).performClick();
        assertEquals("https://www.airline.example/mobile/appli/html/goriyo.html", nextUrl());
        back();

        click(3);
        assertEquals("利用規約", ((TextView) earth.findViewById(R.id.child_setting_window_title_text)).getText().toString());
        back();

        // Row 4 is clicked directly: it starts a URL instead of hiding the list behind a child
        // screen, so there is nothing to wait for.
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals("https://www.airline.example/k-tai/appli/flight_navi/", nextUrl());
    }

    @Test
    public void loginStoresTheMemberAndLogoutClearsIt() {
        openSettings();
        click(0);
        // The register and password links each start a URL while the login screen stays open.
        earth.findViewById(R.id.jmb_regist_button).performClick();
        assertEquals("https://members.airline.example/JmbSp/JR/EnrollTop_ja.do", nextUrl());
        earth.findViewById(R.id.jmb_password_link_text).performClick();
        assertEquals("https://members.airline.example/JmbSp/JR/PwdReqPre_ja.do", nextUrl());
        login("100000001", ""); // an empty field does nothing
        AppDriver.runUntil(() -> false, 200);
        // Not even the progress dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        login("100000001", "pass0001");
        // A successful login returns to the list, which may take up to 15 seconds.
        listShown(15_000);
        assertEquals("ログイン中", row(0, R.id.setting_item_state_text));
        assertEquals("pass0001", SharedPreferencesManager.getPassword(context));
        // The international values come from the sign-in's answer for this member.
        assertEquals("CRYPTNO100000001", SharedPreferencesManager.getIntValue(context));
        assertEquals("19800101", SharedPreferencesManager.getIntPrmBirthday(context));
        // The stored auth key must be 32 characters long.
        assertEquals(32, SharedPreferencesManager.getAuthKey(context).length());

        // Tapping the JMB row while logged in opens the logout confirmation instead of the login
        // screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.runUntil(() -> earth.getSupportFragmentManager().findFragmentByTag(LogoutDialogFragment.TAG) != null, 1000);
        AlertDialog logout = (AlertDialog) ((DialogFragment) earth.getSupportFragmentManager()
                .findFragmentByTag(LogoutDialogFragment.TAG)).getDialog();
        assertEquals(context.getString(R.string.c_010_dialog_message_logout), shadowOf(logout).getMessage());
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.runUntil(() -> false, 100);
        // Confirming clears the member data, and the row reads as not logged in again.
        assertFalse(SharedPreferencesManager.hasMemberInfo(context));
        assertEquals("未ログイン", row(0, R.id.setting_item_state_text));
    }

    /** A wrong password fails on the domestic protocol; a member without international data on the other one. */
    @Test
    public void failedLoginsShowTheirMessageAndStoreNothing() {
        openSettings();
        click(0);
        login("100000001", "wrong");
        assertEquals(context.getString(R.string.c_004_msg_jmbauth_password_error), loginError());
        assertFalse(SharedPreferencesManager.hasMemberInfo(context));

        // Clears the recorded dialogs so loginError waits for this login's own dialogs.
        ShadowAlertDialog.reset();
        login("100000002", "pass0002");
        assertEquals(context.getString(R.string.c_008_msg_int_login_error), loginError());
        assertFalse(SharedPreferencesManager.hasMemberInfo(context));
        // After a failed login the login screen stays open, so the list is still hidden.
        assertEquals(View.GONE, list.getVisibility());
    }

    /** A row view that the list reuses for another kind of row shows that row's header, state and icon alone. */
    @Test
    public void reusedRowShowsItsOwnHeaderStateAndIcon() {
        openSettings();
        // getView with null builds a fresh row, and handing it back as convertView makes the
        // adapter reuse it for other positions.
        View row = list.getAdapter().getView(3, null, list); // the terms row: no header, no state
        row = list.getAdapter().getView(0, row, list); // the JMB row
        // The header and state hidden for the terms row must show again once the view holds the
        // JMB row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.setting_group_title_text).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.setting_item_state_text).getVisibility());
        row = list.getAdapter().getView(1, row, list); // the master data row
        // Whatever left icon the reused view carried must be cleared for the master data row.
        assertNull(((TextView) row.findViewById(R.id.setting_item_title_text)).getCompoundDrawables()[0]);
    }

    /** The window stays open across a rotation of the map screen, with its covers: a tap beside it closes it. */
    @Test
    public void windowKeepsItsCoversAcrossARotation() {
        // Opens the map screen at an international airport with its coordinates.
        ActivityController<? extends Activity> map = MapTest.mapController("JFK", DomInt.INTERNATIONAL, "40.6413", "-73.7781");
        assertTrue(AppDriver.clickActionItem(map.get(), R.id.action_settings));
        AppDriver.runUntil(() -> false, 100);
        // recreate rebuilds the activity the way a rotation does, so views are looked up again on
        // the new instance.
        FragmentActivity turned = (FragmentActivity) AppDriver.recreate(map);
        AppDriver.runUntil(() -> false, 100);
        // The cover is restored together with the window after the rotation.
        View cover = turned.findViewById(R.id.clear_cover);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // A tap at (1, 1) on the cover, beside the window, must remove the settings fragment
        // within a second and hide the cover.
        AppDriver.tap(cover, 1, 1);
        assertTrue(AppDriver.runUntil(() -> turned.getSupportFragmentManager().findFragmentByTag(SettingsWindowFragment.TAG) == null, 1000));
        assertEquals(View.GONE, cover.getVisibility());
    }
}
