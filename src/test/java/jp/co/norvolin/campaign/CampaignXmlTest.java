/*
 * Robolectric tests that write a campaign XML file into the app's files directory, parse it with
 * CampaignUtil.createCampaignDTO, and check the DTO and CampaignUtil's date, version and URL
 * checks. write builds the document from the dates, version and parameter each test gives. day
 * makes timestamps relative to the current time, so the tests do not depend on the calendar.
 */
package jp.co.norvolin.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.norvolin.campaign.dto.CampaignDTO;
import jp.co.norvolin.campaign.util.CampaignUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: a campaign XML file in the files dir parses into a filled DTO whose checks answer for it. */
@RunWith(RobolectricTestRunner.class)
public class CampaignXmlTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Resets CampaignUtil's campaign state after each test, since every test writes and parses
        // the same file name.
        CampaignUtil.clearCampaignDTO();
    }

    /**
     * Only the dates, the android version and the Parameter text vary; every other element is
     * fixed.
     */
    private CampaignDTO write(String start, String end, String version, String parameter) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Campaign>"
                + "<CampaignID>cp01</CampaignID><IsFirst>1</IsFirst>"
                + "<ExpireDate>" + start + "</ExpireDate><ExpirationDate>" + end + "</ExpirationDate>"
                + "<Title>春の</Title><Message>キャンペーン</Message>"
                + "<AppVersion android=\"" + version + "\" ios=\"9.9\"/>"
                + "<Appli name=\"Navi\" logo=\"img/logo.png\"/><Android package=\"jp.example.app\"/>"
                + "<ReferenceURL>https://campaign.example/page</ReferenceURL><Parameter>" + parameter + "</Parameter>"
                + "</Campaign>";
        // MODE_PRIVATE overwrites any earlier file, so each call parses only its own document.
        try (FileOutputStream out = context.openFileOutput("campaign.xml", Context.MODE_PRIVATE)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return CampaignUtil.createCampaignDTO(context, "campaign.xml");
    }

    private static String day(long offsetDays) {
        // 86,400,000 ms is one day, so day(-1) is this time yesterday and day(2) is two days
        // ahead.
        Date d = new Date(System.currentTimeMillis() + offsetDays * 86_400_000L);
        // Gives fourteen digits, year through second, in the form the campaign file uses for its
        // dates.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE).format(d);
    }

    @Test
    public void parsesFileIntoDtoAndAnswersItsChecks() throws Exception {
        // The window runs from yesterday to tomorrow, so the current time lies inside it.
        CampaignDTO dto = write(day(-1), day(1), "2.5", "a=1");

        assertTrue(dto.isFirst());
        assertEquals("2.5", dto.getAppVersion());
        assertEquals("https://campaign.example/page?a=1", CampaignUtil.makeCampaignPageUrl(dto));
        // A single Android package entry already makes it a multi-app campaign.
        assertTrue(CampaignUtil.isMultiAppCampaign(dto));
        assertEquals("jp.example.app", dto.getAppliList().get(0).get("package"));
        assertEquals("Navi", dto.getAppliList().get(0).get("name"));
        assertTrue(CampaignUtil.isAvailableDate(dto));
        assertTrue(CampaignUtil.isAvailableAppVersion(dto, context));
    }

    @Test
    public void outsideDateWindowOrNewerVersionIsNotAvailable() throws Exception {
        // The window starts tomorrow, so the current time falls before it; a required version of
        // 3.0.1 must be judged unavailable for this app.
        CampaignDTO dto = write(day(1), day(2), "3.0.1", "a=1");

        assertFalse(CampaignUtil.isAvailableDate(dto));
        assertFalse(CampaignUtil.isAvailableAppVersion(dto, context));
    }

    @Test
    public void valueKeepsItsWholeTextAcrossEntities() throws Exception {
        // The parser turns &amp; back into &. Text around entity references may be reported in
        // pieces, and this test needs all of them joined.
        CampaignDTO dto = write(day(-1), day(1), "2.5", "src=flightnavi&amp;lang=ja&amp;id=77");

        assertEquals("https://campaign.example/page?src=flightnavi&lang=ja&id=77",
                CampaignUtil.makeCampaignPageUrl(dto));
    }
}
