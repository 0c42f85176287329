/*
 * Gson target for a Wikipedia parse response: a successful reply fills parse with the title and
 * HTML, and an error reply fills error with a code and info.
 */
package jp.co.norvolin.flightnavi.webservice.wiki;

import com.google.gson.annotations.SerializedName;

/**
 * Wikipedia parse API の応答（Gson でマッピング）。成功時は parse、失敗時は error を持つ。
 */
public class WikiPage {
    private Parse parse;
    private Error error;

    public Parse getParse() {
        return parse;
    }

    public Error getError() {
        return error;
    }

    public static class Parse {
        private String title;
        private Text text;

        public String getTitle() {
            return title;
        }

        public String getText() {
            // Gives null when the response has no text object.
            return text == null ? null : text.html;
        }
    }

    public static class Text {
        /**
         * The parse API puts the HTML under the key "*", which cannot be a Java field name, so
         * this annotation maps it.
         */
        @SerializedName("*")
        private String html;
    }

    public static class Error {
        private String code;
        private String info;

        public String getCode() {
            return code;
        }

        public String getInfo() {
            return info;
        }
    }
}
