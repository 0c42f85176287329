/*
 * Runs master data updates through MasterDataApi against files served from the stub.data
 * directory, whose Last-Modified follows each file's mtime. The main test seeds and updates once,
 * then rewrites the domestic airport file with one added airport and a newer mtime so canUpdate
 * reports an update, and finally moves photo.xml away to force an error. Its finally block
 * restores photo.xml, the airport file's bytes and then its mtime, in that order. A separate test
 * checks that AppBehavior stores a last-update date per file.
 */
package jp.co.norvolin.flightnavi.masterdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.config.AppBehavior;
import jp.co.norvolin.flightnavi.masterdata.file.MasterDataFile;
import jp.co.norvolin.flightnavi.persistence.AirportDao;
import jp.co.norvolin.flightnavi.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J14: master data update through MasterDataApi against the stand-in server (stubs/server), whose
 * served copy of its data (-Dstub.data) the test edits and restores.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterDataUpdateTest {

    /**
     * The directory holding the served master XML files.
     */
    private static final Path XML = Paths.get(System.getProperty("stub.data"),
            "sp.flightnavi.example/appli/flightNavi/xml");
    /**
     * The HTTP date form, in UTC with English day and month names; the saved Last-Modified value
     * must equal the file's mtime written this way, to the second.
     */
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter
            .ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    /**
     * A fresh application per test, so each test starts with empty tables and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appBehaviorKeepsTheLastUpdateOfAFile() {
        AppBehavior behavior = new AppBehavior(context);
        // An anonymous subclass with no overrides, giving a file with no saved date yet.
        MasterDataFile file = new MasterDataFile() { };
        assertNull(behavior.getLastUpdate(file));
        // 1000 ms after the epoch; the same Date comes back.
        behavior.saveLastUpdate(file, new Date(1000L));
        assertEquals(new Date(1000L), behavior.getLastUpdate(file));
    }

    @Test
    public void j14_updateAppliesServedFilesAndKeepsTablesOnError() throws Exception {
        Path dom = XML.resolve("airport_list_dom_v2.xml");
        Path photo = XML.resolve("photo.xml");
        Path photoAway = XML.resolve("photo.xml.away");
        // The original bytes and mtime are kept so the finally block can restore both.
        byte[] original = Files.readAllBytes(dom);
        FileTime mtime = Files.getLastModifiedTime(dom);
        try {
            MasterDataApi api = new MasterDataApi();
            assertTrue(api.checkTableData(context));
            // The first update downloads every served file.
            assertTrue(api.updateMasterData(context));
            // The stored Last-Modified of the airport list equals the served file's mtime.
            assertEquals(HTTP_DATE.format(mtime.toInstant()),
                    SharedPreferencesManager.getLastModifiedMasterList(context, "last_modified_airport_list_dom"));
            // The update also saves the startup image under its own directory.
            assertTrue(FileUtil.isExistsFile(context, MasterDataApi.DIR_STARTUP_IMAGE, "start01.jpg"));
            // Nothing has changed since the last update, so there is nothing to update.
            assertEquals(MasterDataApi.CODE_NO_UPDATE, api.canUpdate(context));
            assertEquals(5, domesticAirports());

            // One minute (60 000 ms) newer than the original, so the Last-Modified is later than
            // the stored one.
            serve(dom, original, "NGO", mtime.toMillis() + 60_000);
            assertEquals(MasterDataApi.CODE_UPDATE, api.canUpdate(context));
            assertTrue(api.updateMasterData(context));
            // 5 seeded domestic airports plus NGO gives 6.
            assertEquals(6, domesticAirports());
            AirportDao airports = new AirportDao(context);
            assertEquals("NGO", airports.findAirportBy("NGO", DomInt.DOMESTIC).getCode());
            airports.closeDb();
            // After the update the stored date matches again, so no further update.
            assertEquals(MasterDataApi.CODE_NO_UPDATE, api.canUpdate(context));

            // A newer airport file, but photo.xml answers 404: an error, and no table changes.
            serve(dom, original, "KIX", mtime.toMillis() + 120_000);
            // With photo.xml moved away the server answers 404 for it.
            Files.move(photo, photoAway);
            assertEquals(MasterDataApi.CODE_UPDATE_ERROR, api.canUpdate(context));
            // The failing file makes the whole update fail.
            assertFalse(api.updateMasterData(context));
            airports = new AirportDao(context);
            // KIX from the newer airport file is absent and NGO remains, so no table was changed.
            assertNull(airports.findAirportBy("KIX", DomInt.DOMESTIC));
            assertNotNull(airports.findAirportBy("NGO", DomInt.DOMESTIC));
            airports.closeDb();
            assertEquals(6, domesticAirports());
        } finally {
            // photo.xml is moved back only if it was moved, so an earlier failure leaves it alone.
            if (Files.exists(photoAway)) {
                Files.move(photoAway, photo);
            }
            Files.write(dom, original);
            // The mtime is set after the write, because writing the file sets its mtime to now.
            Files.setLastModifiedTime(dom, mtime);
        }
    }

    /** Serves the original airport file plus one airport, with the given mtime. */
    private static void serve(Path dom, byte[] original, String code, long mtime) throws Exception {
        // The airport file is Shift_JIS, so it is decoded and re-encoded with that charset.
        Charset sjis = Charset.forName("Shift_JIS");
        // The new airport goes just before the closing airports tag; its keyword is lower-cased
        // with Locale.ROOT so the result does not depend on the default locale.
        String xml = new String(original, sjis).replace("</airports>",
                "<airport area=\"JAPAN\" country=\"JP\" code=\"" + code + "\" timezone=\"Asia/Tokyo\" disable=\"0\" yp=\"0\""
                + " fareCategory=\"\" isDeparture=\"1\" isArrival=\"1\" isMulti=\"0\" multiCode=\"\" zoom=\"1\" online=\"1\""
                + " placeId=\"\" areaType=\"\" areaKey=\"\">\n<jp>新空港" + code + "</jp><latlon lat=\"35.0\" lon=\"136.8\"/>\n"
                + "<keywords><keyword>" + code.toLowerCase(Locale.ROOT) + "</keyword></keywords>\n"
                + "<pageName>新空港</pageName>\n</airport>\n</airports>");
        // Written first, then the mtime set, since the write itself would reset the mtime.
        Files.write(dom, xml.getBytes(sjis));
        Files.setLastModifiedTime(dom, FileTime.fromMillis(mtime));
    }

    private int domesticAirports() {
        AirportDao airports = new AirportDao(context);
        // Counts rows whose domint column holds DOMESTIC's stored value.
        int n = airports.count("domint", new String[]{DomInt.DOMESTIC.getValue()});
        airports.closeDb();
        return n;
    }
}
