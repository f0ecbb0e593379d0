/*
 * Fetches an image over HttpURLConnection and decodes it, turning any failure into a logged null.
 */
package core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

    /**
     * 同步下载并解码图片，须在子线程调用；失败返回 null。
     */
    public static Bitmap getBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both 15 s limits make a stalled server end in null rather than blocking the caller's
            // thread.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            CoreLog.d("BitmapUtil", "getBitmap failed: " + e);
            return null;
        } finally {
            // conn stays null when the URL cannot be built, so only an opened connection is
            // disconnected.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
