/*
 * Moves message attachments over HTTP with OkHttp: downloadFile GETs a URL into the app's private
 * files dir, and uploadFile and uploadImage PUT a local file to a URL. Each method builds the
 * request, enqueues it and returns at once. The outcome arrives later on OkHttp's threads through
 * a Callback, which forwards progress, completion and failure to the DownloadListener or
 * UploadListener set beforehand. Either listener may be null, and each listener call checks for
 * that. One OkHttpClient is shared by all calls.
 */
package im.ananse.sdk.storage;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.storage.FirebaseStorage;

import im.ananse.sdk.common.FileUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileTransfer {

    /**
     * A read or write may stall for up to ten minutes before the call fails; connection failures
     * are retried by OkHttp.
     */
    OkHttpClient httpClient;
    FirebaseStorage storage = FirebaseStorage.getInstance();

    DownloadListener downloadListener;
    UploadListener uploadListener;

    String storageDir;
    Context context;

    public FileTransfer(Context context) {
        // Every download is saved in this directory, fixed at construction.
        storageDir =  FileUtility.getPrivateFilesDir(context);
        this.context = context;

        httpClient = new OkHttpClient().newBuilder()
                .writeTimeout(10, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .build();
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Canonical paths resolve '..' and links first; the added separator keeps a sibling like
     * files2 from matching files.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * name picks the local file name, and fileName only supplies its extension: name 'abc' with
     * fileName 'photo.jpg' saves to <storageDir>/abc.jpg. Results go to downloadListener, keyed by
     * messageId and messagePartId.
     */
    public void downloadFile(String messageId, String messagePartId, String fileName, String name, String fileUrl, final int postAction) {

        try {
            String filePath = storageDir + "/" + name;

            String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
            if (ext != null && !"".equals(ext)) {
                filePath = filePath + "." + ext;
            }

            final File file = new File(filePath);
            // name comes from an intent extra, so paths leaving storageDir are rejected before
            // anything is created. Errors before the call is enqueued are logged, reported and
            // told to the listener as a failed download.
            if (!isInsideDirectory(new File(storageDir), file)) {
                throw new IOException("Invalid file name: " + name);
            }
            // The empty file exists before the request starts; the FileOutputStream opened in
            // onResponse later overwrites it from the start.
            if (!file.exists()) {
                file.createNewFile();
            }

            Request request = new Request.Builder()
                    .url(fileUrl)
                    .get()
                    .build();

            // A final copy is needed because filePath is reassigned above, and the anonymous
            // Callback can only capture effectively final locals.
            final String path = filePath;

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network errors, timeouts and cancellation all end here, on an OkHttp thread.
                    Log.e("FileStorage", e.getMessage(), e);

                    if (downloadListener != null) {
                        downloadListener.onDownloadFailed(messageId, messagePartId);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i("FileStorage", response.message());
                    if (response.isSuccessful()) {

                        // contentLength() is -1 when the server sends no length, which the
                        // progress formula below handles.
                        long fileSize = response.body().contentLength();
                        Log.d("FileStorage", "size: " + fileSize);

                        InputStream inputStream = null;
                        OutputStream outputStream = null;

                        inputStream = response.body().byteStream();

                        outputStream = new FileOutputStream(file);

                        // 32 KB per read; each chunk written triggers one progress callback, so
                        // listeners get many calls for a large file.
                        byte buffer[] = new byte[1024 * 32];

                        long byteRead = 0;
                        int progress = 0;

                        while (true) {
                            int read = inputStream.read(buffer);

                            if (read == -1) {
                                break;
                            }

                            outputStream.write(buffer, 0, read);

                            byteRead += read;
                            // The multiplication happens in long before the cast, so large sizes
                            // don't overflow. For example, 65536 of 262144 bytes gives 25. An
                            // unknown size (-1, as for a chunked body) reports 0.
                            progress = fileSize > 0 ? (int) (byteRead * 100 / fileSize) : 0;
                            Log.i("FileStorage", name + " - byte=" + byteRead + " - progress=" + progress);

                            if (downloadListener != null) {
                                downloadListener.onDownloadProgress(messageId, messagePartId, progress);
                            }
                        }

                        // The file is flushed and closed before onDownloadComplete, so the
                        // listener finds the whole file at path.
                        outputStream.flush();
                        outputStream.close();

                        Log.i("FileStorage", "Download file size: " + file.length());

                        if (downloadListener != null) {
                            downloadListener.onDownloadComplete(messageId, messagePartId, path, postAction);
                        }
                        
                    } else {
                        // A non-2xx status is reported as a failed download.
                        if (downloadListener != null) {
                            downloadListener.onDownloadFailed(messageId, messagePartId);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("FileStorage", ex.getMessage(), ex);
            FirebaseCrash.report(ex);
            if (downloadListener != null) {
                downloadListener.onDownloadFailed(messageId, messagePartId);
            }
        }
    }

    /**
     * Streams the file at filePath as the body of a PUT to fileUrl. On a 2xx response it calls
     * onUploadComplete with name, not the URL. Errors thrown before the call is enqueued are only
     * logged and sent to crash reporting; the listener hears nothing of them.
     */
    public void uploadFile(final String messageId, final String messagePartId, final String senderId, String filePath, final String name, String fileUrl) {
        try {
            Log.i("FileStorage", "uploadFile - path=" + filePath);

            final File file = new File(filePath);
            // Read once, before the upload; the progress formula divides by this value.
            final long fileLength = file.length();

            Log.i("FileStorage", "Upload file size: " + fileLength);

            ProgressRequestBody requestBody = new ProgressRequestBody(file, "image/jpg", new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(long bytesWritten) {
                    // Computed in long arithmetic before the cast: 20480 of 81920 bytes gives 25.
                    int progress = (int) (100 * bytesWritten / fileLength);
                    Log.i("FileStorage", name + " - byte=" + bytesWritten + " - progress=" + progress);
                    if (uploadListener != null) {
                        uploadListener.onUploadProgress(messageId, messagePartId, progress);
                    }
                }
            });

            // The PUT sends the raw file bytes, with the length from
            // ProgressRequestBody.contentLength().
            Request request = new Request.Builder()
                    .url(fileUrl)
                    .put(requestBody)
                    .build();

            // Both callbacks run on an OkHttp thread, not the caller's, so listeners can't assume
            // the main thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("FileStorage", e.getMessage(), e);

                    if (uploadListener != null) {
                        uploadListener.onUploadFailed(messageId, messagePartId);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Log.i("FileStorage", response.message());
                    // Only a 2xx status counts as success; any other status is reported like a
                    // network failure.
                    if (response.isSuccessful()) {

                        if (uploadListener != null) {
                            uploadListener.onUploadComplete(messageId, messagePartId, name);
                        }

                    } else {
                        if (uploadListener != null) {
                            uploadListener.onUploadFailed(messageId, messagePartId);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("FileStorage", ex.getMessage(), ex);
            FirebaseCrash.report(ex);
        }
    }

    /**
     * Same flow as uploadFile, including the image/jpg body type, without the opening path log.
     */
    public void uploadImage(final String messageId, final String messagePartId, final String senderId, String filePath, final String name, String fileUrl) {
        try {
            final File file = new File(filePath);
            final long fileLength = file.length();

            Log.i("FileStorage", "Upload file size: " + fileLength);

            ProgressRequestBody requestBody = new ProgressRequestBody(file, "image/jpg", new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(long bytesWritten) {
                    int progress = (int) (100 * bytesWritten / fileLength);
                    Log.i("FileStorage", name + " - byte=" + bytesWritten + " - progress=" + progress);
                    if (uploadListener != null) {
                        uploadListener.onUploadProgress(messageId, messagePartId, progress);
                    }
                }
            });

            Request request = new Request.Builder()
                    .url(fileUrl)
                    .put(requestBody)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("FileStorage", e.getMessage(), e);

                    if (uploadListener != null) {
                        uploadListener.onUploadFailed(messageId, messagePartId);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Log.i("FileStorage", response.message());
                    if (response.isSuccessful()) {

                        if (uploadListener != null) {
                            uploadListener.onUploadComplete(messageId, messagePartId, name);
                        }

                    } else {
                        if (uploadListener != null) {
                            uploadListener.onUploadFailed(messageId, messagePartId);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("FileStorage", ex.getMessage(), ex);
            FirebaseCrash.report(ex);
        }
    }
}
