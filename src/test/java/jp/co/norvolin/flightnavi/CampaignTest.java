/*
 * Checks that the campaign dialog stays hidden both on start and on a return from the background,
 * and what each of its three buttons does when the dialog is shown directly. The dialog's state is
 * kept in shared preferences and read through flag(). Whether the dialog is showing is judged by a
 * CampaignDialogFragment being among the activity's fragments.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import jp.co.norvolin.flightnavi.campaign.CampaignDialogFragment;
import jp.co.norvolin.flightnavi.campaign.CampaignUtil;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J21 campaign dialog: its date window (2014-12-15 .. 2015-02-28) is over, so neither path shows it. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * True while any attached fragment is a CampaignDialogFragment, whether or not its window is
     * drawn.
     */
    private boolean campaignShown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CampaignDialogFragment);
    }

    private boolean flag(String key) {
        return SharedPreferencesManager.getPreference(context, key, false);
    }

    @Test
    public void neitherStartNorReturnFromBackgroundShowsItOnTodaysDate() {
        // The controller is kept so that the test can later drive the activity through the
        // background and back.
        ActivityController<? extends Activity> controller = StartTest.globeController();
        FragmentActivity earth = (FragmentActivity) controller.get();
        // Start set the show flag and cleared the confirm flag: only the date window holds it back.
        assertTrue(flag(CampaignUtil.KEY_SHOW_CAMPAIGN_DIALOG_FLAG));
        assertFalse(flag(CampaignUtil.KEY_CONFIRM_CAMPAIGN_FLAG));
        assertFalse(campaignShown(earth));

        // Pause, stop, restart, start and resume is the path a return from the background takes.
        // The 200 ms run then gives any dialog posted on resume time to be added.
        controller.pause().stop().restart().start().resume();
        AppDriver.runUntil(() -> false, 200);

        assertTrue(flag(CampaignUtil.KEY_SHOW_CAMPAIGN_DIALOG_FLAG));
        assertFalse(campaignShown(earth));
    }

    /** The dialog shown directly: Later only closes, No stores the confirm flag, Yes also opens the page. */
    @Test
    public void eachButtonClosesTheDialogAndYesOpensTheCampaignPage() {
        FragmentActivity earth = StartTest.startToGlobe();
        // Clears the starts recorded during startup, so the null check after No sees only what the
        // buttons started.
        shadowOf(earth).clearNextStartedActivities();

        click(earth, R.id.btnCampaignLayter);
        assertFalse(flag(CampaignUtil.KEY_CONFIRM_CAMPAIGN_FLAG));

        click(earth, R.id.btnCampaignNo);
        assertTrue(flag(CampaignUtil.KEY_CONFIRM_CAMPAIGN_FLAG));
        assertNull(shadowOf(earth).getNextStartedActivity());

        // Resetting the confirm flag makes the true value read after Yes come from Yes itself, not
        // from the earlier No.
        SharedPreferencesManager.setPreference(context, CampaignUtil.KEY_CONFIRM_CAMPAIGN_FLAG, false);
        click(earth, R.id.btnCampaignYes);
        assertTrue(flag(CampaignUtil.KEY_CONFIRM_CAMPAIGN_FLAG));
        Intent browser = shadowOf(earth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(CampaignUtil.CAMPAIGN_URL, browser.getDataString());
    }

    /**
     * Shows a fresh dialog, waits for it to be attached, taps the button in the dialog's own view
     * tree and waits for the fragment to go. Calls share nothing but the stored flags.
     */
    private void click(FragmentActivity earth, int buttonId) {
        CampaignDialogFragment.newInstance().show(earth.getSupportFragmentManager());
        AppDriver.runUntil(() -> campaignShown(earth), 1000);
        CampaignDialogFragment dialog = (CampaignDialogFragment) earth.getSupportFragmentManager()
                .findFragmentByTag(CampaignDialogFragment.TAG);
        dialog.getDialog().findViewById(buttonId).performClick();
        AppDriver.runUntil(() -> !campaignShown(earth), 1000);
        assertFalse(campaignShown(earth));
    }
}
