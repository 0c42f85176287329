/*
 * Supplies the launcher-to-globe path that the other tests build on, and tests the first-run terms
 * dialog, the offline notice and the terms dialog's Back behaviour. globeController follows
 * StartActivity to the globe, gives the GL view a surface and plays its opening. It then waits
 * until the home action item is enabled, so callers get a globe whose menu responds. Each call
 * starts again from the launcher. Whether the terms dialog comes back depends on the agreement
 * stored by ticking it.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.jaltavik.jalrenderer.GlHost;
import jp.co.jaltavik.jalrenderer.GlSurfaceMain;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.SimpleDialogFragment;
import jp.co.norvolin.flightnavi.fragment.setting.AgreementDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J1 start from the launcher and J2 terms of use on the first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Launcher → StartActivity → the globe, with the GL host's opening animation played. */
    static FragmentActivity startToGlobe() {
        return (FragmentActivity) globeController().get();
    }

    /** startToGlobe's globe with its controller, for lifecycle steps such as a return from background. */
    static ActivityController<? extends Activity> globeController() {
        Activity start = AppDriver.start(AppDriver.launcherIntent()).get();
        assertTrue(start instanceof StartActivity);
        // Follows the activity that StartActivity starts, waiting up to 30 seconds.
        ActivityController<? extends Activity> controller = AppDriver.follow(start, 30_000);
        Activity earth = controller.get();
        assertTrue(earth instanceof EarthActivity);
        GlSurfaceMain gl = earth.findViewById(R.id.GlView);
        // The GL view gets a 400 by 700 surface before the opening is drawn.
        GlHost.surface(gl, 400, 700);
        GlHost.drawOpening(gl, 400);
        // A never-true condition makes this a fixed 100 ms pause.
        AppDriver.runUntil(() -> false, 100);
        // the opening's end enables the action items, posted to the globe's view (slow on a loaded machine)
        AppDriver.runUntil(() -> AppDriver.actionItem(earth.getWindow().getDecorView(), R.id.action_home).getItemData().isEnabled(), 5000);
        return controller;
    }

    @Test
    public void firstRunShowsTermsAndTickingThemStoresTheAgreement() {
        FragmentActivity earth = startToGlobe();
        // "agree" is the tag of the terms dialog that the first run shows.
        DialogFragment terms = (DialogFragment) earth.getSupportFragmentManager().findFragmentByTag("agree");
        assertNotNull(terms);
        Dialog dialog = terms.getDialog();

        // Ticking the box before closing is what stores the agreement.
        dialog.findViewById(R.id.agree_chk_btn).performClick();
        dialog.findViewById(R.id.btn_close).performClick();
        AppDriver.runUntil(() -> false, 50);

        assertTrue(SharedPreferencesManager.isAgree(context));
        assertFalse(dialog.isShowing());
        // A fresh start after agreeing shows no terms dialog.
        assertNull(startToGlobe().getSupportFragmentManager().findFragmentByTag("agree"));
    }

    @Test
    public void offlineStartShowsTheOfflineNotice() {
        // Removes the active network before the start, so the start finds no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        FragmentActivity earth = startToGlobe();

        // The notice is found by its type. orElseThrow fails the test if no such dialog is shown.
        DialogFragment notice = (DialogFragment) earth.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SimpleDialogFragment).findFirst().orElseThrow();
        TextView message = notice.getDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.h_001_msg_network), message.getText().toString());
    }

    /** The terms dialog shown by itself stays on Back: only its button closes it. */
    @Test
    public void termsDialogStaysOnBack() {
        FragmentActivity earth = startToGlobe();
        // Shown on its own under another tag, outside the first-run path.
        AgreementDialogFragment terms = new AgreementDialogFragment();
        terms.show(earth.getSupportFragmentManager(), "terms");
        AppDriver.runUntil(() -> false, 100);
        terms.getDialog().onBackPressed();
        AppDriver.runUntil(() -> false, 100);
        // The dialog must still exist and be showing after Back.
        assertTrue(terms.getDialog() != null && terms.getDialog().isShowing());
    }
}
