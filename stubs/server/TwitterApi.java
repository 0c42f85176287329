// Twitter stand-in of StubServer (see its ROUTES): the OAuth 1.0a steps (request token, authorize
// page, access token) and the two REST calls the app makes through twitter4j, help/configuration.json
// and statuses/update_with_media.json. Tokens are issued per request and kept for the server's run;
// the OAuth signature is not checked, the tokens are.

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TwitterApi {

    private TwitterApi() {
    }

    /** The one user every login signs in as. */
    static final long USER_ID = 1000001;
    static final String SCREEN_NAME = "flightnavi_test";
    static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

    /** Request token to {secret, callback, verifier (null until the authorize page was shown)}. */
    static final Map<String, String[]> requestTokens = new HashMap<>();
    /** Access tokens issued. */
    static final Set<String> accessTokens = new HashSet<>();
    /** Posted statuses (JSON), oldest first, and their texts. */
    static final List<String> statuses = new ArrayList<>();
    static final List<String> texts = new ArrayList<>();

    /** POST oauth/request_token (oauth_callback): a new request token. */
    static synchronized void requestToken(HttpExchange ex, String host, String path) throws IOException {
        Map<String, String> oauth = oauth(ex);
        if (oauth.get("oauth_consumer_key") == null) {
            error(ex, 401, 32, "Could not authenticate you.");
            return;
        }
        String token = random(), secret = random();
        requestTokens.put(token, new String[] {secret, oauth.getOrDefault("oauth_callback", "oob"), null});
        text(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    /**
     * GET oauth/authorize?oauth_token=: the page the user approves on. For a known request token it
     * issues the verifier and links to the callback with oauth_token and oauth_verifier (or shows the
     * verifier as a PIN for "oob"); otherwise the page that says the token is no longer valid.
     */
    static synchronized void authorize(HttpExchange ex, String host, String path) throws IOException {
        String token = StubServer.form(ex.getRequestURI().getRawQuery()).get("oauth_token");
        String[] t = token == null ? null : requestTokens.get(token);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Authorize</title></head>\n<body>\n");
        if (t == null) {
            html.append("<p>This page is no longer valid. The request token is invalid or has expired.</p>\n");
        } else {
            t[2] = random();
            if ("oob".equals(t[1])) {
                html.append("<p>PIN: <code id=\"oauth_pin\">").append(t[2]).append("</code></p>\n");
            } else {
                String back = t[1] + (t[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + t[2];
                html.append("<p><a id=\"allow\" href=\"").append(back).append("\">Authorize app</a></p>\n");
            }
        }
        StubServer.send(ex, t == null ? 403 : 200, "text/html; charset=UTF-8", null,
                html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * POST oauth/access_token (oauth_token, oauth_verifier): the
     * access token, once per request token; an unknown token or a verifier other than the one the
     * authorize page gave gets the 401 text Twitter answers.
     */
    static synchronized void accessToken(HttpExchange ex, String host, String path) throws IOException {
        Map<String, String> oauth = oauth(ex);
        String[] t = requestTokens.get(oauth.getOrDefault("oauth_token", ""));
        if (t == null) {
            text(ex, 401, "Invalid request token.");
        } else if (t[2] == null || !t[2].equals(oauth.get("oauth_verifier"))) {
            text(ex, 401, "Error processing your OAuth request: Invalid oauth_verifier parameter");
        } else {
            requestTokens.remove(oauth.get("oauth_token"));
            String token = USER_ID + "-" + random(), secret = random();
            accessTokens.add(token);
            text(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
        }
    }

    /** GET 1.1/help/configuration.json: the data file of that path, for a known access token. */
    static void configuration(HttpExchange ex, String host, String path) throws IOException {
        if (signedIn(ex)) {
            StubServer.file(ex, host, path);
        }
    }

    /**
     * POST 1.1/statuses/update_with_media.json (multipart: status, media[]): keeps the status and
     * writes the image to <data>/api.twitter.com/media/<id>.png (served from there), answers the
     * status; the same text twice is refused as a duplicate (187). A GET answers every kept status,
     * newest first, as a timeline does.
     */
    static void updateWithMedia(HttpExchange ex, String host, String path) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            synchronized (statuses) {
                List<String> list = new ArrayList<>(statuses);
                Collections.reverse(list);
                StubServer.send(ex, 200, "application/json;charset=utf-8", null, ("[" + String.join(",", list) + "]").getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (!signedIn(ex)) {
            return;
        }
        Map<String, byte[]> parts = multipart(ex);
        if (parts.get("status") == null || parts.get("media[]") == null) {
            error(ex, 400, 44, "media parameter is missing.");
            return;
        }
        String text = new String(parts.get("status"), StandardCharsets.UTF_8);
        String status;
        synchronized (statuses) {
            if (texts.contains(text)) {
                error(ex, 403, 187, "Status is a duplicate.");
                return;
            }
            long id = 500000000000L + statuses.size() + 1;
            Path media = StubServer.data.resolve(host).resolve("media").resolve(id + ".png");
            Files.createDirectories(media.getParent());
            Files.write(media, parts.get("media[]"));
            // as on Twitter, the text ends with the image's short URL, which the media entity describes
            String url = "https://t.co/" + Long.toString(id, 36);
            int start = text.codePointCount(0, text.length()) + 1;
            String image = host + "/media/" + id + ".png";
            status = "{\"created_at\":\"" + ZonedDateTime.now(ZoneOffset.UTC).format(CREATED_AT) + "\",\"id\":" + id
                    + ",\"id_str\":\"" + id + "\",\"text\":" + StubServer.json(text + " " + url)
                    + ",\"entities\":{\"media\":[{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"type\":\"photo\",\"indices\":["
                    + start + "," + (start + url.length()) + "],\"url\":\"" + url + "\",\"display_url\":\"pic.twitter.com/"
                    + Long.toString(id, 36) + "\",\"expanded_url\":\"https://twitter.com/" + SCREEN_NAME + "/status/" + id
                    + "/photo/1\",\"media_url\":\"http://" + image + "\",\"media_url_https\":\"https://" + image + "\",\"sizes\":{}}]}"
                    + ",\"user\":{\"id\":" + USER_ID + ",\"id_str\":\"" + USER_ID + "\",\"screen_name\":\"" + SCREEN_NAME + "\"}}";
            statuses.add(status);
            texts.add(text);
        }
        StubServer.send(ex, 200, "application/json;charset=utf-8", null, status.getBytes(StandardCharsets.UTF_8));
    }

    /** True for a known access token; otherwise answers the API's error 89 and returns false. */
    static boolean signedIn(HttpExchange ex) throws IOException {
        boolean known;
        synchronized (TwitterApi.class) {
            known = accessTokens.contains(oauth(ex).getOrDefault("oauth_token", ""));
        }
        if (!known) {
            error(ex, 401, 89, "Invalid or expired token.");
        }
        return known;
    }

    /**
     * The OAuth parameters of the request: its "Authorization: OAuth k="v", ..." header, decoded,
     * and a urlencoded body's (where twitter4j sends oauth_callback and oauth_verifier).
     */
    static Map<String, String> oauth(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
            map.putAll(StubServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = OAUTH_PARAM.matcher(header == null || !header.startsWith("OAuth ") ? "" : header);
        while (m.find()) {
            map.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The parts of a multipart/form-data body by name, their bytes as sent. */
    static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        // CRLF first, so that the first delimiter looks like the others
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        ex.getRequestBody().transferTo(all);
        byte[] body = all.toByteArray();
        byte[] delim = ("\r\n--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        for (int end; start >= 0 && (end = indexOf(body, delim, start + delim.length)) >= 0; start = end) {
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start + delim.length);
            Matcher name = PART_NAME.matcher(new String(body, start, Math.max(head - start, 0), StandardCharsets.UTF_8));
            if (head >= 0 && head < end && name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, head + 4, end));
            }
        }
        return parts;
    }

    /** Index of needle in hay from the given index, or -1. */
    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void error(HttpExchange ex, int status, int code, String message) throws IOException {
        StubServer.send(ex, status, "application/json;charset=utf-8", null,
                ("{\"errors\":[{\"code\":" + code + ",\"message\":" + StubServer.json(message) + "}]}").getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, int status, String body) throws IOException {
        StubServer.send(ex, status, "text/plain;charset=utf-8", null, body.getBytes(StandardCharsets.UTF_8));
    }

    static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
