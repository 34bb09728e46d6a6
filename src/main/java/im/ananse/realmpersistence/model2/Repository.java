/*
 * Singleton data layer over one Realm database holding participants, their devices and per-device
 * key material, conversations, messages with their parts and per-recipient statuses, call and
 * file-transfer history, and a queue of encrypted payloads. getInstance must run first, because
 * its constructor sets the default Realm configuration; each method that queries or writes then
 * opens the database with Realm.getDefaultInstance and closes it in a finally block. Reads copy
 * records into plain UI objects through toConversation, toMessage, toMessageParts, toParticipant
 * and toRecipientStatus, and writes turn UI objects into records, looking linked records up by id.
 * Writes that observers watch send a ContentResolver change notification after the commit, on a
 * URI naming the changed id. Message counts per conversation are cached in memory and dropped by
 * the writes that add, delete or replace a message; failures are logged and a null, empty, zero or
 * false default is returned.
 */
package im.ananse.realmpersistence.model2;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.crash.FirebaseCrash;

import im.ananse.realmpersistence.model.AnanseCallHistory;
import im.ananse.realmpersistence.model.AnanseConversation;
import im.ananse.realmpersistence.model.AnanseFileTransferHistory;
import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.realmpersistence.model.AnanseParticipant;
import im.ananse.realmpersistence.model.EncryptedMessage;
import im.ananse.realmpersistence.util.PathUtils;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.messages.CallType;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.DefaultMessage;
import im.ananse.sdk.ui.messages.FileTransfer;
import im.ananse.sdk.ui.messages.SendResult;
import im.ananse.sdk.ui.messages.HistoryType;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.Message.MessageStatus;
import im.ananse.sdk.ui.messages.MessageOptions;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Repository {

    /**
     * Application context, used for ContentResolver change notifications and for reading the
     * signed-in user's id from the default SharedPreferences.
     */
    private Context context;

    /**
     * The one shared instance, created on the first getInstance call and then returned to every
     * later caller.
     */
    private static Repository instance;

    /**
     * Message counts keyed by conversation id, filled lazily by getMessageCount. addMessage,
     * insertMessage, deleteMessage and replaceMessage remove their conversation's entry so the
     * next read recounts from Realm, and deleteAll replaces the whole map after its commit.
     */
    private HashMap<String, Integer> messageCountCache = new HashMap<>();

    /**
     * Lazily creates the instance. Only the context of the first call is used to set up Realm and
     * is kept; contexts passed on later calls are ignored.
     */
    public static Repository getInstance(Context context) {
        if (instance == null) {
            instance = new Repository(context);
        }
        return instance;
    }

    private Repository(Context context) {
        // Realm has to be initialised with a context before a configuration can be built or any
        // instance opened.
        Realm.init(context);
        // One named database file at schema version 1; when an existing file carries an older
        // schema version, opening it runs LoggingMigration first.
        RealmConfiguration config = new RealmConfiguration.Builder().name("ananse.realm")
                .schemaVersion(1L)
                .migration(new LoggingMigration())
                .build();

        // Making this the default configuration is what lets every method below open the same file
        // with Realm.getDefaultInstance() and no arguments.
        Realm.setDefaultConfiguration(config);
        // The application context lives as long as the process, so the long-lived singleton does
        // not keep a shorter-lived context such as an activity reachable.
        this.context = context.getApplicationContext();
    }

    /**
     * Counts archived one-to-one conversations that would appear in the archive list: a
     * conversation needs a stored last message and at least one participant to be counted. The
     * filters are the same as in getArchivedDirectConversationByPosition, so positions 0 to count
     * minus 1 are the valid indexes there. Realm's count is a long and is narrowed to int; any
     * failure leaves the result at 0.
     */
    public int getArchivedDirectConversationCount() {
        Realm realm = null;
        int result = 0;
        try {
            realm = Realm.getDefaultInstance();

            result = (int) realm.where(ConversationRecord.class)
                    .isNotNull("lastMessage")
                    .isNotEmpty("participants")
                    .equalTo("isArchived", true)
                    .equalTo("isGroup", false)
                    .count();

        } catch (Exception e) {
            // The failure is logged twice, once with the throwable and once as a full stack trace
            // string, then reported to FirebaseCrash; the method still returns its default result
            // instead of throwing.
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Group counterpart of getArchivedDirectConversationCount, with the same four filters as
     * getGroupArchivedConversationByPosition so the count matches the number of positions that
     * method can serve.
     */
    public int getArchivedGroupConversationCount() {
        Realm realm = null;
        int result = 0;
        try {
            realm = Realm.getDefaultInstance();

            result = (int) realm.where(ConversationRecord.class)
                    .isNotNull("lastMessage")
                    .isNotEmpty("participants")
                    .equalTo("isGroup", true)
                    .equalTo("isArchived", true)
                    .count();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns the call at a position in all calls ordered newest ring date first, the same set
     * getCallHistoryCount counts, so position 0 is the most recent call. A position the results
     * cannot serve throws inside the try, and the method then returns null after logging.
     */
    public AnanseCallHistory getCallHistoryByPosition(int position) {
        AnanseCallHistory result = null;

        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            CallHistoryRecord callHistoryRecord = realm.where(CallHistoryRecord.class)
                    .findAllSorted("ringDate", Sort.DESCENDING)
                    .get(position);

            if (callHistoryRecord != null) {
                result = new AnanseCallHistory();
                result.setId(callHistoryRecord.getId());
                result.setConversationId(callHistoryRecord.getConversationId());
                result.setGroup(callHistoryRecord.getIsGroup());
                // Stored ints are used directly as indexes into each enum's values() array, so a
                // stored 2 becomes the third constant. insertCallHistory writes these ints from
                // each enum's value(); an int outside the array throws and the result stays null.
                result.setHistoryStatus(SendResult.values()[callHistoryRecord.getHistoryStatus()]);
                result.setHistoryType(HistoryType.values()[callHistoryRecord.getHistoryType()]);
                result.setCallType(CallType.values()[callHistoryRecord.getCallType()]);
                result.setStartDate(callHistoryRecord.getStartDate());
                result.setEndDate(callHistoryRecord.getEndDate());
                result.setRingDate(callHistoryRecord.getRingDate());
                result.setRead(callHistoryRecord.getIsRead());

                // Only participant ids are copied out, so the returned history holds plain strings
                // that stay valid after the Realm is closed.
                List<String> participantIds = new ArrayList<>();
                RealmList<ParticipantRecord> participants  = callHistoryRecord.getParticipants();
                for (int i = 0; i < participants.size(); i++) {
                    participantIds.add(participants.get(i).getId());
                }
                result.setParticipantIds(participantIds);
            }

            Log.d("Repository", "getCallHistoryByPosition - position=" + position);
        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;    }

    /**
     * Looks one participant up by id. A null id skips the database entirely; both a null and an
     * unknown id return null.
     */
    public User getParticipant(String userId) {
        User result = null;
        if (userId != null) {
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();

                ParticipantRecord participantRecord = realm.where(ParticipantRecord.class)
                        .equalTo("id", userId)
                        .findFirst();

                if (participantRecord != null) {
                    result = toParticipant(participantRecord);
                }

            } catch (Exception e) {
                Log.e("Repository", e.getMessage(), e);
                Log.e("Repository", Log.getStackTraceString(e));
                FirebaseCrash.report(e);
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns the file transfer at a position in all transfers ordered newest transfer date first,
     * the set getFileTransferHistoryCount counts. The linked message goes through toMessage, which
     * returns null when the transfer has no message linked.
     */
    public AnanseFileTransferHistory getFileTransferHistoryByPosition(int position) {
        AnanseFileTransferHistory result = null;

        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            FileTransferHistoryRecord fileTransfer = realm.where(FileTransferHistoryRecord.class)
                    .findAllSorted("transferDate", Sort.DESCENDING)
                    .get(position);

            if (fileTransfer != null) {
                result = new AnanseFileTransferHistory();
                result.setId(fileTransfer.getId());
                result.setMessage(toMessage(fileTransfer.getMessage()));
                result.setTransferDate(fileTransfer.getTransferDate());
            }

            Log.d("Repository", "getFileTransferHistoryByPosition - position=" + position);
        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Deletes one message by local id together with its parts and recipient statuses, then repairs
     * the conversation's last-message link inside the same transaction. conversationId is used
     * only to drop the cached message count, so it has to name the message's own conversation for
     * getMessageCount to recount afterwards.
     */
    public void deleteMessage(String id, String conversationId) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("id", id)
                    .findFirst();

            if (record != null) {

                // Parts and statuses are separate records reached through the message's lists.
                // They are deleted while the message still exists, because once it is gone its
                // lists can no longer be read and those records would stay in the database.
                RealmList<MessagePartRecord> parts = record.getMessageParts();
                parts.deleteAllFromRealm();

                RealmList<RecipientStatusRecord> statuses = record.getRecipientStatuses();
                statuses.deleteAllFromRealm();

                // The conversation is captured before the message is deleted, since fields of a
                // deleted record can no longer be accessed.
                ConversationRecord conversation = record.getConversation();
                record.deleteFromRealm();

                // Deleting the last message clears the conversation's link, so the newest message
                // left takes its place; with none left the conversation is no longer listed.
                if (conversation != null && conversation.getLastMessage() == null) {
                    // For example, with messages sent at 10:00, 10:05 and 10:07 and the 10:07 one
                    // deleted, the descending sort puts 10:05 first and that message becomes the
                    // last message.
                    RealmResults<MessageRecord> remaining = realm.where(MessageRecord.class)
                            .equalTo("conversation.id", conversation.getId())
                            .findAllSorted("sentAt", Sort.DESCENDING);
                    if (remaining.size() > 0) {
                        conversation.setLastMessage(remaining.first());
                    }
                }
            }

            Log.d("Repository", "deleteMessage - id=" + id);

            realm.commitTransaction();

            // Dropping the cached count makes the next getMessageCount for this conversation
            // recount from Realm; if anything above throws, both the commit and this removal are
            // skipped.
            messageCountCache.remove(conversationId);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Stores a pre-key bundle for one device of one participant, creating the device record if it
     * is new, and stamps updateDate so getPreKeyBundle can filter by age. A device is identified
     * by the pair of participant id and device id, so one device id under two participants gives
     * two records. An unknown participant writes nothing, though the transaction is still
     * committed.
     */
    public void updatePreKeyBundle(String userId, String deviceId, String preKeyBundle) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            DeviceRecord record = realm.where(DeviceRecord.class)
                    .equalTo("user.id", userId)
                    .equalTo("deviceId", deviceId)
                    .findFirst();

            ParticipantRecord userRecord = realm.where(ParticipantRecord.class)
                    .equalTo("id", userId)
                    .findFirst();

            if (userRecord != null) {
                if (record == null) {
                    // Device records are created without a primary key and are found again only
                    // through the user link plus deviceId, so the user must be set here for later
                    // lookups to match.
                    record = realm.createObject(DeviceRecord.class);
                    record.setUser(userRecord);
                    record.setPreKeyBundle(preKeyBundle);
                    record.setDeviceId(deviceId);
                    record.setUpdateDate(new Date());
                } else {
                    record.setPreKeyBundle(preKeyBundle);
                    record.setUpdateDate(new Date());
                }
            }

            Log.d("Repository", "updatePreKeyBundle - id=" + userId + " - deviceId=" + deviceId);

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Returns the stored bundle for a participant's device, or null when there is none. With
     * isRecent true only a bundle updated in the last five minutes counts: called at 12:00 the
     * cutoff is 11:55, so a record updated at 11:57 is returned and one updated at 11:54 gives
     * null.
     */
    public String getPreKeyBundle(String userId, String deviceId, Boolean isRecent) {
        Realm realm = null;

        String result = null;
        try {
            realm = Realm.getDefaultInstance();

            RealmQuery<DeviceRecord> query = realm.where(DeviceRecord.class)
                    .equalTo("user.id", userId)
                    .equalTo("deviceId", deviceId);

            // isRecent is unboxed here, so a null argument throws and the method returns null
            // after logging.
            if (isRecent) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, -5);
                query.greaterThan("updateDate", cal.getTime());
            }

            DeviceRecord record = query.findFirst();

            if (record != null) {
                result = record.getPreKeyBundle();
            }

            Log.d("Repository", "getPreKeyBundle - id=" + userId + " - deviceId=" + deviceId);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns every participant not marked deleted, sorted by name A to Z. Unlike
     * getParticipantByPosition and countParticipants, the signed-in user is not excluded.
     */
    public List<User> getAllParticipants() {
        Realm realm = null;
        List<User> result = new ArrayList<>();

        try {
            realm = Realm.getDefaultInstance();

            RealmResults<ParticipantRecord> participantRecords = realm.where(ParticipantRecord.class)
                    .equalTo("isDeleted", false)
                    .findAllSorted("name", Sort.ASCENDING);

            for (int i = 0; i < participantRecords.size(); i++) {
                ParticipantRecord participantRecord = participantRecords.get(i);
                result.add(toParticipant(participantRecord));
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Copies each part record into a DefaultMessage built from its id, mime type and data, then
     * copies the file fields across, keeping list order. It opens no Realm of its own, so the list
     * must come from a Realm that is still open; the callers in this class pass lists read inside
     * their own open instance.
     */
    public List<MessagePart> toMessageParts(RealmList<MessagePartRecord> parts) {
        List<MessagePart> result = new ArrayList<>();

        for (MessagePartRecord record : parts) {
            MessagePart part = new DefaultMessage(record.getId(), record.getMimeType(), record.getData());
            part.setUrl(record.getUrl());
            part.setFilePassword(record.getFilePassword());
            part.setObjectName(record.getObjectName());
            part.setSize(record.getSize());
            part.setFileName(record.getFileName());
            part.setFilePath(record.getFilePath());
            part.setEncryptedFilePath(record.getEncryptedFilePath());
            part.setProgress(record.getProgress());
            part.setFileStatus(record.getFileStatus());
            result.add(part);
        }
        return result;
    }

    /**
     * Looks up each id in turn and keeps only those found, in input order: ids a, b, c with b
     * unknown give users for a and c. If a lookup throws part way, the users found so far are
     * returned.
     */
    public List<User> getParticipants(List<String> userIds) {
        Realm realm = null;
        List<User> result = new ArrayList<>();

        try {
            realm = Realm.getDefaultInstance();

            for (String userId : userIds) {
                ParticipantRecord participantRecord = realm.where(ParticipantRecord.class)
                        .equalTo("id", userId)
                        .findFirst();

                if (participantRecord != null) {
                    result.add(toParticipant(participantRecord));
                }
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Stores a call history entry once: an id already present leaves the stored record unchanged.
     * The insert notification carrying the id is sent after the commit in both cases.
     */
    public void insertCallHistory(AnanseCallHistory history) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            CallHistoryRecord record = realm.where(CallHistoryRecord.class)
                    .equalTo("id", history.getId())
                    .findFirst();

            if (record == null) {
                record = realm.createObject(CallHistoryRecord.class, history.getId());
                record.setConversationId(history.getConversationId());
                // Participant ids with no stored participant are dropped by toParticipantList, so
                // the stored list can be shorter than the ids given.
                record.setParticipants(toParticipantList(history.getParticipantIds()));
                // Enums are stored as their value() ints, which getCallHistoryByPosition turns
                // back into constants by indexing values().
                record.setHistoryType(history.getHistoryType().value());
                record.setHistoryStatus(history.getHistoryStatus().value());
                record.setCallType(history.getCallType().value());
                // The group flag is computed from the number of ids given, not from the
                // participants found: two ids give false, three give true.
                record.setIsGroup(history.getParticipantIds().size() > 2);
                record.setStartDate(history.getStartDate());
                record.setEndDate(history.getEndDate());
                record.setRingDate(history.getRingDate());
                record.setIsRead(history.getRead());
            }
            realm.commitTransaction();

            context.getContentResolver().notifyChange(AnanseCallHistory.getContentUri(context.getPackageName()).buildUpon()
                    .appendPath("insert")
                    .appendPath(history.getId())
                    .build(), null);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Queues an encrypted payload with its receivers and target devices; getEncryptedMessages
     * returns the queue oldest first and deleteEncryptedMessage removes one entry. The message id
     * is passed as the primary key, so storing an id that is already queued throws and is only
     * logged.
     */
    public void insertEncryptedMessage(EncryptedMessage message) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            EncryptedMessageRecord record = realm.createObject(EncryptedMessageRecord.class, message.getId());
            record.setEncryptedMessage(message.getEncryptedMessage());
            record.setConversationId(message.getConversationId());

            // Each receiver string is stored once as a shared StringRecord and looked up by value
            // before being created; this also covers a string listed twice, since the first
            // occurrence already exists in this transaction when the second is reached.
            RealmList<StringRecord> receiverList = new RealmList<>();
            for (String receiver : message.getReceivers()) {
                StringRecord stringRecord = realm.where(StringRecord.class)
                        .equalTo("val", receiver)
                        .findFirst();
                if (stringRecord == null) {
                    stringRecord = realm.createObject(StringRecord.class, receiver);
                }
                receiverList.add(stringRecord);
            }
            record.setReceivers(receiverList);

            // Devices draw on the same StringRecord pool as receivers, so a string that is both a
            // receiver and a device id maps to one record.
            RealmList<StringRecord> deviceList = new RealmList<>();
            for (String device : message.getDevices()) {
                StringRecord stringRecord = realm.where(StringRecord.class)
                        .equalTo("val", device)
                        .findFirst();
                if (stringRecord == null) {
                    stringRecord = realm.createObject(StringRecord.class, device);
                }
                deviceList.add(stringRecord);
            }
            record.setDevices(deviceList);
            record.setCreatedAt(message.getCreatedAt());

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Inserts or updates a participant keyed by id, writing only fields the caller supplied as
     * non-null. The lookup runs before the transaction opens; the record it returns stays live in
     * this instance and is written inside the transaction.
     */
    public void upsertParticipant(User participant) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            ParticipantRecord currentRecord = realm.where(ParticipantRecord.class)
                    .equalTo("id", participant.getId())
                    .findFirst();

            realm.beginTransaction();

            if (currentRecord == null) {
                // Create

                ParticipantRecord record = realm.createObject(ParticipantRecord.class, participant.getId());
                // Null fields are skipped, so a brand new record leaves them at their Realm
                // defaults; both timestamps are set to now and isDeleted to false.
                if (participant.getName() != null) {
                    record.setName(participant.getName());
                }
                if (participant.getContactId() != null) {
                    record.setContactId(participant.getContactId());
                }
                if (participant.getEmail() != null) {
                    record.setEmail(participant.getEmail());
                }
                if (participant.getAvatarUrl() != null) {
                    record.setAvatarUrl(participant.getAvatarUrl());
                }
                if (participant.getUsername() != null) {
                    record.setUsername(participant.getUsername());
                }
                if (participant.getFullUser() != null) {
                    record.setFullUser(participant.getFullUser());
                }
                if (participant.getVerified() != null) {
                    record.setVerified(participant.getVerified());
                }
                record.setCreatedAt(new Date());
                record.setUpdatedAt(new Date());
                record.setIsDeleted(false);
            } else {
                // Replacement happens when the stored record's id equals its own email while the
                // incoming user's id differs from its email. For example, a stored record with id
                // X and email X met by an incoming user with id X and email Y is deleted and
                // created again under id X: stored fields the incoming user leaves null are lost,
                // and createdAt and the message count start over.
                if (!participant.getId().equals(participant.getEmail()) &&
                        currentRecord.getId().equals(currentRecord.getEmail())) {
                    // Delete the old one

                    currentRecord.deleteFromRealm();

                    // Create

                    ParticipantRecord record = realm.createObject(ParticipantRecord.class, participant.getId());
                    if (participant.getName() != null) {
                        record.setName(participant.getName());
                    }
                    if (participant.getContactId() != null) {
                        record.setContactId(participant.getContactId());
                    }
                    if (participant.getEmail() != null) {
                        record.setEmail(participant.getEmail());
                    }
                    if (participant.getAvatarUrl() != null) {
                        record.setAvatarUrl(participant.getAvatarUrl());
                    }
                    if (participant.getUsername() != null) {
                        record.setUsername(participant.getUsername());
                    }
                    if (participant.getFullUser() != null) {
                        record.setFullUser(participant.getFullUser());
                    }
                    if (participant.getVerified() != null) {
                        record.setVerified(participant.getVerified());
                    }
                    record.setCreatedAt(new Date());
                    record.setUpdatedAt(new Date());
                    record.setIsDeleted(false);

                } else {
                    // Update

                    if (participant.getName() != null) {
                        currentRecord.setName(participant.getName());
                    }
                    if (participant.getContactId() != null) {
                        currentRecord.setContactId(participant.getContactId());
                    }
                    if (participant.getAvatarUrl() != null) {
                        currentRecord.setAvatarUrl(participant.getAvatarUrl());
                    }
                    if (participant.getUsername() != null) {
                        currentRecord.setUsername(participant.getUsername());
                    }
                    if (participant.getEmail() != null) {
                        currentRecord.setEmail(participant.getEmail());
                    }
                    if (participant.getFullUser() != null) {
                        currentRecord.setFullUser(participant.getFullUser());
                    }
                    if (participant.getVerified() != null) {
                        currentRecord.setVerified(participant.getVerified());
                    }
                    // Only updatedAt is refreshed; createdAt and isDeleted keep their stored
                    // values, so an update does not clear a deletion mark.
                    currentRecord.setUpdatedAt(new Date());
                }
            }
            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Creates a conversation the first time its id is seen and leaves an existing one untouched. A
     * new conversation starts unarchived, unverified, with no unread messages and no last message,
     * so the list and count queries that require lastMessage skip it until a message is added.
     */
    public void insertConversation(Conversation conversation) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversation.getId())
                    .findFirst();

            if (record == null) {

                // Notification ids follow the newest conversation's id, starting at 100
                RealmResults<ConversationRecord> results = realm.where(ConversationRecord.class).findAllSorted("createdAt", Sort.DESCENDING);
                Integer position = 100;
                if (results.size() > 0) {
                    // If the newest conversation by createdAt holds notificationId 104, this one
                    // gets 105.
                    position = results.first().getNotificationId() + 1;
                }

                record = realm.createObject(ConversationRecord.class, conversation.getId());
                record.setTitle(conversation.getTitle());
                // Participant ids not yet stored are left out of the list.
                record.setParticipants(toParticipantList(conversation.getParticipants()));
                record.setParticipantsIdString(conversation.getParticipantsIdString());
                record.setIsArchived(false);
                record.setIsVerified(false);
                record.setUnreadCount(0);
                // The group flag comes from the number of ids passed in: one id gives a direct
                // conversation, two or more a group.
                record.setIsGroup(conversation.getParticipants().size() >= 2);
                record.setCreatedAt(new Date());
                record.setUpdatedAt(new Date());
                record.setNotificationId(position);
            }

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Stores a transfer once per id, linking it to the stored message whose id matches the
     * transfer's message; if that message is not stored the link is null and
     * getFileTransferHistoryByPosition later returns a null message for it. The insert
     * notification is sent after the commit even when the id already existed.
     */
    public void insertFileTransferHistory(FileTransfer history) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            FileTransferHistoryRecord record = realm.where(FileTransferHistoryRecord.class)
                    .equalTo("id", history.getId())
                    .findFirst();

            if (record == null) {
                record = realm.createObject(FileTransferHistoryRecord.class, history.getId());
                record.setMessage(realm.where(MessageRecord.class)
                        .equalTo("id", history.getMessage().getId())
                        .findFirst());
                record.setTransferDate(history.getTransferDate());
            }
            realm.commitTransaction();

            context.getContentResolver().notifyChange(AnanseFileTransferHistory.getContentUri(context.getPackageName()).buildUpon()
                    .appendPath("insert")
                    .appendPath(history.getId())
                    .build(), null);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Besides setting the type, the category is reset to Conversation.CONVERSATION whenever the
     * conversation exists; an unknown id commits an empty transaction.
     */
    public void updateConversationType(String conversationId, Integer type) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (record != null) {
                record.setType(type);
                record.setCategory(Conversation.CONVERSATION);
            }
            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Renames a conversation; the title is the field getConversationByPosition and
     * countConversations match their search text against.
     */
    public void updateConversationTitle(String conversationId, String title) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (record != null) {
                record.setTitle(title);
            }
            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Parts are found by partId alone; messageId only goes into the notification URI. The
     * transaction opens only after the part is known to exist, so an unknown part means no write
     * and no notification. The new progress travels as a query parameter, letting an observer
     * update without reading the part back.
     */
    public void updateMessagePartProgress(String messageId, String messagePartId, int progress) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            MessagePartRecord messagePart = realm.where(MessagePartRecord.class)
                    .equalTo("partId", messagePartId)
                    .findFirst();

            if (messagePart != null) {
                realm.beginTransaction();
                messagePart.setProgress(progress);
                Log.d("Repository", "updateMessagePartProgress - messagePartId=" + messagePartId + " - progress=" + progress);
                realm.commitTransaction();

                context.getContentResolver().notifyChange(AnanseMessage.getContentUri(context.getPackageName()).buildUpon()
                        .appendPath("update")
                        .appendPath(messageId)
                        .appendQueryParameter("progress", Integer.toString(progress))
                        .build(), null);
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Same pattern as updateMessagePartProgress: a part found by partId, a write only when it
     * exists, then a plain update notification for the message with no extra parameter.
     */
    public void updateMessagePartObjectName(String messageId, String messagePartId, String objectName) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            MessagePartRecord messagePart = realm.where(MessagePartRecord.class)
                    .equalTo("partId", messagePartId)
                    .findFirst();

            if (messagePart != null) {
                realm.beginTransaction();
                messagePart.setObjectName(objectName);
                Log.d("Repository", "updateMessagePartObjectName - messagePartId=" + messagePartId);
                realm.commitTransaction();

                context.getContentResolver().notifyChange(AnanseMessage.getContentUri(context.getPackageName()).buildUpon()
                        .appendPath("update")
                        .appendPath(messageId)
                        .build(), null);
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Stores the encrypted file path for a part found by partId; unlike the progress, object name
     * and file path updates, it sends no change notification.
     */
    public void updateMessagePartFileEncryptedPath(String messageId, String messagePartId, String encryptedFilePath) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            MessagePartRecord messagePart = realm.where(MessagePartRecord.class)
                    .equalTo("partId", messagePartId)
                    .findFirst();

            if (messagePart != null) {
                realm.beginTransaction();
                messagePart.setEncryptedFilePath(encryptedFilePath);
                Log.d("Repository", "updateMessagePartFileEncryptedPath - messagePartId=" + messagePartId);
                realm.commitTransaction();
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Sets one participant's delivery status on a message found by local id, adding a status entry
     * when that participant has none. deviceId is not stored; it only appears in the log and the
     * notification. updatedAt is refreshed for any found message, but the notification is sent
     * only when a status changed or was added.
     */
    public void updateMessageStatus(String messageId, String participantId, String deviceId, String messageStatus) {
        Realm realm = null;
        Boolean isUpdated = false;
        Boolean found = false;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("id", messageId)
                    .findFirst();

            if (record != null) {

                // Every entry for the participant is checked, so if more than one exists they all
                // receive the new status; found only records that at least one matched.
                for (RecipientStatusRecord rsr : record.getRecipientStatuses()) {
                    if (rsr.getParticipant().getId().equals(participantId)) {
                        if (!rsr.getStatus().equals(messageStatus)) {
                            rsr.setStatus(messageStatus);
                            isUpdated = true;
                        }
                        found = true;
                    }
                }

                if (!found) {
                    // The new entry links to the participant by id; an id with no stored
                    // participant leaves the link null.
                    RecipientStatusRecord status = realm.createObject(RecipientStatusRecord.class);
                    status.setStatus(messageStatus);
                    status.setParticipant(realm.where(ParticipantRecord.class)
                            .equalTo("id", participantId)
                            .findFirst());
                    record.getRecipientStatuses().add(status);
                    isUpdated = true;
                }

                record.setUpdatedAt(new Date());
            }

            Log.d("Repository", "updateMessageStatus - id=" + messageId + " - deviceId=" + deviceId + " - status=" + messageStatus);

            realm.commitTransaction();

            if (isUpdated) {
                context.getContentResolver().notifyChange(AnanseMessage.getContentUri(context.getPackageName()).buildUpon()
                        .appendPath("update")
                        .appendPath(messageId)
                        .appendQueryParameter("deviceId", deviceId)
                        .appendQueryParameter("status", messageStatus)
                        .build(), null);
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Records the id the server assigned to a local message; updateMessageRecipientStatus,
     * hasServerMessage and getMessageByServerId find messages by this value.
     */
    public void updateMessageServerId(String id, String serverId) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("id", id)
                    .findFirst();

            if (record != null) {
                record.setServerId(serverId);
            }

            Log.d("Repository", "updateMessageServerId - id=" + id);

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Stores the state blob for one device of one participant, creating the device when the
     * participant is known. Unlike updatePreKeyBundle it leaves updateDate untouched, so it does
     * not affect getPreKeyBundle's five-minute window.
     */
    public void updateStateBlob(String userId, String deviceId, String stateBlob) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            DeviceRecord record = realm.where(DeviceRecord.class)
                    .equalTo("user.id", userId)
                    .equalTo("deviceId", deviceId)
                    .findFirst();

            ParticipantRecord userRecord = realm.where(ParticipantRecord.class)
                    .equalTo("id", userId)
                    .findFirst();

            // As in updatePreKeyBundle, no device is made for an unknown participant: a device
            // without its user could never be found again by "user.id".
            if (record == null && userRecord != null) {
                record = realm.createObject(DeviceRecord.class);
                record.setUser(userRecord);
                record.setDeviceId(deviceId);
                record.setStateBlob(stateBlob);
            } else if (record != null) {
                record.setStateBlob(stateBlob);
            }

            Log.d("Repository", "updateStateBlob - id=" + userId + " - deviceId=" + deviceId);

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Same as updateStateBlob for the root store value, which getRootStore reads back.
     */
    public void updateRootStore(String userId, String deviceId, String rootStore) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            DeviceRecord record = realm.where(DeviceRecord.class)
                    .equalTo("user.id", userId)
                    .equalTo("deviceId", deviceId)
                    .findFirst();

            ParticipantRecord userRecord = realm.where(ParticipantRecord.class)
                    .equalTo("id", userId)
                    .findFirst();

            // As in updatePreKeyBundle, no device is made for an unknown participant: a device
            // without its user could never be found again by "user.id".
            if (record == null && userRecord != null) {
                record = realm.createObject(DeviceRecord.class);
                record.setUser(userRecord);
                record.setDeviceId(deviceId);
                record.setRootStore(rootStore);
            } else if (record != null) {
                record.setRootStore(rootStore);

            }

            Log.d("Repository", "updateRootStore - id=" + userId + " - deviceId=" + deviceId);

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Looks the conversation up by participantsIdString rather than by id, and changes only the
     * first match. getConversationFlag reads the flag by id, and insertMessage clears it for each
     * new message.
     */
    public void updateConversationFlag(String participantsIdString, boolean flag) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("participantsIdString", participantsIdString)
                    .findFirst();

            if (record != null) {
                record.setFlag(flag);
            }
            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Sets the participant's verified flag and refreshes updatedAt; an unknown id commits an empty
     * transaction.
     */
    public void updateParticipantVerified(String userId, boolean value) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ParticipantRecord record = realm.where(ParticipantRecord.class)
                    .equalTo("id", userId)
                    .findFirst();

            if (record != null) {
                record.setVerified(value);
                record.setUpdatedAt(new Date());
            }
            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Applies server-reported statuses to the message whose serverId equals id. Each key is split
     * with PathUtils.splitPath and only its first part is used, as the participant id, so several
     * keys can land on one participant's entry and the last one written wins. isComplete becomes
     * false if any reported status is ERROR and true otherwise, which decides whether
     * getIncompleteMessages returns the message.
     */
    public void updateMessageRecipientStatus(String id, Map<String, MessageStatus> recipientStatus) {
        Realm realm = null;
        Boolean isUpdated = false;
        Boolean found = false;

        try {
            realm = Realm.getDefaultInstance();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("serverId", id)
                    .findFirst();

            // An unknown server id is ignored: no transaction is opened and no notification is
            // sent.
            if (record != null) {

                realm.beginTransaction();

                // ERROR entries come last, so that another device of the same user does not
                // overwrite the error and that user is sent the message again.
                List<Map.Entry<String, MessageStatus>> entries = new ArrayList<>(recipientStatus.entrySet());
                Collections.sort(entries, new Comparator<Map.Entry<String, MessageStatus>>() {
                    @Override
                    public int compare(Map.Entry<String, MessageStatus> a, Map.Entry<String, MessageStatus> b) {
                        // Boolean.compare orders false before true, so non-error entries come
                        // first: READ, ERROR, SENT sorts to READ, SENT, ERROR, and
                        // Collections.sort keeps the relative order of equal entries.
                        return Boolean.compare(a.getValue() == MessageStatus.ERROR, b.getValue() == MessageStatus.ERROR);
                    }
                });
                for (Map.Entry<String, MessageStatus> entry : entries) {
                    Pair<String, String> pair = PathUtils.splitPath(entry.getKey());
                    // found is reset for each key, so each key either updates the existing entries
                    // for its participant or adds exactly one new entry.
                    found = false;

                    for (RecipientStatusRecord rsr : record.getRecipientStatuses()) {
                        if (rsr.getParticipant().getId().equals(pair.first)) {
                            if (!rsr.getStatus().equals(entry.getValue().toString())) {
                                rsr.setStatus(entry.getValue().toString());
                                isUpdated = true;
                            }
                            found = true;
                        }
                    }

                    if (!found) {
                        RecipientStatusRecord status = realm.createObject(RecipientStatusRecord.class);
                        status.setStatus(entry.getValue().toString());
                        status.setParticipant(realm.where(ParticipantRecord.class)
                                .equalTo("id", pair.first)
                                .findFirst());
                        record.getRecipientStatuses().add(status);
                        isUpdated = true;
                    }
                }

                // For example, two keys for the same participant, one READ and one ERROR, leave
                // the message incomplete even though one of them was read.
                if (recipientStatus.containsValue(MessageStatus.ERROR)) {
                    record.setIsComplete(false);
                } else {
                    record.setIsComplete(true);
                }

                record.setUpdatedAt(new Date());

                realm.commitTransaction();

                Log.d("Repository", "updateMessageStatus - id=" + id);

                if (isUpdated) {
                    // The notification uses the local id, not the server id passed in, matching
                    // the URIs the other message updates send.
                    context.getContentResolver().notifyChange(AnanseMessage.getContentUri(context.getPackageName()).buildUpon()
                            .appendPath("update")
                            .appendPath(record.getId())
                            .build(), null);
                }
            }
        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Rebuilds the participant list keeping everyone whose id is not in participants, then stores
     * it; ids that are not members have no effect. The group flag is left as it was.
     */
    public void removeConversationParticipants(String conversationId, List<String> participants) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (record != null) {
                RealmList<ParticipantRecord> currentParticipants = new RealmList<>();
                for (ParticipantRecord currentParticipant : record.getParticipants()) {
                    if (!participants.contains(currentParticipant.getId())) {
                        currentParticipants.add(currentParticipant);
                    }
                }
                record.setParticipants(currentParticipants);
                record.setUpdatedAt(new Date());
            }
            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Replaces the whole participant list with the stored participants for the given ids. The
     * group flag follows the number of ids passed, so two ids give a group even if only one of
     * them is a stored participant.
     */
    public void updateConversationParticipants(String conversationId, List<String> participants) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (record != null) {
                record.setParticipants(toParticipantList(participants));
                if (participants.size() > 1) {
                    record.setIsGroup(true);
                } else {
                    record.setIsGroup(false);
                }
                record.setUpdatedAt(new Date());
            }
            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Sets the conversation's verified flag, which toConversation copies into the conversations
     * this class returns.
     */
    public void updateConversationVerified(String conversationId, boolean value) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (record != null) {
                record.setIsVerified(value);
            }
            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Sets the conversation's unread count to zero, which removes its share from
     * getUnreadDirectConversationCount or getUnreadGroupConversationCount.
     */
    public void resetUnreadCount(String conversationId, boolean value) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (record != null) {
                record.setUnreadCount(0);
            }
            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Deletes each device record whose deviceId is in the array, whichever participant it belongs
     * to, together with the bundle, state blob and root store stored on it.
     */
    public void deleteDevices(String[] deviceIds) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            realm.where(DeviceRecord.class)
                    .in("deviceId", deviceIds)
                    .findAll()
                    .deleteAllFromRealm();

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Stores a message created on this device and makes it its conversation's last message. The
     * conversation must already be stored: without it, conversation is null, setting its last
     * message throws, and the method returns false after logging. True is returned only after the
     * commit.
     */
    public boolean addMessage(Message message) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            MessageRecord record = realm.createObject(MessageRecord.class, message.getId());
            record.setCreatedAt(new Date());
            record.setUpdatedAt(new Date());
            record.setSentAt(message.getSentAt());
            record.setIsSent(message.isSent());
            record.setIsRead(message.isRead());
            // Locally added messages start incomplete, so getIncompleteMessages lists them until
            // updateMessageRecipientStatus reports statuses with no ERROR.
            record.setIsComplete(false);
            record.setMessageType(message.getMessageType().getLabel());
            // The device is matched by deviceId alone, across all participants; no match leaves
            // the link null.
            record.setDevice(realm.where(DeviceRecord.class)
                    .equalTo("deviceId", message.getDeviceId())
                    .findFirst());

            ConversationRecord conversation = realm.where(ConversationRecord.class)
                    .equalTo("id", message.getConversation().getId())
                    .findFirst();
            record.setConversation(conversation);

            record.setSender(realm.where(ParticipantRecord.class)
                    .equalTo("id", message.getSender().getId())
                    .findFirst());

            for (MessagePart messagePart : message.getMessageParts()) {
                // The part id is passed as the primary key, so a part id already stored makes
                // creation throw and the method return false.
                MessagePartRecord part = realm.createObject(MessagePartRecord.class, messagePart.getId());
                part.setData(messagePart.getData());
                part.setMimeType(messagePart.getMimeType());
                part.setSize(messagePart.getSize());
                part.setUrl(messagePart.getUrl());
                part.setFileName(messagePart.getFileName());
                part.setFilePassword(messagePart.getFilePassword());
                part.setObjectName(messagePart.getObjectName());
                part.setProgress(messagePart.getProgress());
                part.setFilePath(messagePart.getFilePath());
                part.setEncryptedFilePath(messagePart.getEncryptedFilePath());
                record.getMessageParts().add(part);
            }

            // Recipient keys are used directly as participant ids here, whereas insertMessage and
            // updateMessageRecipientStatus pass theirs through PathUtils.splitPath first.
            for (Map.Entry<String, MessageStatus> entry : message.getRecipientStatus().entrySet()) {
                RecipientStatusRecord status = realm.createObject(RecipientStatusRecord.class);
                status.setStatus(entry.getValue().toString());
                status.setParticipant(realm.where(ParticipantRecord.class)
                        .equalTo("id", entry.getKey())
                        .findFirst());
                record.getRecipientStatuses().add(status);
            }

            conversation.setLastMessage(record);
            // Each unread message raises the conversation's unread count by one; read ones leave
            // it unchanged.
            if (!message.isRead()) {
                conversation.setUnreadCountValue(conversation.getUnreadCountValue() + 1);
            }

            // A new message brings an archived conversation back into the main list.
            if (conversation.getIsArchived()) {
                conversation.setIsArchived(false);
            }

            conversation.setUpdatedAt(new Date());

            // Each member of the conversation gets one more message counted, the ranking
            // getRecentParticipants sorts by.
            for (ParticipantRecord participant: conversation.getParticipants()) {
                participant.setMessageCount(participant.getMessageCount() + 1);
            }
            realm.commitTransaction();

            messageCountCache.remove(conversation.getId());

            return true;

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return false;
    }

    /**
     * Stores a message received from the server and returns 1, or returns 0 when a message with
     * the same local id is already stored or the insert fails. A missing conversation is created
     * here, and one stored with no participants gets participants and a title filled in. Unlike
     * addMessage, the message is marked sent and complete at once and participant message counts
     * are not changed.
     */
    public int insertMessage(Message message, String serverId, String toId, String fromId, String deviceId, List<String> participants, String participantsIdString, Map<String, MessageStatus> recipientStatus) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            // The duplicate check runs before the transaction opens, so a repeated delivery of the
            // same message writes nothing and returns 0.
            if (realm.where(MessageRecord.class)
                    .equalTo("id", message.getId())
                    .findFirst() == null) {

                realm.beginTransaction();

                MessageRecord record = realm.createObject(MessageRecord.class, message.getId());
                record.setServerId(serverId);
                record.setCreatedAt(new Date());
                record.setSentAt(message.getSentAt());
                record.setUpdatedAt(new Date());
                record.setIsSent(true);
                record.setIsComplete(true);
                record.setIsRead(message.isRead());
                record.setMessageType(message.getMessageType().getLabel());

                String convId = message.getConvId();
                ConversationRecord conversation = realm.where(ConversationRecord.class)
                        .equalTo("id", convId)
                        .findFirst();

                if (conversation == null) {
                    // Member ids come from PathUtils.rewriteList applied to the to, from and
                    // participant ids; ids with no stored participant are dropped.
                    List<String> participantIds = PathUtils.rewriteList(toId, fromId, participants);
                    RealmList<ParticipantRecord> participantRecords = toParticipantList(participantIds);

                    // Notification ids are assigned as in insertConversation: after conversations
                    // holding 100 and 101, the newest being 101, this one gets 102.
                    RealmResults<ConversationRecord> results = realm.where(ConversationRecord.class).findAllSorted("createdAt", Sort.DESCENDING);
                    Integer position = 100;
                    if (results.size() > 0) {
                        position = results.first().getNotificationId() + 1;
                    }

                    conversation = realm.createObject(ConversationRecord.class, convId);
                    conversation.setParticipants(participantRecords);
                    conversation.setParticipantsIdString(participantsIdString);
                    conversation.setIsArchived(false);
                    // Here the group flag comes from the participants argument: more than one
                    // entry makes a group.
                    conversation.setIsGroup(participants.size() > 1);
                    conversation.setIsVerified(false);
                    conversation.setUnreadCount(0);
                    conversation.setFlag(false);
                    conversation.setCreatedAt(new Date());
                    conversation.setUpdatedAt(new Date());
                    conversation.setNotificationId(position);
                }

                // A conversation with no participants, whether just created with none found or
                // stored that way earlier, is filled from the same rewritten ids and titled with
                // the members' names joined by dots, so members named A and B give the title A.B.
                if (conversation.getParticipants().size() == 0) {
                    List<String> participantIds = PathUtils.rewriteList(toId, fromId, participants);
                    RealmList<ParticipantRecord> participantRecords = toParticipantList(participantIds);
                    List<String> names = new ArrayList<>();
                    for (ParticipantRecord currentParticipant : participantRecords) {
                        names.add(currentParticipant.getName());
                    }
                    conversation.setTitle(TextUtils.join(".", names));
                    conversation.setParticipants(participantRecords);
                }

                record.setConversation(conversation);

                record.setSender(realm.where(ParticipantRecord.class)
                        .equalTo("id", fromId)
                        .findFirst());

                for (MessagePart messagePart : message.getMessageParts()) {
                    MessagePartRecord part = realm.createObject(MessagePartRecord.class, messagePart.getId());
                    part.setData(messagePart.getData());
                    part.setMimeType(messagePart.getMimeType());
                    part.setSize(messagePart.getSize());
                    part.setUrl(messagePart.getUrl());
                    part.setFileName(messagePart.getFileName());
                    part.setFilePassword(messagePart.getFilePassword());
                    part.setObjectName(messagePart.getObjectName());
                    part.setProgress(messagePart.getProgress());
                    part.setFilePath(messagePart.getFilePath());
                    part.setEncryptedFilePath(messagePart.getEncryptedFilePath());
                    record.getMessageParts().add(part);
                }

                for (Map.Entry<String, MessageStatus> entry : recipientStatus.entrySet()) {
                    Pair<String, String> pair = PathUtils.splitPath(entry.getKey());
                    RecipientStatusRecord status = realm.createObject(RecipientStatusRecord.class);
                    // When sender and recipient ids are equal, each status is stored as SENT
                    // whatever the server reported.
                    if (fromId.equals(toId)) {
                        status.setStatus(MessageStatus.SENT.toString());
                    } else {
                        status.setStatus(entry.getValue().toString());
                    }
                    status.setParticipant(realm.where(ParticipantRecord.class)
                            .equalTo("id", pair.first)
                            .findFirst());
                    record.getRecipientStatuses().add(status);
                }

                // The device is matched by deviceId alone; no match leaves the link null.
                record.setDevice(realm.where(DeviceRecord.class)
                        .equalTo("deviceId", deviceId)
                        .findFirst());
                conversation.setLastMessage(record);
                conversation.setUpdatedAt(new Date());

                if (!message.isRead()) {
                    conversation.setUnreadCountValue(conversation.getUnreadCountValue() + 1);
                }

                // Any new message clears the conversation flag and unarchives the conversation.
                conversation.setFlag(false);
                if (conversation.getIsArchived()) {
                    conversation.setIsArchived(false);
                }

                // The cached count is dropped before the commit; if the commit then fails, the
                // next getMessageCount simply recounts unchanged data.
                messageCountCache.remove(conversation.getId());

                realm.commitTransaction();

                return 1;
            }
        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return 0;
    }

    /**
     * Returns the archived direct conversation at a position, most recently updated first, under
     * the same filters as getArchivedDirectConversationCount. Its last message is read from the
     * stored link.
     */
    public Conversation getArchivedDirectConversationByPosition(int position) {
        Realm realm = null;
        Conversation conversation = null;
        try {
            realm = Realm.getDefaultInstance();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .isNotNull("lastMessage")
                    .isNotEmpty("participants")
                    .equalTo("isArchived", true)
                    .equalTo("isGroup", false)
                    .findAllSorted("updatedAt", Sort.DESCENDING)
                    .get(position);

            if (record != null) {
                conversation = toConversation(record);
                conversation.setLastMessage(toMessage(record.getLastMessage()));
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return conversation;
    }

    /**
     * Group counterpart of getArchivedDirectConversationByPosition, indexed over the set
     * getArchivedGroupConversationCount counts.
     */
    public Conversation getGroupArchivedConversationByPosition(int position) {
        Realm realm = null;
        Conversation conversation = null;
        try {
            realm = Realm.getDefaultInstance();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .isNotNull("lastMessage")
                    .isNotEmpty("participants")
                    .equalTo("isArchived", true)
                    .equalTo("isGroup", true)
                    .findAllSorted("updatedAt", Sort.DESCENDING)
                    .get(position);

            if (record != null) {
                conversation = toConversation(record);
                conversation.setLastMessage(toMessage(record.getLastMessage()));
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return conversation;
    }

    /**
     * Returns the first conversation whose participantsIdString equals the argument, with its
     * stored last message, or null when none matches.
     */
    public Conversation getConversationByParticipantsIdString(String participantsIdString) {
        Realm realm = null;
        Conversation result = null;
        try {
            realm = Realm.getDefaultInstance();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("participantsIdString", participantsIdString)
                    .findFirst();

            if (record != null) {
                result = toConversation(record);
                result.setLastMessage(toMessage(record.getLastMessage()));
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns the conversation with this id and its stored last message, or null for an unknown id
     * or on failure.
     */
    public Conversation getConversation(String conversationId) {
        Realm realm = null;
        Conversation conversation = null;
        try {
            realm = Realm.getDefaultInstance();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (record != null) {
                conversation = toConversation(record);
                conversation.setLastMessage(toMessage(record.getLastMessage()));
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return conversation;
    }

    /**
     * Returns the unarchived conversation at a position in the set countConversations counts with
     * archived false: conversations with a last message and participants; type 1 keeps direct
     * ones, 2 groups, any other value both; query narrows to titles containing it in any case.
     * Ordered most recently updated first. The last message is re-queried as the newest by sentAt
     * instead of read from the stored link.
     */
    public Conversation getConversationByPosition(int position, String query, int type) {
        Realm realm = null;
        Conversation conversation = null;
        try {
            realm = Realm.getDefaultInstance();

            RealmQuery<ConversationRecord> realmQuery = realm.where(ConversationRecord.class)
                    .isNotNull("lastMessage")
                    .isNotEmpty("participants")
                    .equalTo("isArchived", false);
            if (type == 1) {
                realmQuery.equalTo("isGroup", false);
            } else if (type == 2) {
                realmQuery.equalTo("isGroup", true);
            }
            // null and the empty string both mean no text filter.
            if (query != null && !"".equals(query)) {
                realmQuery.contains("title", query, Case.INSENSITIVE);
            }

            ConversationRecord record = realmQuery.findAllSorted("updatedAt", Sort.DESCENDING).get(position);
            if (record != null) {
                conversation = toConversation(record);
                RealmResults<MessageRecord> messages = realm.where(MessageRecord.class).equalTo("conversation.id", record.getId()).findAllSorted("sentAt", Sort.DESCENDING);
                if (messages.size() > 0) {
                    conversation.setLastMessage(toMessage(messages.first()));
                }
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return conversation;
    }

    /**
     * Returns the contact at a position: not deleted, not the signed-in user whose id is read from
     * the USER_ID preference, optionally filtered by name text, full users first and then by name.
     * countParticipants applies the same filters, so it gives the number of valid positions.
     */
    public User getParticipantByPosition(int position, String query) {
        Realm realm = null;
        User result = null;
        try {
            String uid = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("USER_ID", null);

            realm = Realm.getDefaultInstance();

            RealmQuery<ParticipantRecord> realmQuery = realm.where(ParticipantRecord.class)
                    .equalTo("isDeleted", false)
                    .notEqualTo("id", uid);
            if (query != null && !"".equals(query)) {
                realmQuery.contains("name", query, Case.INSENSITIVE);
            }

            // Descending on fullUser puts true before false, so a full user named B comes before a
            // non-full user named A.
            ParticipantRecord record = realmQuery.findAllSorted(new String[]{"fullUser", "name"}, new Sort[] {Sort.DESCENDING, Sort.ASCENDING}).get(position);
            if (record != null) {
                result = toParticipant(record);
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Stores the avatar file path that toConversation copies out; an unknown id commits an empty
     * transaction.
     */
    public void updateConversationAvatar(String conversationId, String avatarFilePath) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord conversation = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (conversation != null) {
                conversation.setAvatarFilePath(avatarFilePath);
            }
            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Same pattern as updateMessagePartProgress; the notification carries property=filePath so
     * observers can tell this change from a progress update.
     */
    public void updateMessagePartFilePath(String messageId, String messagePartId, String filePath) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            MessagePartRecord messagePart = realm.where(MessagePartRecord.class)
                    .equalTo("partId", messagePartId)
                    .findFirst();

            if (messagePart != null) {
                realm.beginTransaction();
                messagePart.setFilePath(filePath);

                Log.d("Repository", "updateMessagePartFilePath - messagePartId=" + messagePartId);

                realm.commitTransaction();

                context.getContentResolver().notifyChange(AnanseMessage.getContentUri(context.getPackageName()).buildUpon()
                        .appendPath("update")
                        .appendPath(messageId)
                        .appendQueryParameter("property", "filePath")
                        .build(), null);

            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Stores a part's file status, which toMessageParts and getMessagePart copy out; no
     * notification is sent.
     */
    public void updateMessagePartFileStatus(String messageId, String messagePartId, int status) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            MessagePartRecord messagePart = realm.where(MessagePartRecord.class)
                    .equalTo("partId", messagePartId)
                    .findFirst();

            if (messagePart != null) {
                realm.beginTransaction();
                messagePart.setFileStatus(status);
                Log.d("Repository", "updateMessagePartFileStatus - messagePartId=" + messagePartId + " - status=" + status);
                realm.commitTransaction();
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Appends the stored participants for the given ids to the conversation's list and refreshes
     * updatedAt; unknown ids are skipped and the group flag is left unchanged.
     */
    public void addConversationParticipants(String conversationId, List<String> addParticipants) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord conversation = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (conversation != null) {
                RealmList<ParticipantRecord> participantRecords = toParticipantList(addParticipants);
                conversation.getParticipants().addAll(participantRecords);
                conversation.setUpdatedAt(new Date());
            }
            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Marks one message read; this does not change the conversation's unread count, which
     * resetUnreadCount zeroes.
     */
    public void updateMessageRead(String messageId) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("id", messageId)
                    .findFirst();

            if (record != null) {
                record.setIsRead(true);
            }

            Log.d("Repository", "updateMessageRead - id=" + messageId);

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Counts all call history entries, the number of valid positions for getCallHistoryByPosition.
     */
    public int getCallHistoryCount() {
        Realm realm = null;

        int result = 0;
        try {
            realm = Realm.getDefaultInstance();

            RealmQuery<CallHistoryRecord> realmQuery = realm.where(CallHistoryRecord.class);
            result = (int) realmQuery.count();

            Log.d("Repository", "getCallHistoryCount - count=" + result);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;    }

    /**
     * Counts all file transfers, the number of valid positions for
     * getFileTransferHistoryByPosition.
     */
    public int getFileTransferHistoryCount() {
        Realm realm = null;

        int result = 0;
        try {
            realm = Realm.getDefaultInstance();

            RealmQuery<FileTransferHistoryRecord> realmQuery = realm.where(FileTransferHistoryRecord.class);
            result = (int) realmQuery.count();

            Log.d("Repository", "getFileTransferHistoryCount - count=" + result);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;    }

    /**
     * Counts calls not yet marked read; markCallHistoryRead brings it to 0.
     */
    public int getUnreadCallHistoryCount() {
        Realm realm = null;

        int result = 0;
        try {
            realm = Realm.getDefaultInstance();

            RealmQuery<CallHistoryRecord> realmQuery = realm.where(CallHistoryRecord.class);
            realmQuery.equalTo("isRead", false);
            result = (int) realmQuery.count();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;    }

    /**
     * Adds up unreadCount over listed, unarchived direct conversations; archived ones are left out
     * even if they hold unread messages. sum returns a Number, read here as an int.
     */
    public int getUnreadDirectConversationCount() {
        Realm realm = null;

        int result = 0;
        try {
            realm = Realm.getDefaultInstance();

            RealmQuery<ConversationRecord> realmQuery = realm.where(ConversationRecord.class);
            result = realmQuery
                    .isNotNull("lastMessage")
                    .isNotEmpty("participants")
                    .equalTo("isArchived", false)
                    .equalTo("isGroup", false)
                    .sum("unreadCount").intValue();
        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;    }

    /**
     * Group counterpart of getUnreadDirectConversationCount, summed over unarchived groups with a
     * last message and participants.
     */
    public int getUnreadGroupConversationCount() {
        Realm realm = null;

        int result = 0;
        try {
            realm = Realm.getDefaultInstance();

            RealmQuery<ConversationRecord> realmQuery = realm.where(ConversationRecord.class);
            result = realmQuery
                    .isNotNull("lastMessage")
                    .isNotEmpty("participants")
                    .equalTo("isArchived", false)
                    .equalTo("isGroup", true)
                    .sum("unreadCount").intValue();
        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;    }

    /**
     * Counts conversations with a last message and participants. archived null counts both
     * archived and unarchived ones, while true or false restricts to one side; type and query work
     * as in getConversationByPosition, so a call with archived false gives the size of the list
     * that method indexes.
     */
    public int countConversations(String query, int type, Boolean archived) {
        Realm realm = null;

        int result = 0;
        try {
            realm = Realm.getDefaultInstance();

            RealmQuery<ConversationRecord> realmQuery = realm.where(ConversationRecord.class)
                    .isNotNull("lastMessage")
                    .isNotEmpty("participants");
            if (archived != null) {
                realmQuery.equalTo("isArchived", archived);
            }
            if (type == 1) {
                realmQuery.equalTo("isGroup", false);
            } else if (type == 2) {
                realmQuery.equalTo("isGroup", true);
            }
            if (query != null && !"".equals(query)) {
                realmQuery.contains("title", query, Case.INSENSITIVE);
            }
            result = (int) realmQuery.count();
        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;    }

    /**
     * Returns each message whose isComplete is false: those added by addMessage and not yet
     * confirmed, and those whose last status report contained an ERROR. No sort is applied, and
     * toMessage leaves out recipient statuses.
     */
    public List<Message> getIncompleteMessages() {
        Realm realm = null;

        List<Message> result = new ArrayList<>();
        try {
            realm = Realm.getDefaultInstance();

            RealmResults<MessageRecord> messages = realm.where(MessageRecord.class)
                    .equalTo("isComplete", false)
                    .findAll();

            for (MessageRecord record : messages) {
                result.add(toMessage(record));
            }

            Log.d("Repository", "getInCompleteMessage - size=" + result.size());

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;    }

    /**
     * Counts contacts under the same filters as getParticipantByPosition: not deleted, not the
     * signed-in user, optionally matching name text.
     */
    public int countParticipants(String query) {
        Realm realm = null;

        int result = 0;
        try {
            String uid = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("USER_ID", null);

            realm = Realm.getDefaultInstance();

            RealmQuery<ParticipantRecord> realmQuery = realm.where(ParticipantRecord.class)
                    .equalTo("isDeleted", false)
                    .notEqualTo("id", uid);
            if (query != null && !"".equals(query)) {
                realmQuery.contains("name", query, Case.INSENSITIVE);
            }

            result = (int) realmQuery.count();
        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;    }

    /**
     * Returns the number of messages in a conversation, answered from messageCountCache after the
     * first query. A failed query is neither cached nor reported to FirebaseCrash and gives 0, so
     * the next call tries again.
     */
    public int getMessageCount(String conversationId) {
        int result = 0;
        if (!messageCountCache.containsKey(conversationId)) {
            Realm realm = null;

            try {
                realm = Realm.getDefaultInstance();

                result = (int) realm.where(MessageRecord.class)
                        .equalTo("conversation.id", conversationId)
                        .count();

                Log.d("Repository", "getMessageCount - count=" + result);

                messageCountCache.put(conversationId, result);

            } catch (Exception e) {
                Log.e("Repository", e.getMessage(), e);
                Log.e("Repository", Log.getStackTraceString(e));
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        } else {
            result = messageCountCache.get(conversationId);
        }
        return result;
    }

    /**
     * Moves a conversation back to the main list and refreshes updatedAt, which also puts it at
     * the top of the updatedAt ordering.
     */
    public void unarchiveConversation(String conversationId) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (record != null) {
                record.setIsArchived(false);
                record.setUpdatedAt(new Date());
            }

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Deletes a conversation and each message linked to it in one transaction. The messages are
     * found through conversation.id while the conversation still exists, because deleting it first
     * would leave their links empty and the query would match nothing.
     */
    public void deleteConversation(String conversationId) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (record != null) {

                RealmResults<MessageRecord> messages = realm.where(MessageRecord.class)
                        .equalTo("conversation.id", conversationId)
                        .findAll();
                messages.deleteAllFromRealm();

                record.deleteFromRealm();
            }

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Marks every unread call as read in one transaction, so getUnreadCallHistoryCount returns 0
     * afterwards.
     */
    public void markCallHistoryRead() {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            RealmResults<CallHistoryRecord> records = realm.where(CallHistoryRecord.class)
                    .equalTo("isRead", false)
                    .findAll();

            for (CallHistoryRecord record : records) {
                record.setIsRead(true);
            }

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Archiving moves the conversation from getConversationByPosition and the unread totals into
     * the archived lists; addMessage and insertMessage unarchive it again.
     */
    public void archiveConversation(String conversationId) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (record != null) {
                record.setIsArchived(true);
                record.setUpdatedAt(new Date());
            }

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Overwrites an existing message's sent time and recipient statuses from the given message and
     * makes it its conversation's last message. Returns false when no message has that id or on
     * failure, true after the commit; parts, read state and the unread count are left unchanged.
     */
    public boolean replaceMessage(Message message) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("id", message.getId())
                    .findFirst();

            if (record == null) {
                // The transaction is already open, so it is committed with no changes before the
                // early return.
                realm.commitTransaction();
                return false;
            }

            record.setSentAt(message.getSentAt());
            record.setUpdatedAt(new Date());
            // The old status entries are deleted from Realm, not just unlinked, before the new set
            // is built with the map keys used directly as participant ids.
            record.getRecipientStatuses().deleteAllFromRealm();

            for (Map.Entry<String, MessageStatus> entry : message.getRecipientStatus().entrySet()) {
                RecipientStatusRecord status = realm.createObject(RecipientStatusRecord.class);
                status.setStatus(entry.getValue().toString());
                status.setParticipant(realm.where(ParticipantRecord.class)
                        .equalTo("id", entry.getKey())
                        .findFirst());
                record.getRecipientStatuses().add(status);
            }

            record.getConversation().setLastMessage(record);

            realm.commitTransaction();

            messageCountCache.remove(record.getConversation().getId());

            return true;

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return false;
    }

    /**
     * Reads the flag by conversation id; false for an unknown id or on failure.
     */
    public Boolean getConversationFlag(String conversationId) {
        Realm realm = null;
        Boolean result = false;
        try {
            realm = Realm.getDefaultInstance();

            ConversationRecord record = realm.where(ConversationRecord.class)
                    .equalTo("id", conversationId)
                    .findFirst();

            if (record != null) {
                result = record.getFlag();
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Tells whether a message with this server id is stored, which lets a message already received
     * be recognised before it is inserted again.
     */
    public boolean hasServerMessage(String serverId) {
        Realm realm = null;

        boolean result = false;
        try {
            realm = Realm.getDefaultInstance();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("serverId", serverId)
                    .findFirst();

            result = record != null;

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Tells whether a participant with this id is stored, whether or not it is marked deleted.
     */
    public boolean hasParticipant(String participantId) {
        Realm realm = null;

        boolean result = false;
        try {
            realm = Realm.getDefaultInstance();

            ParticipantRecord participant = realm.where(ParticipantRecord.class)
                    .equalTo("id", participantId)
                    .findFirst();

            result = participant != null;

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns the conversation's newest message by sentAt, converted without recipient statuses;
     * with no messages, or on failure, the result is null.
     */
    public Message getLatestMessage(String conversationId) {
        Realm realm = null;
        Message result = null;
        try {
            realm = Realm.getDefaultInstance();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("conversation.id", conversationId)
                    .findAllSorted("sentAt", Sort.DESCENDING).first();

            if (record != null) {
                result = toMessage(record);
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns the message at a position in the conversation ordered oldest sentAt first, so
     * position 0 is the first message and getMessageCount minus 1 the newest. Unlike toMessage,
     * the result carries the recipient status map.
     */
    public Message getMessageByPosition(String conversationId, int position) {
        Realm realm = null;
        Message result = null;
        try {
            realm = Realm.getDefaultInstance();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("conversation.id", conversationId)
                    .findAllSorted("sentAt")
                    .get(position);

            if (record != null) {

                List<MessagePart> parts = toMessageParts(record.getMessageParts());

                // The copy is built field by field, as in getMessageById and getMessageByServerId,
                // so the returned message stays usable after this Realm instance is closed.
                result = new AnanseMessage();
                result.setId(record.getId());
                result.setServerId(record.getServerId());
                result.setOptions(new MessageOptions());
                result.setMessageParts(parts);
                result.setConversation(toConversation(record.getConversation()));
                result.setConvId(result.getConversation().getId());
                result.setSender(toParticipant(record.getSender()));
                if (record.getDevice() != null) {
                    result.setDeviceId(record.getDevice().getDeviceId());
                }
                result.setIsSent(record.getIsSent());
                result.setRead(record.getIsRead());
                result.setSentAt(record.getSentAt());
                result.setUpdatedAt(record.getUpdatedAt());
                result.setRecipientStatus(toRecipientStatus(record.getRecipientStatuses()));

                if (record.getMessageType() != null) {
                    result.setMessageType(MessageType.valueOf(record.getMessageType()));
                }
            }

            Log.d("Repository", "getMessage - position=" + position);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns the id of the conversation a message belongs to, or null when the message is
     * unknown.
     */
    public String getConversationIdByMessage(String id) {
        Realm realm = null;
        String result = null;
        try {
            realm = Realm.getDefaultInstance();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("id", id)
                    .findFirst();

            if (record != null) {
                result = record.getConversation().getId();
            }

            Log.d("Repository", "getConversationIdByMessage - id=" + id);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns a message by local id as a full copy including recipient statuses, or null when it
     * is unknown.
     */
    public Message getMessageById(String id) {
        Realm realm = null;
        Message result = null;
        try {
            realm = Realm.getDefaultInstance();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("id", id)
                    .findFirst();

            if (record != null) {

                List<MessagePart> parts = toMessageParts(record.getMessageParts());

                result = new AnanseMessage();
                result.setId(record.getId());
                result.setServerId(record.getServerId());
                result.setOptions(new MessageOptions());
                result.setMessageParts(parts);
                result.setConversation(toConversation(record.getConversation()));
                result.setConvId(result.getConversation().getId());
                result.setSender(toParticipant(record.getSender()));
                if (record.getDevice() != null) {
                    result.setDeviceId(record.getDevice().getDeviceId());
                }
                result.setIsSent(record.getIsSent());
                result.setSentAt(record.getSentAt());
                result.setUpdatedAt(record.getUpdatedAt());
                result.setRead(record.getIsRead());
                result.setRecipientStatus(toRecipientStatus(record.getRecipientStatuses()));

                if (record.getMessageType() != null) {
                    result.setMessageType(MessageType.valueOf(record.getMessageType()));
                }
            }
            Log.d("Repository", "getMessage - id=" + id);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Same copy as getMessageById, but the message is found by the id the server assigned, as
     * stored by updateMessageServerId or insertMessage.
     */
    public Message getMessageByServerId(String serverId) {
        Realm realm = null;
        Message result = null;
        try {
            realm = Realm.getDefaultInstance();

            MessageRecord record = realm.where(MessageRecord.class)
                    .equalTo("serverId", serverId)
                    .findFirst();

            if (record != null) {

                List<MessagePart> parts = toMessageParts(record.getMessageParts());

                result = new AnanseMessage();
                result.setId(record.getId());
                result.setServerId(record.getServerId());
                result.setOptions(new MessageOptions());
                result.setMessageParts(parts);
                result.setConversation(toConversation(record.getConversation()));
                result.setConvId(result.getConversation().getId());
                result.setSender(toParticipant(record.getSender()));
                if (record.getDevice() != null) {
                    result.setDeviceId(record.getDevice().getDeviceId());
                }
                result.setIsSent(record.getIsSent());
                result.setSentAt(record.getSentAt());
                result.setUpdatedAt(record.getUpdatedAt());
                result.setRead(record.getIsRead());
                result.setRecipientStatus(toRecipientStatus(record.getRecipientStatuses()));

                if (record.getMessageType() != null) {
                    result.setMessageType(MessageType.valueOf(record.getMessageType()));
                }
            }
            Log.d("Repository", "getMessageByServerId - id=" + serverId);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns up to five full users other than userId, most messaged first and by name on ties;
     * messageCount rises in addMessage for each member of the conversation.
     */
    public List<User> getRecentParticipants(String userId) {
        Realm realm = null;
        List<User> result = new ArrayList<>();
        try {
            realm = Realm.getDefaultInstance();

            RealmResults<ParticipantRecord> records = realm.where(ParticipantRecord.class)
                    .equalTo("isDeleted", false)
                    .equalTo("fullUser", true)
                    .notEqualTo("id", userId)
                    .findAllSorted(new String[] {"messageCount", "name"}, new Sort[] {Sort.DESCENDING, Sort.ASCENDING});
            // Capping at five: with 8 matches the first 5 are kept, with 3 all 3 are.
            List<ParticipantRecord> participants = records.subList(0, Math.min(5, records.size()));

            for (int i = 0; i < participants.size(); i++) {
                ParticipantRecord participantRecord = participants.get(i);
                result.add(toParticipant(participantRecord));
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Empties each table this class writes to in one transaction and resets the message count
     * cache only after the commit succeeds.
     */
    public void deleteAll() {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            realm.where(DeviceRecord.class).findAll().deleteAllFromRealm();
            realm.where(CallHistoryRecord.class).findAll().deleteAllFromRealm();
            realm.where(FileTransferHistoryRecord.class).findAll().deleteAllFromRealm();
            realm.where(MessagePartRecord.class).findAll().deleteAllFromRealm();
            realm.where(MessageRecord.class).findAll().deleteAllFromRealm();
            realm.where(RecipientStatusRecord.class).findAll().deleteAllFromRealm();
            realm.where(ConversationRecord.class).findAll().deleteAllFromRealm();
            realm.where(ParticipantRecord.class).findAll().deleteAllFromRealm();
            realm.where(StringRecord.class).findAll().deleteAllFromRealm();
            realm.where(EncryptedMessageRecord.class).findAll().deleteAllFromRealm();

            realm.commitTransaction();

            messageCountCache = new HashMap<>();

            Log.d("Repository", "deleteAll");

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Returns the queued encrypted payloads oldest first, copying receiver and device strings out
     * of their shared StringRecords.
     */
    public List<EncryptedMessage> getEncryptedMessages() {
        Realm realm = null;
        List<EncryptedMessage> result = new ArrayList<>();
        try {
            realm = Realm.getDefaultInstance();

            RealmResults<EncryptedMessageRecord> records = realm.where(EncryptedMessageRecord.class)
                    .findAllSorted("createdAt", Sort.ASCENDING);

            for (EncryptedMessageRecord record : records) {
                EncryptedMessage message = new EncryptedMessage();
                message.setId(record.getId());
                message.setEncryptedMessage(record.getEncryptedMessage());
                message.setConversationId(record.getConversationId());

                List<String> receivers = new ArrayList<>();
                for (StringRecord receiver : record.getReceivers()) {
                    receivers.add(receiver.getValue());
                }
                message.setReceivers(receivers);

                List<String> devices = new ArrayList<>();
                for (StringRecord device : record.getDevices()) {
                    devices.add(device.getValue());
                }
                message.setDevices(devices);
                message.setCreatedAt(record.getCreatedAt());

                result.add(message);
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Removes one queued encrypted payload by id; an unknown id commits an empty transaction.
     */
    public void deleteEncryptedMessage(String id) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            EncryptedMessageRecord record = realm.where(EncryptedMessageRecord.class)
                    .equalTo("id", id)
                    .findFirst();

            if (record != null) {
                record.deleteFromRealm();
            }

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Returns the root store stored by updateRootStore for one device of one participant, or null.
     */
    public String getRootStore(String userId, String deviceId) {
        Realm realm = null;

        String result = null;
        try {
            realm = Realm.getDefaultInstance();

            DeviceRecord record = realm.where(DeviceRecord.class)
                    .equalTo("user.id", userId)
                    .equalTo("deviceId", deviceId)
                    .findFirst();

            if (record != null) {
                result = record.getRootStore();
            }

            Log.d("Repository", "getRootStore - id=" + userId + " - deviceId=" + deviceId);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns the state blob stored by updateStateBlob for one device of one participant, or null.
     */
    public String getStateBlob(String userId, String deviceId) {
        Realm realm = null;

        String result = null;
        try {
            realm = Realm.getDefaultInstance();

            DeviceRecord record = realm.where(DeviceRecord.class)
                    .equalTo("user.id", userId)
                    .equalTo("deviceId", deviceId)
                    .findFirst();

            if (record != null) {
                result = record.getStateBlob();
            }

            Log.d("Repository", "getStateBlob - id=" + userId + " - deviceId=" + deviceId);

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns the deviceId of each device record for every participant; the same id appears twice
     * when two participants each have a device with that id.
     */
    public List<String> getDeviceIds() {
        Realm realm = null;
        List<String> result = new ArrayList<>();
        try {
            realm = Realm.getDefaultInstance();

            RealmResults<DeviceRecord> records = realm.where(DeviceRecord.class).findAll();
            for (int i = 0; i < records.size(); i++) {
                result.add(records.get(i).getDeviceId());
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns the device ids recorded for one participant, in Realm's order.
     */
    public List<String> getDeviceIdsForUser(String userId) {
        Realm realm = null;
        List<String> result = new ArrayList<>();
        try {
            realm = Realm.getDefaultInstance();

            RealmResults<DeviceRecord> records = realm.where(DeviceRecord.class)
                    .equalTo("user.id", userId)
                    .findAll();
            for (int i = 0; i < records.size(); i++) {
                result.add(records.get(i).getDeviceId());
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Builds a plain conversation from a record, copying member ids and flags but not the last
     * message, which callers set themselves. It opens no Realm, so the record's Realm must still
     * be open.
     */
    public Conversation toConversation(ConversationRecord record) {

        AnanseConversation conversation = new AnanseConversation();

        List<String> participants = new ArrayList<>();
        RealmList<ParticipantRecord> participantRecords = record.getParticipants();
        for (int i = 0; i < participantRecords.size(); i++) {
            participants.add(participantRecords.get(i).getId());
        }
        conversation.addParticipants(participants);
        conversation.setId(record.getId());
        conversation.setTitle(record.getTitle());
        conversation.setAvatarFilePath(record.getAvatarFilePath());
        conversation.setArchived(record.getIsArchived());
        conversation.setGroup(record.getIsGroup());
        conversation.setVerified(record.getIsVerified());
        conversation.setUnreadCount(record.getUnreadCount());
        conversation.setType(record.getType());
        conversation.setNotificationId(record.getNotificationId());

        return conversation;
    }

    /**
     * Turns ids into the matching stored participant records, in the ids' order and skipping
     * unknown ids. It opens its own default instance; on the same thread Realm returns the
     * instance the caller already holds, counted by reference, so closing it here leaves the
     * caller's open and the records usable in the caller's transaction.
     */
    public RealmList<ParticipantRecord> toParticipantList(List<String> ids) {
        RealmList<ParticipantRecord> result = new RealmList<>();
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            for (int i = 0; i < ids.size(); i++) {
                ParticipantRecord user = realm.where(ParticipantRecord.class)
                        .equalTo("id", ids.get(i))
                        .findFirst();

                if (user != null) {
                    result.add(user);
                }
            }
        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Copies a participant record into a new AnanseParticipant, including the message count used
     * for ranking.
     */
    User toParticipant(ParticipantRecord record) {
        User participant = new AnanseParticipant();
        participant.setId(record.getId());
        participant.setName(record.getName());
        participant.setContactId(record.getContactId());
        participant.setUsername(record.getUsername());
        participant.setEmail(record.getEmail());
        participant.setAvatarUrl(record.getAvatarUrl());
        participant.setFullUser(record.getFullUser());
        participant.setVerified(record.getVerified());
        participant.setMessageCount(record.getMessageCount());

        return participant;
    }

    /**
     * Finds a part by partId and copies it the same way toMessageParts does; null when absent or
     * on failure.
     */
    public MessagePart getMessagePart(String id) {
        Realm realm = null;
        MessagePart result = null;
        try {
            realm = Realm.getDefaultInstance();

            MessagePartRecord messagePart = realm.where(MessagePartRecord.class)
                    .equalTo("partId", id)
                    .findFirst();

            if (messagePart != null) {
                MessagePart part = new DefaultMessage(messagePart.getId(),
                        messagePart.getMimeType(),
                        messagePart.getData());
                part.setUrl(messagePart.getUrl());
                part.setFilePassword(messagePart.getFilePassword());
                part.setObjectName(messagePart.getObjectName());
                part.setSize(messagePart.getSize());
                part.setFileName(messagePart.getFileName());
                part.setFilePath(messagePart.getFilePath());
                part.setEncryptedFilePath(messagePart.getEncryptedFilePath());
                part.setProgress(messagePart.getProgress());
                part.setFileStatus(messagePart.getFileStatus());
                result = part;
            }

        } catch (Exception e) {
            Log.e("Repository", e.getMessage(), e);
            Log.e("Repository", Log.getStackTraceString(e));
            FirebaseCrash.report(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Converts a message record, or returns null for a null record. Recipient statuses are not
     * copied, unlike getMessageById, and the conversation comes from toConversation without its
     * own last message.
     */
    public Message toMessage(MessageRecord messageRecord) {
        Message message = null;
        if (messageRecord != null) {

            List<MessagePart> parts = toMessageParts(messageRecord.getMessageParts());

            message = new AnanseMessage();
            message.setId(messageRecord.getId());
            message.setServerId(messageRecord.getServerId());
            message.setOptions(new MessageOptions());
            message.setMessageParts(parts);
            message.setIsSent(messageRecord.getIsSent());
            message.setSentAt(messageRecord.getSentAt());
            message.setUpdatedAt(messageRecord.getUpdatedAt());
            message.setRead(messageRecord.getIsRead());
            message.setSender(toParticipant(messageRecord.getSender()));
            if (messageRecord.getDevice() != null) {
                message.setDeviceId(messageRecord.getDevice().getDeviceId());
            }
            message.setConversation(toConversation(messageRecord.getConversation()));
            message.setConvId(message.getConversation().getId());

            if (messageRecord.getMessageType() != null) {
                message.setMessageType(MessageType.valueOf(messageRecord.getMessageType()));
            }
        }
        return message;
    }

    /**
     * Maps each status entry to its participant id and parses the stored string with
     * MessageStatus.valueOf; the strings are written in this class from MessageStatus.toString().
     * When two entries share a participant, the later one is what remains in the map.
     */
    public Map<String, MessageStatus> toRecipientStatus(RealmList<RecipientStatusRecord> statuses) {
        Map<String, MessageStatus> result = new HashMap<>();

        for (RecipientStatusRecord record : statuses) {
            result.put(record.getParticipant().getId(), MessageStatus.valueOf(record.getStatus()));
        }
        return result;
    }

}
