/*
 * Tests the globe's GL view through GlHost helpers that draw frames, count dots and planes, and
 * map a latitude and longitude to a screen point, together with the home balloon and the city
 * search window. zoomHome presses home and waits 1500 ms, so the camera is settled when points are
 * projected. In that view Japan's standard point lands at (200, 350). balloon() reads the home
 * pin's airport code, or null while the pin is hidden. openFromBalloon is package-visible and
 * static so other tests can open an airport's screen.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.jaltavik.jalrenderer.GlHost;
import jp.co.jaltavik.jalrenderer.GlSurfaceMain;
import jp.co.norvolin.flightnavi.common.ConfirmDialogFragment;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** J3 globe (dots, planes, tap → balloon → map, home) and J5 city search window. */
@RunWith(RobolectricTestRunner.class)
public class GlobeTest {

    /**
     * The globe activity and its GL view, set by startAndZoomHome or directly by the city-search
     * test.
     */
    private FragmentActivity earth;
    private GlSurfaceMain gl;

    private void startAndZoomHome() {
        earth = StartTest.startToGlobe();
        gl = earth.findViewById(R.id.GlView);
        zoomHome(earth);
    }

    static void zoomHome(FragmentActivity earth) {
        earth.findViewById(R.id.action_home).performClick();
        AppDriver.runUntil(() -> false, 1500);
    }

    /** A tap on the airport at lat/lon, then on its balloon's button: the screen the globe starts for it. */
    static Intent openFromBalloon(FragmentActivity earth, float lat, float lon) {
        GlSurfaceMain gl = earth.findViewById(R.id.GlView);
        float[] p = GlHost.screenPoint(gl, lat, lon);
        AppDriver.tap(gl, p[0], p[1]);
        earth.findViewById(R.id.home_airport_select_button).performClick();
        return shadowOf(earth).getNextStartedActivity();
    }

    private void tapAt(float lat, float lon) {
        float[] p = GlHost.screenPoint(gl, lat, lon);
        assertTrue(p[0] > 0 && p[1] > 0); // on the side facing the camera
        AppDriver.tap(gl, p[0], p[1]);
    }

    /**
     * The airport code shown in the home balloon, or null while the balloon is not visible.
     */
    private String balloon() {
        View pin = earth.findViewById(R.id.touch_pin_home);
        TextView code = earth.findViewById(R.id.home_touch_pin_airport_code);
        return pin.getVisibility() == View.VISIBLE ? code.getText().toString() : null;
    }

    @Test
    public void dotsAndPlanesThenTapOnAnAirportOpensItsMap() {
        startAndZoomHome();
        // home centres the globe on Japan's standard point
        float[] centre = GlHost.screenPoint(gl, 36.2048f, 138.2529f);
        // Within one pixel of (200, 350) after zooming home.
        assertEquals(200, centre[0], 1);
        assertEquals(350, centre[1], 1);
        // 5 domestic and 6 international airports; 11 routes, each plane replaced when it lands
        assertEquals(11, GlHost.dots(gl));
        assertEquals(11, GlHost.planes(gl));
        // After 30 drawn frames every plane has landed and been removed, and within 1000 ms all
        // eleven are back.
        GlHost.drawFrames(gl, 30);
        assertEquals(0, GlHost.planes(gl));
        AppDriver.runUntil(() -> GlHost.planes(gl) == 11, 1000);
        assertEquals(11, GlHost.planes(gl));

        tapAt(35.5494f, 139.7798f);
        assertEquals("HND", balloon());
        earth.findViewById(R.id.home_airport_select_button).performClick();

        Intent map = shadowOf(earth).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the code, the domestic flag, and the coordinates as strings with
        // four decimals.
        assertEquals("HND", map.getStringExtra("airportCode"));
        assertEquals(DomInt.DOMESTIC, map.getSerializableExtra("domInt"));
        assertEquals("35.5494", map.getStringExtra("lat"));
        assertEquals("139.7798", map.getStringExtra("lon"));
    }

    @Test
    public void tapFarFromAirportsShowsNoBalloon() {
        startAndZoomHome();
        // A point over the open ocean, far from every airport: no balloon appears and no activity
        // starts.
        tapAt(20f, 160f);
        assertNull(balloon());
        assertNull(shadowOf(earth).getNextStartedActivity());
    }

    @Test
    @Config(shadows = AppDriver.PostingWebView.class)
    public void reservationCheckFliesItsSixDomesticRoutes() {
        startAndZoomHome();
        AppDriver.clickHome(earth);
        earth.findViewById(R.id.menu_domestic_confirm_rsv).performClick();
        // Gives the login question dialog time to show before its negative button is pressed.
        AppDriver.runUntil(() -> false, 200);
        // first time: the login question; the user goes on without logging in
        DialogFragment login = (DialogFragment) earth.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
        login.getDialog().findViewById(R.id.confirm_dialog_negative).performClick();
        // Waits up to 3000 ms for the six domestic route planes.
        AppDriver.runUntil(() -> GlHost.planes(gl) == 6, 3000);
        assertEquals(6, GlHost.planes(gl));
        // a guest gets the airline's login page: an empty POST
        AppDriver.PostingWebView web = Shadow.extract(earth.findViewById(R.id.confirm_reservation_web));
        assertEquals("https://sp5971.airline.example/sp/CfmMemberLoginPage.do", web.postedUrl);
        assertEquals("", web.postedBody);
    }

    @Test
    public void citySearchCentresAndPinsTheCity() {
        earth = StartTest.startToGlobe();
        gl = earth.findViewById(R.id.GlView);
        // Waits 500 ms before opening the search window.
        AppDriver.runUntil(() -> false, 500);
        earth.findViewById(R.id.action_city_search).performClick();
        AppDriver.runUntil(() -> false, 100);
        ((EditText) earth.findViewById(R.id.city_search_by_text_edit)).setText("haneda");
        ListView list = earth.findViewById(R.id.city_search_list);
        // The list is filled after a delay, so the test waits up to 500 ms for its first child.
        AppDriver.runUntil(() -> list.getChildCount() > 0, 500);
        assertEquals(1, list.getCount());
        assertEquals("東京(羽田)", list.getItemAtPosition(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.runUntil(() -> balloon() != null, 3000);

        // Choosing a city closes the window, shows the pin, and centres the city at the same point
        // as the home view.
        assertNull(earth.findViewById(R.id.city_search_window));
        assertEquals("HND", balloon());
        float[] p = GlHost.screenPoint(gl, 35.5494f, 139.7798f);
        assertEquals(200, p[0], 1);
        assertEquals(350, p[1], 1);
    }
}
