// Stand-in for the sound-wave provisioning library's encoder. Data string: hex digits of the bytes
// len(ssid) ssid len(pwd) pwd checksum (sum of the preceding bytes, mod 256).
package voice.encoder;

import java.nio.charset.StandardCharsets;

import voice.StringEncoder;

public class DataEncoder {
    private static StringEncoder sEncoder;

    public static void setStringEncoder(StringEncoder encoder) {
        sEncoder = encoder;
    }

    public static String encodeSSIDWiFi(String ssid, String pwd) {
        StringBuilder sb = new StringBuilder();
        int sum = 0;
        for (String s : new String[] {ssid, pwd}) {
            byte[] b = sEncoder != null ? sEncoder.string2Bytes(s) : s.getBytes(StandardCharsets.UTF_8);
            int n = Math.min(b.length, 255);
            sum += hex(sb, n);
            for (int i = 0; i < n; i++) sum += hex(sb, b[i] & 0xff);
        }
        hex(sb, sum & 0xff);
        return sb.toString();
    }

    private static int hex(StringBuilder sb, int v) {
        sb.append(Character.forDigit(v >> 4, 16)).append(Character.forDigit(v & 15, 16));
        return v;
    }
}
