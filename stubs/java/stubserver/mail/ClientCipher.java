/*
 * Stand-in for the mail server ("PMS") and push server ("PNS") that the mail client talks to;
 * not the real servers, see MailServerStub. This class undoes the client's password and
 * TCP-frame encryption (KAesUtil in the client), a need of the protocol itself.
 */
package stubserver.mail;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES as the client uses it. The client's classes each pass their own 16-character key literal,
 * and the mode is the client's choice, so a value is undone by trying the known keys and the
 * usual AES forms; the form that opened a TCP login frame is then used for the replies on that
 * connection.
 */
final class ClientCipher {

    /** The key literals the client's classes pass to KAesUtil. */
    static final String[] CLIENT_KEYS = {
        "YOUR_AES_KEY_16B", "AES_KEY_16_BYTES", "CHANGE_ME_16CHAR", "KEY_PLACEHOLDER_",
        "PLACEHOLDER16KEY", "AES_KEY_16_CHARS", "REPLACE_WITH_KEY", "YOUR-16-BYTE-KEY",
        "AES_KEY_PLACEHOLDER", "YOUR_AES_KEY"
    };

    /** One way of turning a key literal and data into AES: key bytes, transformation, IV. */
    static final class Form {
        final byte[] key;
        final String transformation;
        final byte[] iv;

        Form(byte[] key, String transformation, byte[] iv) {
            this.key = key;
            this.transformation = transformation;
            this.iv = iv;
        }

        byte[] decrypt(byte[] data) throws Exception {
            return run(Cipher.DECRYPT_MODE, data);
        }

        byte[] encrypt(byte[] data) throws Exception {
            return run(Cipher.ENCRYPT_MODE, data);
        }

        private byte[] run(int mode, byte[] data) throws Exception {
            Cipher c = Cipher.getInstance(transformation);
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            if (iv == null) {
                c.init(mode, spec);
            } else {
                c.init(mode, spec, new IvParameterSpec(iv));
            }
            return c.doFinal(data);
        }
    }

    private final List<Form> forms = new ArrayList<Form>();

    ClientCipher(List<String> extraKeys) {
        Set<String> keys = new LinkedHashSet<String>(Arrays.asList(CLIENT_KEYS));
        if (extraKeys != null) {
            keys.addAll(extraKeys);
        }
        for (String k : keys) {
            for (byte[] kb : keyBytes(k)) {
                forms.add(new Form(kb, "AES/ECB/PKCS5Padding", null));
                forms.add(new Form(kb, "AES/CBC/PKCS5Padding", Arrays.copyOf(kb, 16)));
                forms.add(new Form(kb, "AES/CBC/PKCS5Padding", new byte[16]));
            }
        }
    }

    /** The form used toward a client that has not shown its own: plain ECB under the TCP key. */
    Form defaultForm() {
        return forms.get(0);
    }

    private static List<byte[]> keyBytes(String key) {
        List<byte[]> out = new ArrayList<byte[]>();
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        if (raw.length == 16 || raw.length == 24 || raw.length == 32) {
            out.add(raw);
        } else {
            out.add(Arrays.copyOf(raw, 16));
        }
        try {
            out.add(MessageDigest.getInstance("MD5").digest(raw));
            out.add(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(raw), 16));
        } catch (Exception e) {
            // both digests are part of every JDK
        }
        return out;
    }

    /**
     * The form under which the client's encrypted text (Base64 or hex of the cipher bytes) opens
     * to the expected plain text, or null when none does.
     */
    Form match(String text, String expected) {
        if (text == null || expected == null) {
            return null;
        }
        for (Form f : forms) {
            if (expected.equals(decrypt(f, text))) {
                return f;
            }
        }
        return null;
    }

    /** The plain text of the client's encrypted text under one form, or null. */
    String decrypt(Form f, String text) {
        if (f == null || text == null || text.trim().length() == 0) {
            return null;
        }
        for (byte[] data : decodings(text.trim())) {
            try {
                return new String(f.decrypt(data), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // not this coding
            }
        }
        return null;
    }

    /** The first form that opens a TCP frame into text holding the expected marker. */
    Form findForm(byte[] data, String marker) {
        for (Form f : forms) {
            try {
                String plain = new String(f.decrypt(data), StandardCharsets.UTF_8);
                if (plain.contains(marker)) {
                    return f;
                }
            } catch (Exception e) {
                // not this form
            }
        }
        return null;
    }

    private static List<byte[]> decodings(String text) {
        List<byte[]> out = new ArrayList<byte[]>();
        if (text.matches("[0-9a-fA-F]+") && text.length() % 32 == 0) {
            byte[] b = new byte[text.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            out.add(b);
        }
        try {
            byte[] b = Base64.getMimeDecoder().decode(text);
            if (b.length > 0 && b.length % 16 == 0) {
                out.add(b);
            }
        } catch (IllegalArgumentException e) {
            // not Base64
        }
        try {
            byte[] b = Base64.getUrlDecoder().decode(text.replace("\n", "").replace("\r", ""));
            if (b.length > 0 && b.length % 16 == 0) {
                out.add(b);
            }
        } catch (IllegalArgumentException e) {
            // not URL-safe Base64
        }
        return out;
    }
}
