/*
 * Presents one conversation's messages from the repository as a positional list for a chat view,
 * and reports changes to a single Request.Callback. getItem keeps two caches in step: itemCache
 * maps a position to its loaded Message, and positionById maps a message id back to that position.
 * A ContentObserver on the message content URI sends each change to a Handler, which turns it into
 * an insert, a single-row change or a full restart. sendMessage encrypts any file parts and queues
 * their uploads before storing the message. setConversationId must come before size or getItem,
 * and setCallback and registerObserver are needed before any notification is delivered.
 */
package im.ananse.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.google.firebase.crash.FirebaseCrash;

import im.ananse.realmpersistence.model.AnanseFileTransferHistory;
import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.common.FileUtility;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.storage.FileEncryptionIntentService;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.Item;
import im.ananse.sdk.ui.api.ObservableList;
import im.ananse.sdk.ui.cells.system.SystemMessages;
import im.ananse.sdk.ui.cells.file.FileCellPresenter;
import im.ananse.sdk.ui.cells.file.MessageParts;
import im.ananse.sdk.ui.cells.image.ImageCellPresenter;
import im.ananse.sdk.ui.cells.image.ImageMessageParts;
import im.ananse.sdk.ui.cells.video.VideoCellPresenter;
import im.ananse.sdk.ui.cells.video.VideoCellParts;
import im.ananse.sdk.ui.messages.FileTransfer;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.Request;
import im.ananse.sdk.ui.messages.TransferStatus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Not internally synchronized: the caches and the listener are read and written on whichever
 * thread calls in, and by the handler on the constructing thread's looper.
 */
public class MessageQuery implements ObservableList {
    Context context;
    Repository store;
    private UriChangeObserver observer;
    ChatClient host;
    private Request.Callback listener;
    String conversationId;
    /**
     * Both maps are replaced with empty ones by reset, deleteMessage and a resend, so the next
     * reads come fresh from the store.
     */
    SparseArray<Message> itemCache;
    HashMap<String, Integer> positionById;
    /**
     * Keeps registerObserver from registering the same observer twice; unregisterObserver clears
     * it.
     */
    Boolean loaded;

    public MessageQuery(ChatClient host, Context context) {
        this.host = host;
        this.store = Repository.getInstance(context);
        this.context = context;
        this.itemCache = new SparseArray<>();
        this.positionById = new HashMap<>();
        this.loaded = false;

        // The handler is bound to the looper of the thread that builds this query, so every change
        // notification is handled on that thread.
        this.observer = new UriChangeObserver(new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (listener != null) {
                    Bundle data = msg.getData();
                    Uri uri = data.getParcelable("URI");
                    Log.i("MessageQuery", "Message changed: " + uri.toString());

                    // With two segments the second names the action for the whole collection; with
                    // three, the third is also the id of the changed message.
                    List<String> paths = uri.getPathSegments();
                    if (paths.size() == 2) {
                        if ("insert".equals(paths.get(1))) {
                            int mCount = size();
                            // Reports a new last row only if nothing is cached at that index yet;
                            // for example, with 5 messages and nothing cached at 4, it calls
                            // onItemInserted(null, 4).
                            if (mCount > 0 && !positionById.containsValue(mCount - 1)) {
                                listener.onItemInserted(null, mCount - 1);
                            }
                        } else {
                            // Any other collection-wide action cannot be tied to one row, so the
                            // whole list restarts.
                            listener.onStart(null);
                        }
                    } else if (paths.size() == 3){
                        // Events for messages in other conversations, or for ids the store cannot
                        // resolve, are ignored.
                        String conversationId = store.getConversationIdByMessage(paths.get(2));
                        if (conversationId != null && conversationId.equals(MessageQuery.this.conversationId)) {
                            int mCount = size();
                            if ("insert".equals(paths.get(1))) {
                                // An insert is skipped when the id is already cached, because that
                                // row is already in the list.
                                if (mCount > 0 && positionById.get(paths.get(2)) == null) {
                                    listener.onItemInserted(null, mCount - 1);
                                }
                            } else if ("update".equals(paths.get(1))) {
                                // Only rows that getItem has loaded can be updated here. The
                                // cached copy is dropped so the next getItem reloads it. Only the
                                // last row gets a targeted change: with 10 messages, position 9
                                // gives onItemChanged(null, 9), while position 3 gives a full
                                // onStart. The id stays in positionById.
                                if (positionById.containsKey(paths.get(2))) {
                                    Integer position = positionById.get(paths.get(2));
                                    itemCache.remove(position);
                                    if (position < --mCount) {
                                        listener.onStart(null);
                                    } else {
                                        listener.onItemChanged(null, position);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public int size() {
        // Counted live from the store on every call and never cached, so it always matches the
        // current conversationId.
        return store.getMessageCount(conversationId);
    }

    /**
     * Serves from the cache when it can, otherwise loads from the store and caches the result,
     * then checks whether an own pending message has timed out.
     */
    public Message getItem(int position) {
        Message item = itemCache.get(position, null);

        // A cached message whose id is recorded at another index means the rows have shifted. Both
        // slots and the id entry are dropped and the row is reloaded; for example, an item cached
        // at 3 whose id maps to 4 clears slots 3 and 4.
        if (item != null && positionById.containsKey(item.getId())) {
            int oldPosition = positionById.get(item.getId());
            if (oldPosition != position) {
                itemCache.remove(oldPosition);
                itemCache.remove(position);
                positionById.remove(item.getId());
                item = null;
            }
        }

        if (item == null) {
            item = store.getMessageByPosition(conversationId, position);
            if (item != null) {
                // A thumbnail with no local file and no progress yet has never been fetched, so
                // fetching it starts the first time its row is read.
                if (ImageCellPresenter.isImage(item)) {
                    MessagePart thumbnailPart = ImageMessageParts.getThumbnailPart(item);
                    if ((thumbnailPart.getLocalPath() == null || "".equals(thumbnailPart.getLocalPath())) && thumbnailPart.getProgress() <= 0) {
                        host.downloadMessagePart(item.getId(), thumbnailPart.getMessageId(), 0);
                    }
                } else if (VideoCellPresenter.isVideo(item)) {
                    MessagePart thumbnailPart = VideoCellParts.getThumbnailPart(item);
                    if ((thumbnailPart.getLocalPath() == null || "".equals(thumbnailPart.getLocalPath())) && thumbnailPart.getProgress() <= 0) {
                        host.downloadMessagePart(item.getId(), thumbnailPart.getMessageId(), 0);
                    }
                }

                // Writing both maps here keeps the id-to-position lookup used by the observer,
                // markRead and the shift check above in step with the cache.
                itemCache.put(position, item);
                positionById.put(item.getId(), position);

                // Refresh view if the same item is at the previous position.
                Message previousItem = itemCache.get(position - 1);

                // A shifted list shows up as the same id at two neighbouring positions, and a
                // restart lets the view read every row again.
                if (previousItem != null  && position > 0 && item.getId().equals(previousItem.getId()) && listener != null) {
                    listener.onStart(null);
                }
            }
        }
        if (item != null) {
            // Mark a message that stayed pending past the timeout as failed
            if (item.getRecipientStatus() != null) {
                Map<String, Message.MessageStatus> statuses = item.getRecipientStatus();
                // Only the sender's own entry in the recipient-status map is checked; other
                // recipients' statuses do not affect the timeout.
                Message.MessageStatus status = statuses.get(item.getSender().getId());
                Date now = new Date();
                // Elapsed time is measured from the last update against a resource timeout. For
                // example, with a 30000 ms timeout and an update 45000 ms ago, 45000 > 30000, so
                // the message is overdue.
                if (status == Message.MessageStatus.PENDING && now.getTime() - item.getUpdatedAt().getTime() > context.getResources().getInteger(Resources2.IntegerIds.timeout_millisecond)) {
                    // An image or video whose main file upload shows progress above zero stays
                    // pending, since its transfer is under way.
                    if ((!ImageCellPresenter.isImage(item) || ImageMessageParts.getFilePart(item).getProgress() <= 0) &&
                            (!VideoCellPresenter.isVideo(item) || VideoCellParts.getFilePart(item).getProgress() <= 0)) {
                        store.updateMessageStatus(item.getId(), item.getSender().getId(), item.getDeviceId(), Message.MessageStatus.SENT_FAILED.toString());
                        // The message is read back so the returned and cached copy carries
                        // SENT_FAILED and not the stale status.
                        item = store.getMessageByPosition(conversationId, position);
                        if (item != null) {
                            itemCache.put(position, item);
                            positionById.put(item.getId(), position);
                        }
                    }
                }
            }
        }
        return item;
    }

    @Override
    public Integer indexOf(Item item, int position) {
        return indexOf((Message) item, position);
    }

    /**
     * Searches only cached items, outward from startAt, so an uncached message is never found even
     * if the store holds it. With 10 messages and startAt 7, the spread is max(7, 2) = 7 and the
     * checks run 7, 6, 8, 5, 9, 4, then only lower indexes down to 0.
     */
    public Integer indexOf(Message item, int startAt) {
        int count = store.getMessageCount(conversationId);

        // An empty conversation returns -1 before the cache is touched.
        if (count == 0) {
            return -1;
        }

        // A negative start returns 0 without comparing anything.
        if (startAt < 0) {
            return 0;
        }

        // A start past the end is clamped to the last index so the search stays inside the list.
        if (startAt >= count) {
            startAt = count - 1;
        }

        if (item.equals(itemCache.get(startAt, null))) {
            return startAt;
        }

        int spread = Math.max(startAt, count - startAt - 1);

        int higher = startAt, lower = startAt;
        for (int i = 1; i <= spread; ++i) {
            if (--lower >= 0 && item.equals(itemCache.get(lower, null))) {
                return lower;
            }

            if (++higher < count && item.equals(itemCache.get(higher, null))) {
                return higher;
            }
        }
        return -1;
    }

    @Override
    public void sendMessage(final Message message, final Boolean isResend) {
        try {
            if (message.getConversation() == null) {
                return;
            }
            // An empty device id is used when the preference has not been set.
            message.setDeviceId(PreferenceManager.getDefaultSharedPreferences(context).getString("DEVICE_ID", ""));
            // The send time is moved by the stored server time difference so that it follows the
            // server's clock and not the device's.
            message.setSentAt(new Date(new Date().getTime() - AnanseEndpointSyncService.serverTimeDiff));
            SystemMessages.prepareSystemMessage(message);

            boolean isImage = ImageCellPresenter.isImage(message);
            boolean isVideo = VideoCellPresenter.isVideo(message);
            boolean isOctetStream = FileCellPresenter.isOctetStream(message);

            if (isImage || isVideo) {
                MessagePart filePart;
                MessagePart thumbnailPart;
                if (isImage) {
                    filePart = ImageMessageParts.getFilePart(message);
                    thumbnailPart = ImageMessageParts.getThumbnailPart(message);
                } else {
                    filePart = VideoCellParts.getFilePart(message);
                    thumbnailPart = VideoCellParts.getThumbnailPart(message);
                }
                final String filePath = filePart.getLocalPath();
                final String thumbnailFilePath = thumbnailPart.getLocalPath();

                final String messageId = message.getId();
                final String partId = filePart.getMessageId();
                final String thumbnailPartId = thumbnailPart.getMessageId();
                final String senderId = message.getSender().getId();

                // File and thumbnail are encrypted with the same random password
                final byte[] fileKey = new byte[16];
                // 16 random bytes are hex-encoded into the password. It is set on the parts before
                // the message is stored below, so the stored message carries it.
                SecureRandom random = new SecureRandom();
                random.nextBytes(fileKey);
                String password = FileUtility.toHex(fileKey);
                filePart.setFilePassword(password);
                thumbnailPart.setFilePassword(password);
                // Encryption runs in a service, and the result comes back through a ResultReceiver
                // on this thread's looper. On success, the encrypted path is recorded and the sync
                // service is asked for a presigned PUT URL, and the upload continues from there.
                // Only the main file adds a transfer-history entry.
                Intent intent = new Intent(context, FileEncryptionIntentService.class);
                intent.setAction("ENCRYPT_FILE");
                intent.putExtra("FILE_PATH", filePath);
                intent.putExtra("FILE_PASSWORD", password);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("RESULT_RECEIVER", new ResultReceiver(new Handler(Looper.myLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultData != null) {
                            String encryptedPath = resultData.getString("FILE_PATH");
                            // A failed encryption gives no path: the part's upload has failed.
                            if (encryptedPath == null) {
                                store.updateMessagePartFileStatus(messageId, partId, TransferStatus.UploadFailed.value());
                                return;
                            }
                            store.updateMessagePartFileEncryptedPath(messageId, partId, encryptedPath);
                            Intent intent = new Intent(context, AnanseEndpointSyncService.class);
                            intent.putExtra("ACTION", "GET_PUT_PRESIGNED_URL");
                            Bundle bundle = new Bundle();
                            bundle.putString("MESSAGE_ID", messageId);
                            bundle.putString("MESSAGE_PART_ID", partId);
                            bundle.putString("SENDER_ID", senderId);
                            bundle.putString("FILE_PATH", encryptedPath);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startService(intent);

                            FileTransfer fileTransfer = new AnanseFileTransferHistory();
                            fileTransfer.setMessage(message);
                            store.insertFileTransferHistory(fileTransfer);
                        }
                    }
                });
                // The file and thumbnail encryptions are started on their own, so their results
                // and uploads may arrive in either order.
                context.startService(intent);

                // The thumbnail callback takes the same steps as the main file's but adds no
                // transfer-history entry.
                intent = new Intent(context, FileEncryptionIntentService.class);
                intent.setAction("ENCRYPT_FILE");
                intent.putExtra("FILE_PATH", thumbnailFilePath);
                intent.putExtra("FILE_PASSWORD", password);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("RESULT_RECEIVER", new ResultReceiver(new Handler(Looper.myLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultData != null) {
                            String encryptedPath = resultData.getString("FILE_PATH");
                            // A failed encryption gives no path: the part's upload has failed.
                            if (encryptedPath == null) {
                                store.updateMessagePartFileStatus(messageId, thumbnailPartId, TransferStatus.UploadFailed.value());
                                return;
                            }
                            store.updateMessagePartFileEncryptedPath(messageId, thumbnailPartId, encryptedPath);
                            Intent intent = new Intent(context, AnanseEndpointSyncService.class);
                            intent.putExtra("ACTION", "GET_PUT_PRESIGNED_URL");
                            Bundle bundle = new Bundle();
                            bundle.putString("MESSAGE_ID", messageId);
                            bundle.putString("MESSAGE_PART_ID", thumbnailPartId);
                            bundle.putString("SENDER_ID", senderId);
                            bundle.putString("FILE_PATH", encryptedPath);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startService(intent);
                        }
                    }
                });
                context.startService(intent);
            } else if (isOctetStream) {
                // A generic file is taken as a single first part and follows the same
                // encrypt-then-upload steps, without a thumbnail.
                MessagePart filePart = MessageParts.getFirstPart(message);
                final String filePath = filePart.getLocalPath();

                final String messageId = message.getId();
                final String partId = filePart.getMessageId();
                final String senderId = message.getSender().getId();

                final byte[] fileKey = new byte[16];
                SecureRandom random = new SecureRandom();
                random.nextBytes(fileKey);
                String password = FileUtility.toHex(fileKey);
                filePart.setFilePassword(password);

                Intent intent = new Intent(context, FileEncryptionIntentService.class);
                intent.setAction("ENCRYPT_FILE");
                intent.putExtra("FILE_PATH", filePath);
                intent.putExtra("FILE_PASSWORD", password);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("RESULT_RECEIVER", new ResultReceiver(new Handler(Looper.myLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultData != null) {
                            String encryptedPath = resultData.getString("FILE_PATH");
                            // A failed encryption gives no path: the part's upload has failed.
                            if (encryptedPath == null) {
                                store.updateMessagePartFileStatus(messageId, partId, TransferStatus.UploadFailed.value());
                                return;
                            }
                            store.updateMessagePartFileEncryptedPath(messageId, partId, encryptedPath);
                            Intent intent = new Intent(context, AnanseEndpointSyncService.class);
                            intent.putExtra("ACTION", "GET_PUT_PRESIGNED_URL");
                            Bundle bundle = new Bundle();
                            bundle.putString("MESSAGE_ID", messageId);
                            bundle.putString("MESSAGE_PART_ID", partId);
                            bundle.putString("SENDER_ID", senderId);
                            bundle.putString("FILE_PATH", encryptedPath);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startService(intent);

                            FileTransfer fileTransfer = new AnanseFileTransferHistory();
                            fileTransfer.setMessage(message);
                            store.insertFileTransferHistory(fileTransfer);
                        }
                    }
                });
                context.startService(intent);
            } else {
                // A first part with the "asm/call" mime type marks a call, and that flag is passed
                // on with the participant list to the shared send helper.
                Boolean isCall = false;
                if (message.getMessageParts().size() > 0) {
                    MessagePart part = message.getMessageParts().get(0);
                    isCall = "asm/call".equals(part.getMimeType());
                }
                SdkHelpers.sendMessage(context, message, message.getSender().getId(), isCall, (ArrayList)message.getConversation().getParticipants(), isResend);
            }
        } catch (Exception mex) {
            Log.i("MessageQuery", "" + mex.getMessage());
            Log.e("MessageQuery", Log.getStackTraceString(mex));
            FirebaseCrash.report(mex);
        }

        // Checked again outside the try, so call messages end here whether or not sending threw:
        // they are not stored and the listener is not told.
        if (message.getMessageParts().size() > 0) {
            MessagePart part = message.getMessageParts().get(0);
            if ("asm/call".equals(part.getMimeType())) {
                return;
            }
        }

        if (isResend) {
            // The statuses stay as they are: the send service reads the sender's SENT_FAILED to
            // send to every receiver again, and then sets it to PENDING itself.
            message.setRead(true);
            // The stored message is overwritten as a whole, and the caches are cleared because row
            // contents may differ from their cached copies.
            store.replaceMessage(message);
            if (listener != null)
                listener.onStart(null);
            positionById = new HashMap<>();
            itemCache = new SparseArray<>();
        } else {
            // A fresh message starts as PENDING for its sender, which starts the timeout that
            // getItem checks.
            message.setRecipientStatus(message.getSender().getId(), Message.MessageStatus.PENDING);
            message.setRead(true);
            // The listener is told only when the store accepted the message, and the new row is
            // taken to be the last one of that message's conversation.
            if (store.addMessage(message) && listener != null) {
                String conversationId = message.getConversation().getId();
                int itemCount = store.getMessageCount(conversationId);
                listener.onItemInserted(null, itemCount - 1);
            }
        }
    }

    @Override
    public void deleteMessage(Message message, Integer position) {
        // Removing a row shifts every later position, so both caches are cleared and the whole
        // list restarts.
        store.deleteMessage(message.getId(), message.getConversation().getId());
        positionById = new HashMap<>();
        itemCache = new SparseArray<>();
        if (listener != null)
            listener.onStart(null);
    }

    @Override
    public void setCallback(Request.Callback callback) {
        this.listener = callback;
    }

    @Override
    public void setQuery(String query) {
    }

    @Override
    public Item get(int index) {
        return getItem(index);
    }

    @Override
    public void registerObserver() {
        // Descendant notification is on, so action and message-id URIs under the content URI all
        // reach the handler.
        if (!loaded) {
            String packageName = context.getPackageName();
            context.getContentResolver().registerContentObserver(AnanseMessage.getContentUri(packageName), true, observer);
            loaded = true;
        }
    }


    @Override
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void unregisterObserver() {
        // Always unregisters and clears the flag, so a later registerObserver registers again.
        ContentResolver cr = context.getContentResolver();
        cr.unregisterContentObserver(observer);
        loaded = false;
    }

    @Override
    public void markRead(String messageId) {
        // The read flag is saved to the store first, then set on the cached copy if that row is
        // loaded, and no callback is fired.
        store.updateMessageRead(messageId);
        Integer position = positionById.get(messageId);
        Message item = position != null ? itemCache.get(position) : null;
        if (item != null)
            item.setRead(true);
    }

    @Override
    public void notifyDataChanged() {
        // Restarts the whole view without touching the caches.
        if (listener != null) {
            listener.onStart(null);
        }
    }

    @Override
    public void reset() {
        // Clears only the caches; the conversation, listener and observer registration stay as
        // they are.
        positionById = new HashMap<>();
        itemCache = new SparseArray<>();
    }
}
