/*
 * Picasso Downloader that opens a plain HttpURLConnection for each URL, fails on error statuses,
 * and hands the response body stream to Picasso along with its length.
 */
package im.ananse.sdk.ui.util.image.download;

import android.net.Uri;

import com.squareup.picasso.Downloader;

import im.ananse.sdk.ui.api.ChatClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picasso downloader for avatar and image URLs: a plain HTTP GET whose body Picasso decodes.
 */
public class AvatarDownloader implements Downloader {
    private final ChatClient client;

    public AvatarDownloader(ChatClient client) {
        this.client = client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        int code = connection.getResponseCode();
        // HttpURLConnection follows same-protocol redirects by itself, so what reaches this test
        // is mostly a 4xx or 5xx. A 404, for example, becomes a ResponseException carrying "404",
        // the server's reason phrase and the code. The connection is dropped first because no body
        // will be read.
        if (code >= 300) {
            connection.disconnect();
            throw new ResponseException(code + " " + connection.getResponseMessage(), networkPolicy, code);
        }
        // false marks the body as not loaded from a cache. getContentLength gives -1 when the
        // server sends no length.
        return new Response(connection.getInputStream(), false, connection.getContentLength());
    }

    /**
     * Nothing to release, as no connection outlives a load call.
     */
    @Override
    public void shutdown() {
    }
}
