/*
 * Drives the globe screen reached by StartTest.startToGlobe through its home menu, site button,
 * Back key and sky Wi-Fi item, checking what each one starts or shows. Each test starts its own
 * globe into the earth field, and the helpers act on that activity. The checks read Robolectric's
 * records of started activities, toasts and alert dialogs, so they must come after the click they
 * check. Network, Wi-Fi and location state are set on shadows of the system services, either
 * before the globe starts or between clicks.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** J18 base menu, airline site and double Back; J17 sky Wi-Fi with its location, GPS and offline branches. */
@RunWith(RobolectricTestRunner.class)
public class BaseMenuTest {

    /**
     * The one permission the sky Wi-Fi path asks for; tests grant it, or pass it back with a
     * denial in the permission result.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity earth;

    /**
     * Opens the home menu and taps the sky Wi-Fi item. The 100 ms run, with a condition that never
     * holds, serves as a wait so that posted work and dialogs settle before the caller checks
     * them.
     */
    private void skyWifi() {
        AppDriver.clickHome(earth);
        earth.findViewById(R.id.menu_domestic_skywifi).performClick();
        AppDriver.runUntil(() -> false, 100);
    }

    /**
     * Pops the next recorded activity start and renders it as its action, a space and its data. A
     * start without data renders as the action followed by null. A null result means nothing was
     * started since the last pop, which the offline checks rely on.
     */
    private String nextUrl() {
        Intent next = shadowOf(earth).getNextStartedActivity();
        return next == null ? null : next.getAction() + " " + next.getDataString();
    }

    /**
     * With no active network info the app sees no connection, and it stays that way for the rest
     * of the test.
     */
    private void offline() {
        shadowOf((ConnectivityManager) earth.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * A full key press is a down event then an up event; sending both completes the press
     * whichever event the activity handles.
     */
    private void back() {
        earth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        earth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The AlertDialogFragment of the request code: its message, after a tap on its positive button. */
    private String answerPositive(int requestCode) {
        // The fragment is found by a tag built from the request code, so the code passed in must
        // match the one the app used to show the dialog.
        DialogFragment fragment = (DialogFragment) earth.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment_" + requestCode);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's handler run, for example starting a settings
        // screen, before the caller pops the next start.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void homeSlidesTheFiveButtonsInAndOut() {
        earth = StartTest.startToGlobe();
        View menu = earth.findViewById(R.id.earth_base_menu);

        AppDriver.clickHome(earth);
        assertEquals(View.VISIBLE, menu.getVisibility());
        for (int id : new int[] {R.id.menu_domestic_flight_rsv, R.id.menu_domestic_confirm_rsv,
                R.id.menu_international_flight_rsv, R.id.menu_international_confirm_rsv, R.id.menu_domestic_skywifi}) {
            assertNotNull(earth.findViewById(id).getAnimation());
        }

        AppDriver.clickHome(earth);
        assertEquals(View.GONE, menu.getVisibility());
    }

    /**
     * Online, the tap starts a VIEW intent for the site. After offline() no start is recorded and
     * an alert with the network message appears instead.
     */
    @Test
    public void siteOpensInTheBrowserOnlyOnline() {
        earth = StartTest.startToGlobe();
        earth.findViewById(R.id.action_open_jal_site).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://www.airline.example/", nextUrl());

        offline();
        earth.findViewById(R.id.action_open_jal_site).performClick();
        assertNull(nextUrl());
        assertEquals(app.getString(R.string.c_019_msg_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void backTwiceWithinASecondExits() {
        earth = StartTest.startToGlobe();
        back();
        assertFalse(earth.isFinishing());
        assertEquals(app.getString(R.string.msg_back_key), ShadowToast.getTextOfLatestToast());

        // Advancing the clock 1100 ms puts the next press outside the one-second window, so it
        // counts as a first press again and shows a second toast; only the third press, within the
        // window, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        back();
        assertFalse(earth.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        back();
        assertTrue(earth.isFinishing());
    }

    @Test
    public void skyWifiOpensThePortalOnItsSsidElseTheMobilePageAndOfflineTheNotice() {
        shadowOf(app).grantPermissions(LOCATION);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("gogoinflight");
        // The SSID is changed later through this same WifiInfo object, switching the branch
        // without setting the connection info again.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        earth = StartTest.startToGlobe();

        skyWifi();
        assertEquals(Intent.ACTION_VIEW + " http://onboard-wifi.example/", nextUrl());

        shadowOf(wifi).setSSID("home");
        skyWifi();
        assertEquals(Intent.ACTION_VIEW + " https://mobile.airline.example/wifi/", nextUrl());

        // Offline, no page opens and the notice is formatted with the SSID and the airline name.
        offline();
        skyWifi();
        assertNull(nextUrl());
        assertEquals(app.getString(R.string.e_027, "gogoinflight", "Example Skyways"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void skyWifiAsksForLocationThenForGps() {
        earth = StartTest.startToGlobe();
        skyWifi();
        assertEquals(1, shadowOf(earth).getLastRequestedPermission().requestCode);
        // Drops the permission screen's start so that the next pop is the start made by the
        // dialog's button.
        shadowOf(earth).getNextStartedActivity(); // the system's permission screen
        // The denial is delivered by calling the callback directly with request code 1, which
        // leads to alert dialog 1.
        earth.onRequestPermissionsResult(1, LOCATION, new int[] {PackageManager.PERMISSION_DENIED});
        AppDriver.runUntil(() -> false, 100);
        assertEquals(app.getString(R.string.e_030), answerPositive(1));
        Intent settings = shadowOf(earth).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // allowed in the app's settings, but location is off
        shadowOf(app).grantPermissions(LOCATION);
        // With the permission now granted but the GPS provider off, the tap leads to alert dialog
        // 2, whose button opens the location settings with no data.
        shadowOf((LocationManager) earth.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        skyWifi();
        assertEquals(app.getString(R.string.e_031), answerPositive(2));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS + " null", nextUrl());
    }
}
