/*
 * Drives the map screen reached from the globe: the web page it loads, the JavaScript bridge calls
 * the page makes back into the app, the menu items, the one-time map guide and the airport popup
 * opened in reservation-check mode. openMap, mapController and page are shared steps: the first
 * two start the globe and then the map screen with the extras the globe would send, and page plays
 * the end of the WebView's loading so the screen sends its first JavaScript. The bridge object is
 * reached by reflection and called on a separate thread, as WebView calls it.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;
import java.util.Collections;

import jp.co.norvolin.flightnavi.common.ConfirmDialogFragment;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** J6 map page and its menus, the map guide shown once, J11 airport popup of the reservation check. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** The globe (master data seeded), then the map screen started with the extras the globe sends (GlobeTest covers the balloon). */
    static Activity openMap(String code, DomInt domInt, String lat, String lon) {
        return mapController(code, domInt, lat, lon).get();
    }

    /** openMap's map screen with its controller, for lifecycle steps such as a return from another activity. */
    static ActivityController<? extends Activity> mapController(String code, DomInt domInt, String lat, String lon) {
        FragmentActivity earth = StartTest.startToGlobe();
        // The intent is built on the globe activity; the coordinates go as strings and reach the
        // page unchanged, as javascript:initialize(40.6413,-73.7781) shows in the test below.
        return AppDriver.start(new Intent(earth, MapActivity.class).putExtra("airportCode", code)
                .putExtra("domInt", domInt).putExtra("lat", lat).putExtra("lon", lon));
    }

    /** The map page as loaded, with the WebView's end of loading played. */
    static ShadowWebView page(Activity map) {
        WebView view = map.findViewById(R.id.map_web_view);
        ShadowWebView page = shadowOf(view);
        // The check needs the asset page to be the last URL loaded, so page works once per screen,
        // before any JavaScript has been sent.
        assertEquals("file:///android_asset/map/map.html", page.getLastLoadedUrl());
        // The shadow WebView only records URLs, so the end of loading is played by calling the
        // client's onPageFinished by hand; after it the screen loads javascript:initialize with
        // its coordinates.
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        return page;
    }

    @Test
    public void mapPageRouteSearchHistoryInfoLocationAndBackToGlobe() throws Exception {
        Activity map = openMap("JFK", DomInt.INTERNATIONAL, "40.6413", "-73.7781");
        ShadowWebView page = page(map);
        assertEquals("javascript:initialize(40.6413,-73.7781)", page.getLastLoadedUrl());

        AppDriver.clickHome(map);
        assertEquals(View.VISIBLE, map.findViewById(R.id.menu_search_route).getVisibility());
        map.findViewById(R.id.menu_search_route).performClick();
        // Route search sends showRoute to the page and hides the airport information panel.
        assertEquals("javascript:showRoute()", page.getLastLoadedUrl());
        assertEquals(View.GONE, map.findViewById(R.id.wikipedia_container).getVisibility());

        // the page reports each search; the last codes go back to it, oldest first, at most three
        Object js = page.getJavascriptInterface("JavaScriptEvent");
        call(js, "updateHistory", "HND", "JFK");
        assertEquals("javascript:JLET_route.setupHistory('HND,JFK')", page.getLastLoadedUrl());
        call(js, "updateHistory", "CTS", "HND");
        // Four codes have been reported so far, HND, JFK, CTS, HND, and the last three come back,
        // so the first HND drops out.
        assertEquals("javascript:JLET_route.setupHistory('JFK,CTS,HND')", page.getLastLoadedUrl());

        AppDriver.clickHome(map);
        // The info item sends the start position again and brings the information panel back.
        map.findViewById(R.id.menu_info).performClick();
        assertEquals("javascript:initialize(40.6413,-73.7781)", page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, map.findViewById(R.id.wikipedia_container).getVisibility());
        // A position reported by the page hides the panel again.
        call(js, "currentPosition", "35.0", "139.0");
        assertEquals(View.GONE, map.findViewById(R.id.wikipedia_container).getVisibility());

        call(js, "errorGeoLocation");
        // LocationActivity.checkLocationPermission asks for the permission (its request code 11)
        assertEquals(11, shadowOf(map).getLastRequestedPermission().requestCode);

        // Switching to the globe from the options menu finishes the map with result code 1.
        shadowOf(map).clickMenuItem(R.id.action_switch_earth);
        assertEquals(1, shadowOf(map).getResultCode());
        assertTrue(map.isFinishing());
    }

    /** A call of the page on window.JavaScriptEvent (a private class of MapActivity), off the UI thread as WebView makes it. */
    private static void call(Object js, String method, String... args) throws Exception {
        // Finds the method with one String parameter per argument, for example two for
        // updateHistory and none for errorGeoLocation.
        Method m = js.getClass().getDeclaredMethod(method, Collections.nCopies(args.length, String.class).toArray(new Class<?>[0]));
        // Lets the reflective call pass the access check of the private class.
        m.setAccessible(true);
        Thread bridge = new Thread(() -> {
            try {
                m.invoke(js, (Object[]) args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        bridge.start();
        // Joining makes the call finish before the test goes on.
        bridge.join();
        // The condition never holds, so the app runs the full 50 ms and work the call handed to
        // the main thread is done before the next assertion.
        AppDriver.runUntil(() -> false, 50);
    }

    /**
     * The first map screen starts the guide, which closes with result 3; a second map screen
     * started from a copy of the same intent starts no guide.
     */
    @Test
    public void guideShowsOnceAndReturnsThree() {
        FragmentActivity earth = StartTest.startToGlobe();
        GlobeTest.zoomHome(earth);
        // Opening from the balloon at these coordinates yields the intent the globe would start,
        // here one for the map screen.
        Activity map = AppDriver.start(GlobeTest.openFromBalloon(earth, 35.5494f, 139.7798f)).get();
        // Tokyo's airports have no route search
        AppDriver.clickHome(map);
        assertEquals(View.GONE, map.findViewById(R.id.menu_search_route).getVisibility());

        // The guide was started by the first map screen itself.
        Intent guide = shadowOf(map).getNextStartedActivity();
        assertEquals(HelpMapMenuActivity.class.getName(), guide.getComponent().getClassName());
        Activity help = AppDriver.start(guide).get();
        help.findViewById(R.id.map_help_close_button).performClick();
        assertEquals(3, shadowOf(help).getResultCode());
        assertTrue(help.isFinishing());

        // A copy of the first intent starts a new map screen, which must start nothing since the
        // guide was already shown.
        Activity again = AppDriver.start(new Intent(map.getIntent())).get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void pinOfTheReservationCheckOpensTheAirportPopup() {
        FragmentActivity earth = StartTest.startToGlobe();
        GlobeTest.zoomHome(earth);
        AppDriver.clickHome(earth);
        // The domestic reservation check asks for a login first; after declining it, the balloon
        // below still opens the reservation-check popup.
        earth.findViewById(R.id.menu_domestic_confirm_rsv).performClick();
        // Gives the login question time to appear before it is looked up by its tag.
        AppDriver.runUntil(() -> false, 200);
        DialogFragment login = (DialogFragment) earth.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
        login.getDialog().findViewById(R.id.confirm_dialog_negative).performClick();
        AppDriver.runUntil(() -> false, 500);

        Intent intent = GlobeTest.openFromBalloon(earth, 35.5494f, 139.7798f);
        // At the coordinates that opened the map screen in the guide test, this mode opens the
        // popup.
        assertEquals(MapPopupActivity.class.getName(), intent.getComponent().getClassName());
        Activity popup = AppDriver.start(intent).get();
        assertEquals("javascript:initialize(35.5494,139.7798)", page(popup).getLastLoadedUrl());
        TextView title = popup.findViewById(R.id.wiki_title_text);
        // The title is filled in later, so the test waits up to ten seconds for any text.
        AppDriver.runUntil(() -> title.length() > 0, 10_000);
        assertEquals("東京国際空港", title.getText().toString());
        // The booking and travel sections stay hidden in this popup.
        assertEquals(View.GONE, popup.findViewById(R.id.wikipedia_booking_layout).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.wikipedia_travel_layout).getVisibility());

        popup.findViewById(R.id.map_popup_close_button).performClick();
        assertTrue(popup.isFinishing());
    }

    /** The master update question shown on the map comes back with its text after a rotation, and answers. */
    @Test
    public void updateQuestionOutlivesARotation() {
        // The controller is kept so the same screen can be recreated.
        ActivityController<? extends Activity> controller = mapController("JFK", DomInt.INTERNATIONAL, "40.6413", "-73.7781");
        BaseActivity map = (BaseActivity) controller.get();
        // The message id and the map screen itself are both handed to the question.
        ConfirmDialogFragment.newInstance(R.string.msg_update_master, map).show(map.getSupportFragmentManager());
        AppDriver.runUntil(() -> false, 100);
        // Recreating through the controller destroys the screen and builds a new one from its
        // saved state, as a rotation does.
        FragmentActivity again = (FragmentActivity) AppDriver.recreate(controller);
        AppDriver.runUntil(() -> false, 100);
        // The question is looked up in the new screen's fragment manager, so it must have been
        // restored with the state.
        DialogFragment question = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
        assertEquals(again.getString(R.string.msg_update_master),
                ((TextView) question.getDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering no must remove the fragment within a second.
        assertTrue(AppDriver.runUntil(() -> again.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG) == null, 1000));
    }
}
