/*
 * Runs file uploads and downloads requested by intents, queueing each one on a single background
 * HandlerThread. onStartCommand maps the action to a type code in arg2, copies the extras into a
 * Message and sends it to TransferHandler, which reads the extras and starts the matching
 * FileTransfer call. FileTransfer enqueues the HTTP call and returns, so handleMessage, and its
 * stopSelf, finish before the transfer itself ends. Progress and results reach the listeners taken
 * from SdkManager in onCreate.
 */
package im.ananse.sdk.storage;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import im.ananse.sdk.SdkManager;

public class FileStorageService extends Service {

    private Looper looper;
    private TransferHandler handler;

    /**
     * Built once in onCreate; the listeners it holds are read from SdkManager at that moment and
     * kept for the service's lifetime.
     */
    FileTransfer transfer;
    SdkManager sdkManager;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // One background-priority thread means requests are handled one at a time, in arrival
        // order.
        HandlerThread thread = new HandlerThread("File", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        
        sdkManager = SdkManager.getInstance(getApplicationContext());
        
        transfer = new FileTransfer(getApplicationContext());
        transfer.setDownloadListener(sdkManager.getDownloadListener());
        transfer.setUploadListener(sdkManager.getUploadListener());

        looper = thread.getLooper();
        handler = new TransferHandler(looper);
    }

    @Override
    public void onDestroy() {
        // quit() discards messages still waiting, so requests not yet handled are dropped when the
        // service is destroyed.
        looper.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart after the process was killed; there is no
        // request to redo, so the service stops and asks not to be restarted.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        } else {
            String action = intent.getAction();
            Message message = handler.obtainMessage();
            message.setData(intent.getExtras());
            // arg1 carries the start id, so the stop after the latest request stops the service.
            message.arg1 = startId;
            // arg2 selects the transfer type handled in TransferHandler
            switch (action) {
                // An action matching none of these cases sends nothing, and the obtained message
                // goes unused.
                case "UPLOAD_IMAGE":
                    message.arg2 = 2;
                    handler.sendMessage(message);
                    break;
                case "UPLOAD_FILE":
                    message.arg2 = 3;
                    handler.sendMessage(message);
                    break;
                case "DOWNLOAD_FILE":
                    message.arg2 = 1;
                    handler.sendMessage(message);
                    break;
            }
        }

        return START_STICKY;
    }

    private final class TransferHandler extends Handler {
        public TransferHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            try {

                String messageId;
                String messagePartId;
                String senderId;
                String filePath;
                String name;
                String fileUrl;

                // 1 is a download, 2 an image upload, 3 a file upload. Each branch needs its URL
                // or path extra; without it the request is skipped and no listener is called.
                if (msg.arg2 == 1) {

                    Bundle data = msg.getData();

                    messageId = data.getString("MESSAGE_ID");
                    messagePartId = data.getString("MESSAGE_PART_ID");
                    String fileName = data.getString("FILE_NAME");
                    fileUrl = data.getString("FILE_URL");
                    // POST_ACTION defaults to 0 and is only passed through to onDownloadComplete.
                    int postAction = data.getInt("POST_ACTION", 0);
                    name = data.getString("NAME");

                    if (fileUrl != null) {
                        transfer.downloadFile(messageId, messagePartId, fileName, name, fileUrl, postAction);
                    }

                } else if(msg.arg2 == 2){

                    Bundle data = msg.getData();

                    messageId = data.getString("MESSAGE_ID");
                    messagePartId = data.getString("MESSAGE_PART_ID");
                    senderId = data.getString("SENDER_ID");
                    filePath = data.getString("FILE_PATH");
                    fileUrl  = data.getString("FILE_URL");
                    name = data.getString("NAME");

                    if (filePath != null) {
                        transfer.uploadImage(messageId, messagePartId, senderId, filePath, name, fileUrl);
                    }

                } else if(msg.arg2 == 3){

                    Bundle data = msg.getData();

                    messageId = data.getString("MESSAGE_ID");
                    messagePartId = data.getString("MESSAGE_PART_ID");
                    senderId = data.getString("SENDER_ID");
                    filePath = data.getString("FILE_PATH");
                    fileUrl  = data.getString("FILE_URL");
                    name = data.getString("NAME");

                    if (filePath != null) {
                        transfer.uploadFile(messageId, messagePartId, senderId, filePath, name, fileUrl);
                    }
                }


            } catch (Exception e) {
                // Interrupt the handler thread on failure.
                Thread.currentThread().interrupt();
            }

            // Runs for every message, even after an exception, so the service stops once the
            // newest start id has been handled.
            stopSelf(msg.arg1);
        }
    }
}
