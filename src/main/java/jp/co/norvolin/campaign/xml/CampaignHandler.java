/*
 * SAX callbacks that fill one CampaignDTO from campaign XML. startElement records the open
 * element's local name and reads attributes: the android attribute of AppVersion sets the minimum
 * version, Appli holds a name and logo, and each Android element turns its attributes plus that
 * held name and logo into one map of the app list. characters routes text to the DTO by the open
 * element, endElement joins the Title and Message chunks, and endDocument attaches the app list.
 * The DTO and lists are created once per instance, and parse(Context, String) gives each parse a
 * new handler.
 */
package jp.co.norvolin.campaign.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.norvolin.campaign.dto.CampaignDTO;
import jp.co.norvolin.campaign.util.CampaignUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CampaignHandler extends DefaultHandler {

    private static final String TAG_CAMPAIGN_ID = "CampaignID";
    private static final String TAG_IS_FIRST = "IsFirst";
    private static final String TAG_EXPIRE_DATE = "ExpireDate";
    private static final String TAG_EXPIRATION_DATE = "ExpirationDate";
    private static final String TAG_TITLE = "Title";
    private static final String TAG_MESSAGE = "Message";
    private static final String TAG_APP_VERSION = "AppVersion";
    private static final String TAG_APPLI = "Appli";
    private static final String TAG_REFERENCE_URL  = "ReferenceURL";
    private static final String TAG_PARAMETER = "Parameter";
    private static final String TAG_ANDROID = "Android";

    private static final String ATTR_ANDROID = "android";

    /**
     * Local name of the open element, set in startElement and emptied in endElement so text
     * between elements is routed nowhere.
     */
    private String targetName;
    /**
     * Name and logo from the last Appli element, kept until the next Android element consumes and
     * clears them; an Android element with no Appli before it gets empty strings.
     */
    private String appName = "";
    private String logo = "";

    private CampaignDTO dto = new CampaignDTO();
    private List<Map<String, String>> appliList = new ArrayList<>();
    private List<String> titleValues = new ArrayList<>();
    private List<String> messageValues = new ArrayList<>();
    // The text of the open value element so far: SAX may deliver it in several chunks.
    private StringBuilder valueText = new StringBuilder();


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        targetName = localName;
        // Starts a fresh buffer for the new element's text.
        valueText.setLength(0);

        if (CampaignUtil.equals(targetName, TAG_APP_VERSION)) {
            int leng = attributes.getLength();
            for (int cnt = 0; cnt < leng; cnt++) {
                String attributeName = attributes.getLocalName(cnt);
                if (CampaignUtil.equals(attributeName, ATTR_ANDROID)) {
                    dto.setAppVersion(attributes.getValue(cnt));
                }
            }
        } else if (CampaignUtil.equals(targetName, TAG_APPLI)) {
            int leng = attributes.getLength();
            for (int cnt = 0; cnt < leng; cnt++) {
                String attributeName = attributes.getLocalName(cnt);
                if (CampaignUtil.equals(attributeName, "name")) {
                    appName = attributes.getValue(cnt);
                } else if (CampaignUtil.equals(attributeName, "logo")) {
                    logo = attributes.getValue(cnt);
                }
            }
        } else if (CampaignUtil.equals(targetName, TAG_ANDROID)) {
            int leng = attributes.getLength();
            Map<String, String> appliInfoMap = new HashMap<String, String>();
            for (int cnt = 0; cnt < leng; cnt++) {
                String attributeName = attributes.getLocalName(cnt);
                appliInfoMap.put(attributeName, attributes.getValue(cnt));
            }
            // Put after the element's own attributes, so these two keys overwrite any name or logo
            // attribute on the Android element.
            appliInfoMap.put("name", appName);
            appliInfoMap.put("logo", logo);
            appName = "";
            logo = "";
            this.appliList.add(appliInfoMap);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        String values = new String(ch, start, length);
        if (CampaignUtil.equals(targetName, TAG_IS_FIRST)) {
            // Each chunk is compared on its own: exactly "1" sets true, and any other text,
            // including "1" with surrounding whitespace, sets false.
            if (values.equals("1")) {
                dto.setFirst(true);
            } else {
                dto.setFirst(false);
            }
            return;
        }
        if (CampaignUtil.equals(targetName, TAG_CAMPAIGN_ID)) {
            // Each chunk is appended and the setter is called again with all the text so far, so
            // after the last chunk the DTO holds the full value.
            dto.setCampaignID(valueText.append(values).toString());
        } else if (CampaignUtil.equals(targetName, TAG_EXPIRE_DATE)) {
            dto.setExpireDate(valueText.append(values).toString());
        } else if (CampaignUtil.equals(targetName, TAG_EXPIRATION_DATE)) {
            dto.setExpirationDate(valueText.append(values).toString());
        } else if (CampaignUtil.equals(targetName, TAG_TITLE)) {
            // Title and Message chunks are only collected here and joined when the element ends.
            titleValues.add(values);
        } else if (CampaignUtil.equals(targetName, TAG_MESSAGE)) {
            messageValues.add(values);
        } else if (CampaignUtil.equals(targetName, TAG_REFERENCE_URL)) {
            dto.setReferenceUrl(valueText.append(values).toString());
        } else if (CampaignUtil.equals(targetName, TAG_PARAMETER)) {
            dto.setParamter(valueText.append(values).toString());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (CampaignUtil.equals(targetName, TAG_TITLE)) {
            dto.setTitle(CampaignUtil.appendList(titleValues.toArray(new String[titleValues.size()])));
        } else if (CampaignUtil.equals(targetName, TAG_MESSAGE)) {
            dto.setMessage(CampaignUtil.appendList(messageValues.toArray(new String[messageValues.size()])));
        }
        targetName = "";
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // The list is attached only here, so a DTO read before the document ends has no app list
        // from this handler.
        dto.setAppliList(appliList);
    }

    public CampaignDTO getCampaignDTO() {
        return dto;
    }

}
