package object.p2pipcam.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Blocking HTTP calls to the cloud server; call them off the UI thread. The auth string goes in the
 * Authorization header. Failures return "" so callers can parse the reply without a null check.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    public static String submitPostData(String strUrl, String auth, String body, String encode) {
        return request(strUrl, auth, body, encode);
    }

    /** params, when given, is a query string appended to the URL. */
    public static String getData(String strUrl, String auth, String params, String encode) {
        if (params != null) {
            strUrl += (strUrl.contains("?") ? "&" : "?") + params;
        }
        return request(strUrl, auth, null, encode);
    }

    private static String request(String strUrl, String auth, String body, String encode) {
        HttpURLConnection conn = null;
        try {
            // non-ASCII query text (such as a push title) is percent-encoded
            conn = (HttpURLConnection) new URL(new URI(strUrl).toASCIIString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (auth != null) {
                conn.setRequestProperty("Authorization", auth);
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=" + encode);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(encode));
                out.close();
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while (in != null && (n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toString(encode);
        } catch (Exception e) {
            Log.e(TAG, strUrl + ": " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
