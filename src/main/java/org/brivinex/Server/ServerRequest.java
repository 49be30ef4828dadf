/*
 * Sends one multipart POST per call and buffers the whole reply before parsing it as a single JSON
 * object. Any I/O or JSON failure is logged with the URL and turned into null. The connection is
 * disconnected in the finally block on every path.
 */
package org.brivinex.Server;

import android.util.Log;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a multipart form and reads the server's JSON reply.
 */
public class ServerRequest {

    /**
     * Returns the reply as a JSONObject, or null when the request fails or the reply is not JSON.
     */
    public static JSONObject performWebAction(String url, MultipartEntity entity) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The header value comes from the entity, so it carries the multipart boundary that
            // writeTo uses for the body.
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = connection.getOutputStream();
            entity.writeTo(out);
            out.close();

            // For HTTP error statuses (400 and above) getInputStream throws IOException, so those
            // replies also end in null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at end of stream, which ends the loop; a 4096-byte buffer never
            // yields 0 here.
            while ((length = in.read(buffer)) > 0) {
                body.write(buffer, 0, length);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the reply declares; an empty body or a
            // top-level JSON array throws JSONException and gives null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e("ServerRequest", url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
