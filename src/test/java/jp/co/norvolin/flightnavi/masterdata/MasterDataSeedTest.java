/*
 * Seeds the empty master tables from the bundled assets through MasterDataApi.checkTableData, then
 * reads them back through the DAOs the app's searches use. Each DAO is opened, queried and closed
 * in turn. The first test also runs the check a second time to show rows are not added twice. The
 * second checks a fare lookup, the update_time format and a remove-then-save of one airport row.
 */
package jp.co.norvolin.flightnavi.masterdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.norvolin.flightnavi.persistence.AirportDao;
import jp.co.norvolin.flightnavi.persistence.CityDrumDao;
import jp.co.norvolin.flightnavi.persistence.DbHelper;
import jp.co.norvolin.flightnavi.persistence.FareKindDao;
import jp.co.norvolin.flightnavi.persistence.FareKindIntDao;
import jp.co.norvolin.flightnavi.persistence.JalPlaneRouteDao;
import jp.co.norvolin.flightnavi.util.ConvertUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled default_master_xml assets seed every empty master table, and the app's queries find the rows. */
@RunWith(RobolectricTestRunner.class)
public class MasterDataSeedTest {

    /**
     * Robolectric gives each test a fresh application, so each test seeds the tables itself.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bundledMastersSeedTablesThatTheSearchesRead() {
        // True once every empty table has been filled from the bundled files.
        assertTrue(new MasterDataApi().checkTableData(context));

        AirportDao airports = new AirportDao(context);
        Airport hnd = airports.findAirportBy("HND", DomInt.DOMESTIC);
        assertEquals("東京(羽田)", hnd.getName().getJp());
        assertEquals("Asia/Tokyo", hnd.getUtc().getTimezone());
        assertEquals("東京国際空港", hnd.getFyi().getWikiPageName());
        Airport jfk = airports.findAirportBy("JFK", DomInt.INTERNATIONAL);
        assertEquals("America/New_York", jfk.getUtc().getTimezone());
        // Latitude is read as a float, so it is compared with a 1e-4 tolerance.
        assertEquals(40.6413f, jfk.getLatLon().getLatitudeFloat(), 1e-4f);
        // findJpNameBy returns a map from airport code to Japanese name; the query is passed
        // through ConvertUtil.convertKeyword before the lookup.
        assertEquals("東京(羽田)", airports.findJpNameBy(
                ConvertUtil.convertKeyword("ハネダ"), DomInt.ALL, DepArrMulti.NO_MULTI).get("HND"));
        // The key set printed as [LHR] shows exactly one international arrival matches this
        // keyword.
        assertEquals("[LHR]", airports.findJpNameBy(
                "london", DomInt.INTERNATIONAL, DepArrMulti.ARRIVAL).keySet().toString());
        // Five lat/lon rows, the same as the number of domestic airports counted below.
        assertEquals(5, airports.findLatLonBy(DomInt.DOMESTIC, DepArrMulti.NO_MULTI, true).size());
        airports.closeDb();

        JalPlaneRouteDao routes = new JalPlaneRouteDao(context);
        assertEquals(6, routes.find(DomInt.DOMESTIC).size());
        List<String> world = new ArrayList<>();
        for (JalPlaneRoute r : routes.findJpn2World()) {
            world.add(r.getDepCode() + "-" + r.getArrCode());
        }
        // Compared as a list string, so both the route pairs and their order must match.
        assertEquals("[HND-JFK, HND-LHR, HND-CDG, HND-SIN, HND-HNL]", world.toString());
        routes.closeDb();

        CityDrumDao drum = new CityDrumDao(context);
        // The first international drum entry is JFK and is marked as a city.
        City first = drum.findByDomInt(DomInt.INTERNATIONAL).get(0);
        assertTrue(first.isCity());
        assertEquals("JFK", first.getAirportCode());
        assertEquals("https://sp.flightnavi.example/appli/flightNavi/img/citydrum/JFK.jpg", first.getImgUrl());
        assertEquals(6, drum.findByDomInt(DomInt.DOMESTIC).size());
        drum.closeDb();

        FareKindIntDao fareInt = new FareKindIntDao(context);
        Map<String, List<FareKindInt>> categories = fareInt.findAllCategories();
        // Two fare categories, of which the default one is read below.
        assertEquals(2, categories.size());
        FareKindInt fare = categories.get("default").get(0);
        assertEquals("Y", fare.getGroupCode());
        assertEquals("エコノミークラス", fare.getGroupName());
        assertEquals("1", fare.getUgFlg());
        fareInt.closeDb();

        FareKindDao fareDom = new FareKindDao(context);
        assertEquals(4, fareDom.findAllByDomInt(DomInt.DOMESTIC).size());
        fareDom.closeDb();

        // A second start finds rows in every table and seeds nothing again.
        assertTrue(new MasterDataApi().checkTableData(context));
        AirportDao again = new AirportDao(context);
        // Still 5 domestic rows, not 10, so the second check added nothing.
        assertEquals(5, again.count("domint", new String[]{"dom"}));
        again.closeDb();
    }

    @Test
    public void airportLookupsAndSingleSaveKeepWholeRows() {
        assertTrue(new MasterDataApi().checkTableData(context));
        AirportDao airports = new AirportDao(context);
        Airport fare = airports.findByJpNameForFareReview(new String[]{"東京(羽田)"}).get(0);
        // Area, country and code of the row found by its Japanese name, joined with spaces.
        assertEquals("JAPAN JP HND", fare.getArea() + " " + fare.getCountry() + " " + fare.getCode());
        // An unknown code gives null and not an empty result.
        assertNull(airports.findLatLonBy("ZZZ"));
        SQLiteDatabase db = new DbHelper(context).getReadableDatabase();
        // update_time is stored as text like yyyy-MM-dd HH:mm:ss.SSS; stringForQuery reads the
        // first row only.
        assertTrue(DatabaseUtils.stringForQuery(db, "SELECT update_time FROM Airport", null)
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        db.close();

        Airport hnd = airports.findAirportBy("HND", DomInt.DOMESTIC);
        // Removing all domestic rows first means save must insert the row anew.
        airports.remove(DomInt.DOMESTIC);
        assertTrue(airports.save(hnd) > 0);
        // The name read back from the re-saved row shows its columns were written.
        assertEquals("東京(羽田)", airports.findAirportBy("HND", DomInt.DOMESTIC).getName().getJp());
        airports.closeDb();
    }
}
