/*
 * Drives the domestic and international search panels from the globe's menu and checks what the
 * results WebView posts, which the PostingWebView shadow records. Helpers pick airports by
 * keyword, set spinners, and tap the search button, then wait for either the web page or an alert.
 * page() fires onPageFinished and then calls the HTMLOUT JavaScript interface by reflection with
 * the given HTML, as the page's script would. After that, the digest animation and weather views
 * are checked. The ENC token test changes the stored last-modified time and deletes a key file
 * under the stub.data directory to force a new token and then a failure. GetEncModel.sModel is
 * cleared before every test.
 */
package jp.co.norvolin.flightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.norvolin.flightnavi.adapter.GroupSpinnerItem;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.fragment.flightssearch.FlightSearchCityDialogFragment;
import jp.co.norvolin.flightnavi.fragment.flightssearch.GetEncModel;
import jp.co.norvolin.flightnavi.util.ParamsBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J9 domestic and J10 international flight search from the base menu: what the panels post, the
 * result page's hooks, the digest animation, the ENC token and the arrival city's weather.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppDriver.PostingWebView.class, AppDriver.RealTabHost.class, AppDriver.RealTabSpec.class})
public class FlightSearchTest {

    // The token test deletes this file to make the ENC request fail, and restores its bytes
    // afterwards.
    private static final Path ENC_KEY = Paths.get(System.getProperty("stub.data"),
            "sp.airline.example/cgi-bin/app/common_rn/createHashString.key");
    // A result page without the no-flight message, used wherever a successful search page is
    // needed.
    private static final String RESULT = "<html><body><h1>空席照会結果</h1></body></html>";
    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity earth;

    @Before
    public void newProcess() {
        // A static field keeps its value between tests in the same JVM, so it is cleared to make
        // each test start without a model.
        GetEncModel.sModel = null; // the shared model of the process, made on first use
    }

    private void open(int menuId) {
        earth = StartTest.startToGlobe();
        AppDriver.clickHome(earth);
        click(menuId);
    }

    // Clicks by id on the current activity, then lets queued work run for 50 ms.
    private void click(int id) {
        earth.findViewById(id).performClick();
        AppDriver.runUntil(() -> false, 50);
    }

    /** The airport dialog of the button: the name found by the keyword. */
    private void pickCity(int buttonId, String keyword, String name) {
        click(buttonId);
        DialogFragment dialog = (DialogFragment) earth.getSupportFragmentManager().findFragmentByTag(FlightSearchCityDialogFragment.TAG);
        View text = dialog.getDialog().findViewById(R.id.city_search_by_text_button);
        if (text.isEnabled()) {
            text.performClick();
        }
        ((EditText) dialog.getDialog().findViewById(R.id.city_search_by_text_edit)).setText(keyword);
        ListView list = dialog.getDialog().findViewById(R.id.city_search_list);
        assertEquals(name, list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        AppDriver.runUntil(() -> false, 50);
    }

    private void select(int id, int position) {
        View view = earth.findViewById(id);
        // The id names either the spinner itself or a layout holding one with id passenger_num.
        AdapterView<?> spinner = view instanceof AdapterView ? (AdapterView<?>) view : view.findViewById(R.id.passenger_num);
        spinner.setSelection(position);
    }

    /** Taps 空席照会 and waits for the page it opens; its WebView, or null. */
    private WebView search() {
        click(R.id.vacancy_search_button);
        AppDriver.runUntil(() -> earth.findViewById(R.id.spweb) != null
                || ShadowAlertDialog.getLatestAlertDialog() != null, 10_000);
        return earth.findViewById(R.id.spweb);
    }

    // The shadow exposes the URL and body of the last postUrl call as postedUrl and postedBody.
    private static AppDriver.PostingWebView posted(WebView web) {
        return Shadow.extract(web);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String text(int id) {
        return ((TextView) earth.findViewById(id)).getText().toString();
    }

    /** The page finished at url and its HTML handed back through HTMLOUT, as the WebView does. */
    private static void page(WebView web, String url, String html) throws Exception {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.parseHTMLFlightSearch("));
        Object out = shadowOf(web).getJavascriptInterface("HTMLOUT");
        Method parse = out.getClass().getMethod("parseHTMLFlightSearch", String.class);
        parse.setAccessible(true);
        parse.invoke(out, html);
        AppDriver.runUntil(() -> false, 50);
    }

    /** The digest page as loaded and, once it finished, what it was told to draw. */
    private String digest() {
        WebView web = earth.findViewById(R.id.digest_animation_web);
        String url = shadowOf(web).getLastLoadedUrl();
        if (url == null) {
            return null;
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, earth.findViewById(R.id.digest_animation_layout).getVisibility());
        return url + " " + shadowOf(web).getLastLoadedUrl();
    }

    // The local date n days from now as yyyyMMdd, the form used in DEPARTURE_DATE values.
    private static String day(int daysFromNow) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromNow);
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
    }

    // Wrapping the body and the field in & makes each field match a whole pair, so "adult=2" does
    // not match "adult=20".
    private static void assertPosted(WebView web, String... fields) {
        for (String field : fields) {
            assertTrue(field, ("&" + posted(web).postedBody + "&").contains("&" + field + "&"));
        }
    }

    // The ENC value must be followed by &, so this fails if ENC is the body's last pair.
    private static String enc(WebView web) {
        Matcher m = Pattern.compile("&ENC=([^&]+)&").matcher(posted(web).postedBody);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void j9_domesticSearchPostsTheChosenFlightThenPlaysTheDigest() throws Exception {
        open(R.id.menu_domestic_flight_rsv);
        pickCity(R.id.departure_button, "fukuoka", "福岡");
        pickCity(R.id.arrival_button, "naha", "沖縄(那覇)");
        select(R.id.number_adult_spinner, 2);
        select(R.id.number_child_spinner, 1);
        WebView web = search();
        Calendar today = Calendar.getInstance();

        assertEquals("https://sp.airline.example/sp/SmartphoneLogin.do", posted(web).postedUrl);
        // With no date chosen, the departure date posted is today's month and day; the adult and
        // child positions set above are posted as the same counts.
        assertPosted(web, "departureAirportCode1=FUK", "arrivalAirportCode1=OKA", "departureMonth1=" + (today.get(Calendar.MONTH) + 1),
                "departureDay1=" + today.get(Calendar.DATE), "adult=2", "child=1", "infant=0");

        // Nothing is loaded into the digest view before the result page finishes.
        assertNull(digest());
        page(web, posted(web).postedUrl, RESULT);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("file:///android_asset/digest_animation/index.html"
                + " javascript:digestAnima.init([33.5859, 130.4511, '福岡'], [26.1958, 127.6459, '沖縄(那覇)']);", digest());
        // Fails with an IOException if the digest asset is missing from the app.
        earth.getAssets().open("digest_animation/index.html").close();
    }

    @Test
    public void j9_noFlightPageGetsTheFailStylesheetAndNoDigest() throws Exception {
        open(R.id.menu_domestic_flight_rsv);
        WebView web = search();
        // A page carrying the no-flight message gets the fail stylesheet injected, stays visible,
        // and starts no digest.
        page(web, "https://sp.airline.example/sp/ScheduleFlightInfo.do", "<html><body>該当する便がありません</body></html>");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("link.href='" + app.getString(R.string.domestic_flight_search_fail_hook_css) + "'"));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNull(digest());
    }

    @Test
    public void j10_internationalSearchPostsTokenAndTripThenShowsTheArrivalWeather() throws Exception {
        open(R.id.menu_international_flight_rsv);
        pickCity(R.id.arrival_button, "london", "ロンドン(ヒースロー)");
        // fares of the arrival's category, each class under its title, which can't be chosen
        Spinner fares = earth.findViewById(R.id.fare_kind_spinner);
        // Five entries: the titles at positions 0 and 3 cannot be chosen, and YFLEX is selected by
        // default.
        assertEquals(5, fares.getCount());
        assertFalse(((BaseAdapter) fares.getAdapter()).isEnabled(0));
        assertFalse(((BaseAdapter) fares.getAdapter()).isEnabled(3));
        assertEquals("YFLEX", ((GroupSpinnerItem) fares.getSelectedItem()).getCode());
        // Position 2 is posted as CFF_1=YSAVE. The time spinner at position 2 gives an outbound
        // time of 0900, while the return keeps 0000.
        select(R.id.fare_kind_spinner, 2);
        select(R.id.time_spinner, 2);
        select(R.id.passenger_youth, 1); // youth only to the UK
        select(R.id.passenger_child, 1);
        WebView web = search();

        assertEquals("https://sp.airline.example/JmbSp/JR/Dispatcher_ja.do", posted(web).postedUrl);
        assertTrue(posted(web).postedBody.startsWith("guestBackUrl=https%3A%2F%2Fbook-i.airline.example%2FAirInt%2Fdyn%2Fair%2Fbooking%2Favailability"));
        // Default dates are 30 days out for departure and 34 days out for return, with Haneda as
        // the origin.
        assertPosted(web, "guestPattern=5", "ENC=" + enc(web), "PATTERN=2B", "DEPARTURE_DATE_1=" + day(30) + "0900",
                "DEPARTURE_DATE_2=" + day(34) + "0000", "DEPARTURE_LOCATION_1=HND", "ARRIVAL_LOCATION_1=LHR",
                "DEPARTURE_LOCATION_2=LHR", "CFF_1=YSAVE", "NB_ADT=1", "NB_YADT=1", "NB_CHD=1", "ARRIVAL_AREA_1=EUROPE");
        // With no infant chosen, no NB_INF pair is posted at all.
        assertFalse(posted(web).postedBody.contains("NB_INF"));

        // The digest ends at the arrival airport's coordinates and name.
        page(web, "https://book-i.airline.example/AirInt/dyn/air/booking/availability", RESULT);
        assertTrue(digest().endsWith("[51.4700, -0.4543, 'ロンドン(ヒースロー)']);"));
        View weather = earth.findViewById(R.id.weather_layout);
        // Weather comes in the background; the test waits up to 10 000 ms for the layout to show,
        // then checks the city, the "12/6" temperature and the weather_300 drawable.
        assertTrue(AppDriver.runUntil(() -> weather.getVisibility() == View.VISIBLE, 10_000));
        assertEquals("ロンドン(ヒースロー)", text(R.id.weather_city));
        assertEquals("12/6", text(R.id.weather_temperature));
        assertEquals(R.drawable.weather_300,
                shadowOf(((ImageView) earth.findViewById(R.id.weather_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void j10_aCityWithoutWeatherGetsTheDigestAlone() throws Exception {
        open(R.id.menu_international_flight_rsv);
        pickCity(R.id.arrival_button, "paris", "パリ(シャルル・ド・ゴール)");
        WebView web = search();
        page(web, "https://book-i.airline.example/AirInt/dyn/air/booking/availability", RESULT);
        assertTrue(digest().contains("'パリ(シャルル・ド・ゴール)'"));
        AppDriver.runUntil(() -> false, 1500);
        // After 1500 ms the weather layout for this city is still gone, although the digest
        // played.
        assertEquals(View.GONE, earth.findViewById(R.id.weather_layout).getVisibility());
    }

    @Test
    public void j10_paramsSendANullValueGivenToPutIfAsEmpty() {
        // putIf with true and a null value still adds the key, with an empty value; pairs join
        // with & in call order.
        assertEquals("A=&B=1", new ParamsBuilder().putIf(true, "A", null).put("B", 1).build());
    }

    @Test
    public void j10_tripTabsAndOtherItineraryPages() {
        open(R.id.menu_international_flight_rsv);
        TabWidget tabs = earth.findViewById(android.R.id.tabs);
        // Tab 1 hides the arrival-date row. Tab 2 swaps the trip layout for the other-itinerary
        // layout.
        tabs.getChildTabViewAt(1).performClick();
        assertEquals(View.GONE, earth.findViewById(R.id.layout_arrival_date).getVisibility());
        tabs.getChildTabViewAt(2).performClick();
        assertEquals(View.GONE, earth.findViewById(R.id.trip_layout).getVisibility());
        assertEquals(View.VISIBLE, earth.findViewById(R.id.etc_trip_layout).getVisibility());

        click(R.id.etc_multi_trip_layout);
        WebView web = earth.findViewById(R.id.spweb);
        // The other-itinerary page posts only guestBackUrl and guestPattern=6, with no ENC.
        assertEquals("https://sp5971.airline.example/JmbSp/JR/Dispatcher_ja.do", posted(web).postedUrl);
        assertEquals("guestBackUrl=https%3A%2F%2Fsp.airline.example%2Finter%2Fbooking%2Fstopover.html&guestPattern=6",
                posted(web).postedBody);
    }

    @Test
    public void j10_oneWayTabKeepsItsLayoutWhenTheScreenIsRecreated() {
        ActivityController<? extends Activity> globe = StartTest.globeController();
        earth = (FragmentActivity) globe.get();
        AppDriver.clickHome(earth);
        click(R.id.menu_international_flight_rsv);
        ((TabWidget) earth.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // The tab's layout must survive activity recreation through the same controller.
        earth = (FragmentActivity) AppDriver.recreate(globe);
        AppDriver.runUntil(() -> false, 50);
        assertEquals(View.GONE, earth.findViewById(R.id.layout_arrival_date).getVisibility());
    }

    /** The other-itinerary page's WebView (needs no ENC). */
    private WebView otherItineraryPage() {
        open(R.id.menu_international_flight_rsv);
        ((TabWidget) earth.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        click(R.id.etc_multi_trip_layout);
        return earth.findViewById(R.id.spweb);
    }

    @Test
    public void j10_backFromABlankPageStepsBackOnce() {
        WebView web = otherItineraryPage();
        // History holds the dispatcher page, then about:blank.
        shadowOf(web).pushEntryToHistory("https://sp5971.airline.example/JmbSp/JR/Dispatcher_ja.do");
        shadowOf(web).pushEntryToHistory("about:blank");
        shadowOf(web).setCanGoBack(true); // goBack returns before the page changes, as on a device
        // One goBack call is expected, and the result WebView must still be in the activity.
        click(R.id.go_back_button);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNotNull(earth.findViewById(R.id.spweb));
    }

    @Test
    public void j10_linkShorterThanMailtoLoadsInThePage() {
        WebView web = otherItineraryPage();
        // A URL shorter than "mailto:" is taken by the client, which returns true and loads it in
        // the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "about:"));
        assertEquals("about:", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void j10_passengerRulesStopTheSearch() {
        open(R.id.menu_international_flight_rsv);
        // Searching with no arrival airport chosen only raises the no-airport alert.
        assertNull(search());
        assertEquals(app.getString(R.string.e_006_msg_flight_search_no_airport), alert());
        pickCity(R.id.arrival_button, "london", "ロンドン(ヒースロー)");
        int[][] cases = { // adult, youth (counted as adults but for infants), child, infant → message
                {0, 0, 1, 0, R.string.e_017_msg_search_no_adult},
                {4, 1, 5, 0, R.string.e_018_msg_search_member_over},
                {1, 0, 2, 2, R.string.e_019_msg_search_child_over},
                {1, 1, 0, 2, R.string.e_020_msg_search_infant_over}};
        for (int[] c : cases) {
            // Cleared so that alert() reads this case's dialog and not an earlier one.
            ShadowAlertDialog.reset();
            select(R.id.passenger_adult, c[0]);
            select(R.id.passenger_youth, c[1]);
            select(R.id.passenger_child, c[2]);
            select(R.id.passenger_infant, c[3]);
            assertNull(search());
            assertEquals(app.getString(c[4]), alert());
        }
    }

    @Test
    public void j10_tokenKeptFor25MinutesThenFreshAndItsErrorStopsTheSearch() throws Exception {
        open(R.id.menu_international_flight_rsv);
        pickCity(R.id.arrival_button, "singapore", "シンガポール");
        // The first search fetches a token; go_search_button returns to the panel, and a second
        // search within the token's lifetime posts the same token.
        String first = enc(search());
        click(R.id.go_search_button);
        assertEquals(first, enc(search()));

        click(R.id.go_search_button);
        // 26 minutes back is past the 25-minute lifetime, so the next search fetches a new token.
        long minutesAgo26 = System.currentTimeMillis() - 26 * 60_000;
        SharedPreferencesManager.setInterEncLastModified(app, minutesAgo26);
        String second = enc(search());
        assertNotEquals(first, second);

        click(R.id.go_search_button);
        SharedPreferencesManager.setInterEncLastModified(app, minutesAgo26);
        // The key file is removed only around this search and written back in finally, so later
        // tests find it even if an assertion fails.
        byte[] key = Files.readAllBytes(ENC_KEY);
        Files.delete(ENC_KEY);
        try {
            assertNull(search());
        } finally {
            Files.write(ENC_KEY, key);
        }
        assertEquals(app.getString(R.string.e_021_msg_enc_failed), alert());
        // A failed fetch also clears the stored token to an empty string.
        assertEquals("", SharedPreferencesManager.getInterEnc(app));
    }
}
