/*
 * Reads a campaign XML file from the app's private files directory into a CampaignDTO, using a SAX
 * parser driven by a new CampaignHandler.
 */
package jp.co.norvolin.campaign.xml;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.norvolin.campaign.dto.CampaignDTO;

public class CampaignXmlParser {

    public static CampaignDTO parse(Context context, String filePath) {
        InputStream is = null;
        try {
            // The path is checked under the files directory, where openFileInput also looks, so a
            // missing file returns null rather than failing.
            File file = new File(context.getFilesDir().getPath() + "/" + filePath);
            if (!file.exists()) {
                return null;
            }
            is = context.openFileInput(filePath);
            return parse(context, is, new CampaignHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Parses the stream with the given handler, returns that handler's DTO and closes the stream
     * whether parsing succeeds or not.
     */
    public static CampaignDTO parse(Context context, InputStream is, CampaignHandler handler) {

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // CampaignHandler matches localName, which only a namespace-aware parser fills
            factory.setNamespaceAware(true);
            // Do not resolve external entities; ignored where the parser does not know these features
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
            }
            SAXParser parser = factory.newSAXParser();

            parser.parse(is, handler);
            return handler.getCampaignDTO();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
