/*
 * Fetches a URL with a plain GET and returns its body as a UTF-8 string, after checking for a
 * connected active network. Offline, or with no connectivity service, it returns NO_CONNECTION
 * without trying; an IOException gives null; the connection is disconnected in the finally block
 * on every path.
 */
package talvotor.android.thehappybirthdaysong.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests for the image feed.
 */
public class ImageClient {

    public static final String NO_CONNECTION = "No Connection";

    /**
     * Returns the body of a GET of the url, "No Connection" when the device is offline, or null
     * when the request fails.
     */
    public static String getHttpResponse(String url, Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return NO_CONNECTION;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A status of 400 or above reads the error stream, so the error body comes back as
            // text rather than null.
            InputStream input = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // A null stream ends the loop at once, giving an empty string.
            for (int read; input != null && (read = input.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
