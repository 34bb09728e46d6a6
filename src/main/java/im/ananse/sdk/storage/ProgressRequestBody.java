/*
 * Streams a file as an OkHttp request body and reports the running byte total after each chunk is
 * flushed to the sink.
 */
package im.ananse.sdk.storage;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {

    private final File file;
    private final String contentType;
    private final ProgressListener listener;

    public ProgressRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long total = 0;
            long read;

            // Reads at most 10240 bytes straight into the sink's buffer, flushes them, then
            // reports the cumulative total; a 25000-byte file read in full chunks reports 10240,
            // 20480, then 25000.
            while ((read = source.read(sink.buffer(), 10240)) != -1) {
                total += read;
                sink.flush();
                listener.onProgress(total);
            }
        } finally {
            // The file source is closed whether the loop ends normally or throws.
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }
}
