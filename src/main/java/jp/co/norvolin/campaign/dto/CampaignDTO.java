/*
 * A plain holder for one campaign's values, with no checks. Every field is null, or false for
 * first, until its setter is called. Setters store the reference they are given, so appliList is
 * the caller's own list and any later change to it shows through this object. Each entry of
 * appliList is a map from string keys to string values. Some fields, such as campaignID, title and
 * message, have setters but no getters.
 */
package jp.co.norvolin.campaign.dto;

import java.util.List;
import java.util.Map;

/**
 * キャンペーン XML の内容。CampaignHandler が設定し、CampaignUtil が読む。
 */
public class CampaignDTO {
    private String campaignID;
    /**
     * Reads false until setFirst is called.
     */
    private boolean first;
    private String expireDate;
    private String expirationDate;
    private String title;
    private String message;
    private String appVersion;
    private String referenceUrl;
    private String paramter;
    /**
     * Each map describes one entry, with string keys and string values. The list is kept as the
     * reference given, not copied.
     */
    private List<Map<String, String>> appliList;

    public void setCampaignID(String campaignID) {
        this.campaignID = campaignID;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getReferenceUrl() {
        return referenceUrl;
    }

    public void setReferenceUrl(String referenceUrl) {
        this.referenceUrl = referenceUrl;
    }

    public String getParamter() {
        return paramter;
    }

    public void setParamter(String paramter) {
        this.paramter = paramter;
    }

    public List<Map<String, String>> getAppliList() {
        return appliList;
    }

    public void setAppliList(List<Map<String, String>> appliList) {
        this.appliList = appliList;
    }
}
