package im.ananse.sdk.storage;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * An encrypted file goes to a presigned URL with PUT and comes back with GET.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    @Test
    public void fileIsPutToAndFetchedFromPresignedUrl() throws Exception {
        final Map<String, byte[]> stored = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String key = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            if ("PUT".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    stored.put(key, in.readAllBytes());
                }
            } else {
                body = stored.get(key);
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            final BlockingQueue<String> events = new LinkedBlockingQueue<>();
            Application app = RuntimeEnvironment.getApplication();
            FileTransfer transfer = new FileTransfer(app);
            transfer.setUploadListener(new UploadListener() {
                public void onUploadFailed(String messageId, String partId) { events.add("upload failed"); }
                public void onUploadProgress(String messageId, String partId, int percent) {}
                public void onUploadComplete(String messageId, String partId, String objectName) {
                    events.add("uploaded " + partId + " " + objectName);
                }
            });
            transfer.setDownloadListener(new DownloadListener() {
                public void onDownloadFailed(String messageId, String partId) { events.add("download failed"); }
                public void onDownloadProgress(String messageId, String partId, int percent) {}
                public void onDownloadComplete(String messageId, String partId, String path, int postAction) {
                    events.add("downloaded " + path + " " + postAction);
                }
            });
            File file = new File(app.getFilesDir(), "sealed.bin");
            Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bucket/object-1";

            transfer.uploadImage("m1", "p1", "alice", file.getPath(), "object-1", url);
            assertEquals("uploaded p1 object-1", events.poll(10, TimeUnit.SECONDS));

            transfer.downloadFile("m1", "p1", "sealed.bin", "object-1", url, 2);
            String[] downloaded = events.poll(10, TimeUnit.SECONDS).split(" ");
            assertEquals("downloaded", downloaded[0]);
            assertEquals("2", downloaded[2]);
            assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(downloaded[1]).toPath()));
        } finally {
            server.stop(0);
        }
    }
}
