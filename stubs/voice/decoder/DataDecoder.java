// Stand-in for the sound-wave provisioning library's decoder: a data string (see DataEncoder) back to ssid and password.
package voice.decoder;

import java.nio.charset.StandardCharsets;

import voice.StringEncoder;

public class DataDecoder {
    private static StringEncoder sDecoder;

    public static void setStringDecoder(StringEncoder decoder) {
        sDecoder = decoder;
    }

    // {ssid, pwd}, or null when the data is malformed or its checksum does not match
    public static String[] decodeSSIDWiFi(String data) {
        if (data == null || data.length() % 2 != 0) return null;
        byte[] b = new byte[data.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(data.charAt(2 * i), 16), lo = Character.digit(data.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) return null;
            b[i] = (byte) (hi * 16 + lo);
        }
        String[] out = new String[2];
        int p = 0, sum = 0;
        for (int k = 0; k < 2; k++) {
            if (p >= b.length) return null;
            int n = b[p] & 0xff;
            if (p + 1 + n >= b.length) return null;
            out[k] = sDecoder != null ? sDecoder.bytes2String(b, p + 1, n) : new String(b, p + 1, n, StandardCharsets.UTF_8);
            for (int i = p; i <= p + n; i++) sum += b[i] & 0xff;
            p += n + 1;
        }
        return p == b.length - 1 && (sum & 0xff) == (b[p] & 0xff) ? out : null;
    }
}
