/*
 * Opens the reservation checks from the globe's menu under a WebView shadow that records what the
 * page posts. It then compares the posted URL and form body for a guest and for a member. Tests
 * use the helpers in order: menu() opens the check and returns the login question's dialog, or
 * null when none is asked. posted() then waits for the check's WebView to post, and close()
 * dismisses the check. Stored preferences choose the branch: stored member data skips the
 * question, a guest is asked only once, and the last sign-in date decides whether a silent
 * re-login runs first. Each test starts its own globe through StartTest.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.jaltavik.jalrenderer.GlHost;
import jp.co.jaltavik.jalrenderer.GlSurfaceMain;
import jp.co.norvolin.flightnavi.auth.JmbAuthDom;
import jp.co.norvolin.flightnavi.common.ConfirmDialogFragment;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.fragment.chkreservation.DomesticConfirmReservationFragment;
import jp.co.norvolin.flightnavi.fragment.chkreservation.InternationalConfirmReservationFragment;
import jp.co.norvolin.flightnavi.fragment.setting.SettingsWindowFragment;
import jp.co.norvolin.flightnavi.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** J11 reservation check (login question, the page posted in the WebView, routes on the globe) and J12's silent re-login before it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.PostingWebView.class)
public class ReservationCheckTest {

    /**
     * The expected domestic member post: the URL and the form body joined by one space, the same
     * shape posted() returns.
     */
    private static final String DOM_MEMBER = "https://sp5971.airline.example/sp/CfmMemberLogin.do "
            + "memberNo=100000001&password=pass0001&ontTimeLogin=off";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The globe activity that every helper searches; each test sets it before calling them.
     */
    private FragmentActivity earth;

    private Fragment find(String tag) {
        return earth.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the check from the base menu; the login question, when it is asked. */
    private Dialog menu(int id) {
        AppDriver.clickHome(earth);
        earth.findViewById(id).performClick();
        // The question is not always asked, so this wait is short and not asserted; no fragment
        // after 500 ms means no question.
        AppDriver.runUntil(() -> find(ConfirmDialogFragment.TAG) != null, 500);
        DialogFragment question = (DialogFragment) find(ConfirmDialogFragment.TAG);
        return question == null ? null : question.getDialog();
    }

    /** The URL and body the check's WebView posted. */
    private String posted(String tag) {
        // One-cell array so the lambda can store the WebView shadow it extracts.
        AppDriver.PostingWebView[] web = new AppDriver.PostingWebView[1];
        // Waits until the fragment exists, has a view, and its WebView shadow holds a posted URL.
        // The wait is not asserted. If the fragment never appears, web[0] stays null and the
        // return line throws; with no post, the result is "null null".
        AppDriver.runUntil(() -> find(tag) != null && find(tag).getView() != null
                && (web[0] = Shadow.extract(find(tag).getView().findViewById(R.id.confirm_reservation_web))).postedUrl != null, 10_000);
        return web[0].postedUrl + " " + web[0].postedBody;
    }

    private void close(String tag) {
        earth.findViewById(R.id.confirm_rsv_close_button).performClick();
        // The close button must remove the check fragment within 3 seconds or the test fails here.
        assertTrue(AppDriver.runUntil(() -> find(tag) == null, 3000));
    }

    /**
     * Formats the current time in the default locale, so the value follows the test machine's
     * clock.
     */
    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    @Test
    public void internationalAsGuestPostsTheEncTokenFliesTheRoutesAndAsksOnce() {
        earth = StartTest.startToGlobe();
        Dialog question = menu(R.id.menu_international_confirm_rsv);
        assertEquals(context.getString(R.string.msg_confirm_login),
                ((TextView) question.findViewById(R.id.confirm_dialog_message)).getText().toString());
        // Declining the login question goes on with the check as a guest.
        question.findViewById(R.id.confirm_dialog_negative).performClick();

        String tag = InternationalConfirmReservationFragment.TAG;
        String posted = posted(tag);
        // The stored ENC value must be non-empty, and it appears unchanged after ENC= in the
        // posted body.
        String enc = SharedPreferencesManager.getInterEnc(context);
        assertFalse(enc.isEmpty());
        assertEquals("https://sp5971.airline.example/JmbSp/JR/Dispatcher_ja.do guestBackUrl="
                + "https%3A%2F%2Fbook-i.airline.example%2FJLInt%2Fdyn%2Fair%2FpostBooking%2FmyBookings&guestPattern=5&ENC="
                + enc + "&ENCT=2&SITE=J019J019&LANGUAGE=JP&COUNTRY_SITE=JAL_JR_JP&DEVICE_TYPE=MOBILE&FLOW_MODE=REVENUE", posted);
        GlSurfaceMain gl = earth.findViewById(R.id.GlView);
        assertTrue(AppDriver.runUntil(() -> GlHost.planes(gl) == 5, 3000)); // the 5 routes from Japan

        close(tag);
        // A second opening asks no question, and the check posts the guest pattern again.
        assertNull(menu(R.id.menu_international_confirm_rsv));
        assertTrue(posted(tag).contains("guestPattern=5"));
    }

    @Test
    public void domesticMemberLogsInFromTheQuestionAndPostsTheLogin() {
        earth = StartTest.startToGlobe();
        // Accepting the question opens the member login form on the globe itself.
        menu(R.id.menu_domestic_confirm_rsv).findViewById(R.id.confirm_dialog_positive).performClick();
        AppDriver.runUntil(() -> earth.findViewById(R.id.jmb_login_button) != null, 1000);
        ((EditText) earth.findViewById(R.id.jmb_member_no_edit)).setText("100000001");
        ((EditText) earth.findViewById(R.id.jmb_password_edit)).setText("pass0001");
        earth.findViewById(R.id.jmb_login_button).performClick();

        assertEquals(DOM_MEMBER, posted(DomesticConfirmReservationFragment.TAG));
        // After the login succeeds, the form is gone from the activity.
        assertNull(earth.findViewById(R.id.jmb_login_button));
    }

    /** Due: no international data, or a sign-in before today's 0:00 (or 3:00, once past it); the check then signs in again first. */
    @Test
    public void reLoginRunsBeforeTheCheckOnlyWhenDue() {
        earth = StartTest.startToGlobe();
        SharedPreferencesManager.setMemberInfo(context, "100000001", "pass0001");
        // checkAuthInfo must return true with only the domestic member data stored.
        assertTrue(JmbAuthDom.checkAuthInfo(context));
        // International member data is stored too, so the missing-international-data reason for a
        // re-login does not apply.
        SharedPreferencesManager.setMenberInfoInt(context, "CRYPTNO100000001", "CRYPTKEY0001", "BV100000001", "1", "19800101", "1");
        // A sign-in stores 14 digits, so if this 12-digit value is still there afterwards, no
        // re-login ran.
        String signedIn = now("yyyyMMddHHmm"); // the sign-in answers 14 digits
        SharedPreferencesManager.setLastJmbAuthDate(context, signedIn);
        String tag = DomesticConfirmReservationFragment.TAG;

        // With a member stored, the check opens without the login question.
        assertNull(menu(R.id.menu_domestic_confirm_rsv));
        assertEquals(DOM_MEMBER, posted(tag));
        assertEquals(signedIn, SharedPreferencesManager.getLastJmbAuthDate(context));
        close(tag);

        // A date in 2014 lies before today's cut-off. The next opening must therefore sign in
        // first and store a date that begins with today.
        SharedPreferencesManager.setLastJmbAuthDate(context, "20140101120000");
        assertTrue(JmbAuthDom.checkAuthInfo(context));
        // The question result is ignored here; the re-login has to finish before the check posts.
        menu(R.id.menu_domestic_confirm_rsv);
        assertEquals(DOM_MEMBER, posted(tag));
        assertTrue(SharedPreferencesManager.getLastJmbAuthDate(context).startsWith(DateTimeUtil.getToday()));
    }

    /** Back on the login question leaves the check pending: home ends it; settings goes on with it as a guest. */
    @Test
    public void questionLeftWithBackKeepsHomeAndSettingsWorking() {
        earth = StartTest.startToGlobe();
        // Back dismisses the question without an answer, which leaves the check pending.
        menu(R.id.menu_domestic_confirm_rsv).onBackPressed();
        // Home must still respond, and the settings window must then open; a second tap on
        // settings closes it again.
        AppDriver.clickActionItem(earth, R.id.action_home);
        AppDriver.clickActionItem(earth, R.id.action_settings);
        assertTrue(AppDriver.runUntil(() -> find(SettingsWindowFragment.TAG) != null, 1000));
        AppDriver.clickActionItem(earth, R.id.action_settings);
        AppDriver.runUntil(() -> find(SettingsWindowFragment.TAG) == null, 1000);

        // After Back on the international question, opening settings continues that pending check
        // as a guest, so it posts the guest pattern.
        menu(R.id.menu_international_confirm_rsv).onBackPressed();
        AppDriver.clickActionItem(earth, R.id.action_settings);
        assertTrue(posted(InternationalConfirmReservationFragment.TAG).contains("guestPattern=5"));
    }
}
