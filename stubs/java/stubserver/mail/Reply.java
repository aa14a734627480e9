/*
 * Stand-in for the mail server ("PMS") and push server ("PNS") that the mail client talks to;
 * not the real servers, see MailServerStub. One HTTP answer of the stand-in.
 */
package stubserver.mail;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Status, headers and body of one answer. */
final class Reply {
    int status = 200;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    byte[] body = new byte[0];

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    Reply body(byte[] data, String contentType) {
        body = data;
        headers.put("Content-Type", contentType);
        return this;
    }

    Reply text(String s, String contentType) {
        return body(s.getBytes(StandardCharsets.UTF_8), contentType);
    }

    /** An <evvevik> XML answer with pms-exception 0 (ok) or 1 (error). */
    static Reply pms(boolean ok, String innerXml) {
        return new Reply().header("pms-exception", ok ? "0" : "1").text(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><evvevik version=\"V1.1\">" + innerXml
                        + "</evvevik>", "text/xml; charset=UTF-8");
    }

    /** An answer holding only a result code; 0000 is success, 000000 is "log in again". */
    static Reply code(String resultcode) {
        boolean ok = resultcode.endsWith("0000") && !resultcode.endsWith("000000");
        return pms(ok, "<resultcode>" + resultcode + "</resultcode>");
    }
}
