// Member sign-in stand-in of StubServer (see its ROUTES): the two protocols the app's JmbAuthDom and
// JmbAuthInt speak, answered from the test members in <data>/members.txt.

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;

final class MemberSignIn {

    private MemberSignIn() {
    }

    /** Keys of a member's international data, in the order of members.txt's columns 3 to 8. */
    static final String[] INT_KEYS = {"value", "value2", "BV_IDS", "mem_ind", "PRM_BIRTHDAY", "JMBSTATUS"};

    /**
     * Domestic (JmbAuthDom): POST jmb, pin. XML with resultCode I00C0000 and a fresh authKey for a
     * listed member and password, else E01P0001 (password error); responseTime is this machine's
     * local time, yyyyMMddHHmmss.
     */
    static void domestic(HttpExchange ex, String host, String path) throws IOException {
        Map<String, String> form = form(ex);
        boolean ok = member(form.get("jmb"), form.get("pin")) != null;
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<JmbAuth>\n"
                + "<resultCode>" + (ok ? "I00C0000" : "E01P0001") + "</resultCode>\n"
                + "<authKey>" + (ok ? UUID.randomUUID().toString().replace("-", "") : "") + "</authKey>\n"
                + "<responseTime>" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + "</responseTime>\n</JmbAuth>\n";
        StubServer.send(ex, 200, "application/xml; charset=UTF-8", null, xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * International (JmbAuthInt): POST member_no, access_cd (memberBackUrl, memberPattern). For a
     * member with international data, a form page (name="form") posting its data to memberBackUrl;
     * otherwise the login error page, which has none of it.
     */
    static void international(HttpExchange ex, String host, String path) throws IOException {
        Map<String, String> form = form(ex);
        String[] m = member(form.get("member_no"), form.get("access_cd"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html lang=\"ja\">\n<head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>JMB</title></head>\n");
        if (m != null && m.length == 2 + INT_KEYS.length) {
            html.append("<body onload=\"document.form.submit()\">\n<form name=\"form\" method=\"post\" action=\"")
                    .append(form.getOrDefault("memberBackUrl", "")).append("\">\n");
            for (int i = 0; i < INT_KEYS.length; i++) {
                html.append("<input type=\"hidden\" name=\"").append(INT_KEYS[i]).append("\" value=\"")
                        .append(m[2 + i]).append("\">\n");
            }
            html.append("</form>\n</body>\n</html>\n");
        } else {
            html.append("<body>\n<p>お得意様番号またはパスワードに誤りがあります。</p>\n"
                    + "<form method=post action=/JmbSp/JR/Dispatcher_ja.do>\n<input type=text name=member_no>\n"
                    + "<input type=password name=access_cd>\n<input type=submit value=ログイン>\n</form>\n</body>\n</html>\n");
        }
        StubServer.send(ex, 200, "text/html; charset=UTF-8", null, html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The members.txt line of the member number and password (split on blanks), or null. */
    static String[] member(String memberNo, String password) throws IOException {
        for (String line : Files.readAllLines(StubServer.data.resolve("members.txt"), StandardCharsets.UTF_8)) {
            String[] m = line.replaceFirst("#.*", "").trim().split("\\s+");
            if (m.length >= 2 && m[0].equals(memberNo) && m[1].equals(password)) {
                return m;
            }
        }
        return null;
    }

    /** The request's application/x-www-form-urlencoded body (UTF-8). */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        return StubServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }
}
