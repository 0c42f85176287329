/*
 * Wraps either a failed lookup, holding only the page name from the master data, or a parsed
 * WikiPage, whose summary is built right away. For a page, the summary is the API error info if
 * there is one. Otherwise it is the text of paragraph and list elements, taken from the first
 * element with an "infobox" class up to the next H1 or H2.
 */
package jp.co.norvolin.flightnavi.webservice.wiki;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("DefaultLocale")
public class WikiResponseDto {

    private static final String DEFAULT_ARTICLE_URL = "http://ja.wikipedia.org/wiki/";

    /**
     * Tag names are kept in upper case, matching the upper-cased tag names they are compared with.
     */
    private static final List<String> SUMMARY_ELEMENTS = new ArrayList<String>() {{
        add("P");
        add("OL");
        add("UL");
    }};

    private static final List<String> NEXT_SECTION_ELEMENTS = new ArrayList<String>() {{
        add("H1");
        add("H2");
    }};

    private WikiPage mPage;
    private String mSummary;
    private String mTitleByMaster;

    /**
     * Used for failed requests. getTitle, getPageUrl and summarize need mPage, so only
     * getTitleByMaster and the summary getters fit this case, and both summary getters return null
     * here.
     */
    public WikiResponseDto(String titleByMaster) {

        this.mTitleByMaster = titleByMaster;
    }

    public WikiResponseDto(WikiPage page) {

        this.mPage = page;

        summarize();
    }

    public String getTitleByMaster() {

        return mTitleByMaster;
    }

    /**
     * Reports the error code in place of a title when the API returned an error.
     */
    public String getTitle() {

        if (mPage.getError() != null) {
            return mPage.getError().getCode();
        }

        return mPage.getParse().getTitle();
    }

    public String getPageUrl() {

        if (mPage.getError() != null) {
            return "";
        }

        return DEFAULT_ARTICLE_URL + getTitle();
    }

    public String getSummary() {

        return mSummary;
    }

    /**
     * Example: a 10-character summary with clippedLength 4 and clippedMiddle "…" gives its first 4
     * characters plus "…". A summary of 4 characters or fewer comes back whole.
     */
    public String getSummary(int clippedLength, String clippedMiddle) {

        if (mSummary == null) {
            return null;
        }

        if (mSummary.length() <= clippedLength) {
            return mSummary;
        }

        return mSummary.substring(0, clippedLength) + clippedMiddle;
    }

    /**
     * An empty or null HTML body leaves mSummary null.
     */
    private void summarize() {

        if (mPage.getError() != null) {
            mSummary = mPage.getError().getInfo();
            return;
        }

        String html = mPage.getParse().getText();

        if (html == null || html.isEmpty()) {
            return;
        }

        html = removeUnnecessaryElementsFrom(html);

        mSummary = makeSummaryOf(html);
    }

    private String removeUnnecessaryElementsFrom(String html) {

        // Removes image tags and anchor tags but keeps the link text, so the text of linked words
        // stays in the summary.
        return html.replaceAll("<img.*?>|<a.*?>|</a>", "");
    }

    /**
     * getAllElements walks the document in order, nested elements included. Elements without text
     * are skipped before the checks, so an empty heading does not end the summary. Matching text
     * is joined with no separator.
     */
    private String makeSummaryOf(String html) {

        StringBuilder summary = new StringBuilder();
        Document doc = Jsoup.parse(html);

        boolean isBegan = false;

        Elements elements = doc.getAllElements();
        for (int i = 0, size = elements.size(); i < size; i++) {
            Element element = elements.get(i);

            String classAttr = element.attr("class").toLowerCase();
            if (!isBegan && classAttr.contains("infobox")) {
                isBegan = true;
            }

            if (!isBegan || !element.hasText()) {
                continue;
            }

            if (isSummary(element)) {
                summary.append(element.text());
            } else if (isNextSection(element)) {
                break;
            }
        }

        return summary.toString();
    }

    private boolean isSummary(Element element) {

        return SUMMARY_ELEMENTS.contains(element.tagName().toUpperCase(Locale.JAPANESE));
    }

    private boolean isNextSection(Element element) {

        return NEXT_SECTION_ELEMENTS.contains(element.tagName().toUpperCase(Locale.JAPANESE));
    }
}
