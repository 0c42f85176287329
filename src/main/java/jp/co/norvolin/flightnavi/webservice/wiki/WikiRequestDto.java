/*
 * Builds a MediaWiki API query URL from chained setters, each returning this. toQuery joins the
 * endpoint with only the parameters that were set, so unset values never appear as empty keys.
 * Titles are trimmed, stripped of one leading ";" or "_", given underscores for spaces, encoded
 * and joined with "|". The redirects flag is written as a bare key, as key=number, or left out.
 */
package jp.co.norvolin.flightnavi.webservice.wiki;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import jp.co.norvolin.flightnavi.util.CommonUtil;

public class WikiRequestDto {

    public static final String DEFAULT_ENDPOINT = "https://ja.wikipedia.org/w/api.php";

    private final String mEndpoint;

    private String mFormat;
    private String mAction;
    private String mPage;
    /**
     * A set, so a duplicate title is kept once. Its iteration order, and so the order of titles in
     * the query, is not defined.
     */
    private Set<String> mTitles = new HashSet<String>();
    private int mRedirect = -1; /* -1 is not necessary. 0 means boolean. >0 means number. */

    public WikiRequestDto(String endpoint) {

        this.mEndpoint = endpoint;
    }

    public String getAction() {

        return mAction;
    }

    public WikiRequestDto setAction(String action) {

        this.mAction = action;

        return this;
    }

    public String getFormat() {

        return mFormat;
    }

    public WikiRequestDto setFormat(String format) {

        this.mFormat = format;

        return this;
    }

    public String getPage() {

        return mPage;
    }

    public WikiRequestDto setPage(String page) {

        this.mPage = page;

        return this;
    }

    /**
     * Returns a copy, so changes to the result do not reach the request.
     */
    public Set<String> getTitles() {

        return new HashSet<String>(mTitles);
    }

    /**
     * Null and empty titles are skipped. Blank ones are kept here and dropped later by
     * formattedTitle.
     */
    public WikiRequestDto addTitles(String... titles) {

        if (titles == null || titles.length == 0) {
            return this;
        }

        for (String title : titles) {
            if (title == null || title.isEmpty()) {
                continue;
            }

            this.mTitles.add(title);
        }

        return this;
    }

    public WikiRequestDto redirectOn() {

        this.mRedirect = 0;

        return this;
    }

    public WikiRequestDto setRedirects(int redirects) {

        this.mRedirect = redirects;

        return this;
    }

    /**
     * Each present parameter adds "key=value&", and the final "?" or "&" is then cut off. For
     * example, with format "json", action "parse", a page and redirectOn, the result is
     * endpoint?format=json&action=parse&page=<encoded page>&redirects. With nothing set, only the
     * endpoint is returned.
     */
    public synchronized String toQuery() {

        StringBuilder query = new StringBuilder(mEndpoint);
        query.append("?");

        append(query, "format", mFormat);
        append(query, "action", mAction);
        append(query, "titles", encodedTitles());
        // The page is passed through CommonUtil.encode here, while format and action are appended
        // as given.
        append(query, "page", CommonUtil.encode(mPage));
        append(query, "redirects", mRedirect);

        String queryString = query.toString();
        if (queryString.endsWith("?") || queryString.endsWith("&")) {
            queryString = queryString.substring(0, queryString.length() - 1);
        }

        return queryString;
    }

    private void append(StringBuilder query, String key, String value) {

        if (TextUtils.isEmpty(value)) {
            return;
        }

        query.append(key);
        query.append("=");
        query.append(value);
        query.append("&");
    }

    /**
     * -1 adds nothing, 0 adds just the key as a flag, and any other number, including other
     * negatives, adds key=number.
     */
    private void append(StringBuilder query, String key, int value) {

        switch (value) {
            case -1:
                return;

            case 0:
                query.append(key);
                query.append("&");
                break;

            default:
                query.append(key);
                query.append("=");
                query.append(value);
                query.append("&");
                break;
        }
    }

    /**
     * Returns null when no titles were added. Returns an empty string when every title was
     * dropped, which append also skips.
     */
    private String encodedTitles() {

        if (mTitles.isEmpty()) {
            return null;
        }

        StringBuilder titles = new StringBuilder();
        for (String rawTitle : mTitles) {
            String title = formattedTitle(rawTitle);
            if (TextUtils.isEmpty(title)) {
                continue;
            }

            String encodedTitle = CommonUtil.encode(title);
            if (TextUtils.isEmpty(encodedTitle)) {
                continue;
            }

            if (titles.length() != 0) {
                titles.append("|");
            }

            titles.append(encodedTitle);
        }

        return titles.toString();
    }

    /**
     * Example: "  ;Haneda Airport " is trimmed, loses the ";" and becomes "Haneda_Airport". Only
     * one leading character is removed, so ";;A" becomes ";A".
     */
    private String formattedTitle(String titleRaw) {

        if (titleRaw == null) {
            return null;
        }

        titleRaw = titleRaw.trim();
        if (titleRaw.isEmpty()) {
            return null;
        }

        /* If it starts with ";" or "_", remove it. */
        if (titleRaw.startsWith(";") || titleRaw.startsWith("_")) {
            titleRaw = titleRaw.substring(1);
        }

        /* If it has space, encode it like "TITLE SAMPLE" -> "TITLE_SAMPLE". */
        titleRaw = titleRaw.replace(" ", "_");

        return titleRaw;
    }
}
