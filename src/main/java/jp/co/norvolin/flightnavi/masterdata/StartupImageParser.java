/*
 * Reads a startup image XML list into at most STARTUP_IMAGE_MAX_SIZE StartupImage entries. Each
 * photo element contributes its url attribute and gets a file name numbered by its position in the
 * document, which MasterDataApi uses to download and then promote the files. Empty input or a
 * parse error gives null rather than an empty list.
 */
package jp.co.norvolin.flightnavi.masterdata;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StartupImageParser {

    public List<StartupImage> parse(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            // Moves to the root start tag, so the loop below begins with the events inside it.
            parser.nextTag();

            List<StartupImage> list = new ArrayList<StartupImage>(MasterDataApi.STARTUP_IMAGE_MAX_SIZE);

            // The loop stops once eight entries are collected, so photo elements after the eighth
            // are ignored.
            while (parser.next() != XmlPullParser.END_DOCUMENT && list.size() < MasterDataApi.STARTUP_IMAGE_MAX_SIZE) {
                // The tag name is matched case-insensitively, so "photo" and "PHOTO" both count.
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("photo")) {
                    StartupImage image = new StartupImage();
                    // The name comes from the entry's position, not from the XML: the first photo
                    // becomes start01.jpg and the third start03.jpg, matching the slots
                    // updateMasterData copies.
                    String imgName = MasterDataApi.STARTUP_IMAGE_NAME + FlightNaviUtil.filZero(list.size() + 1, 2) + ".jpg";

                    // Without a url attribute, getAttributeValue returns null and the entry keeps
                    // a null URL.
                    image.setUrl(parser.getAttributeValue(null, "url"));
                    image.setFileName(imgName);

                    list.add(image);
                }
            }

            return list;
        } catch (XmlPullParserException e) {
            Logger.d(e);
        } catch (IOException e) {
            Logger.d(e);
        }
        // Reached only after an XML or IO exception has been logged.
        return null;
    }
}
