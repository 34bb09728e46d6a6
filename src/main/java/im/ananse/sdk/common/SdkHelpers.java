/*
 * Collects static helpers shared across the SDK: SHA-256 hashing, path splitting, building
 * conversation ids, reading and writing identity values in the default SharedPreferences, and
 * handing outgoing messages to AnanseEndpointSyncService as an Intent. findContactsByEmail reads
 * the device address book, hashes each email and fills the static contacts map keyed by those
 * hashes. Callers therefore read that map after the call and see only the latest scan. There are
 * two id schemes: buildConversationId always derives the id from user ids, while
 * generateConversationId does so only for one participant and otherwise returns a random id.
 */
package im.ananse.sdk.common;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import im.ananse.realmpersistence.model.AnanseParticipant;
import im.ananse.sdk.Resources2;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.messages.Message;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SdkHelpers {
    /**
     * Returns 64 lowercase hex chars of the SHA-256 of the text's UTF-8 bytes. Any failure,
     * including a null text, is caught and rethrown as a RuntimeException.
     */
    public static String sha256Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            byte[] hashbytes = digest.digest(
                    text.getBytes(StandardCharsets.UTF_8));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hashbytes.length; i++) {
                // The 0xff mask stops sign extension: without it, byte -1 would become "ffffffff".
                // A result of one digit, such as "a" for 0x0A, gets a leading zero below and
                // becomes "0a".
                String hex = Integer.toHexString(0xff & hashbytes[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Joins the two parts with one '/', so ("a","b") gives "a/b"; doubled slashes are not
     * normalised.
     */
    public static String combinePath(String path, String next) {
        return path + "/" + next;
    }

    /**
     * Splits at the last '/', so "u1/dev/x" gives ("u1/dev","x"). With no '/' the index is -1 and
     * substring(0,-1) throws StringIndexOutOfBoundsException, which is why buildConversationId
     * checks contains("/") first.
     */
    public static Pair<String, String> splitPath(String path) {
        int index = path.lastIndexOf('/');

        return new Pair<>(path.substring(0, index), path.substring(index + 1));
    }

    /**
     * Sorting makes the id independent of participant order. A participant with '/' contributes
     * only the part before the last '/'; userId is used as given, and each user counts once, however
     * many devices it has. Example: "u2" with ["u3/dev", "u1", "u2/dev"] gives "u1_u2_u3".
     */
    public static String buildConversationId(String userId, List<String> participants) {
        Set<String> userIds = new HashSet<>();
        for(String participant: participants) {
            if (participant.contains("/")) {
                userIds.add(SdkHelpers.splitPath(participant).first);
            }
            else {
                userIds.add(participant);
            }
        }
        // userId is added to the same set after the loop, so a userId that is also among the
        // participants appears only once.
        userIds.add(userId);
        List<String> sortedUserIds = new ArrayList<>(userIds);
        Collections.sort(sortedUserIds);
        String prefix = TextUtils.join("_", sortedUserIds);
        return prefix;
    }

    /**
     * This map is static and public, and each findContactsByEmail call replaces it entirely. It
     * holds only the latest scan, keyed by the SHA-256 hex of each email, and access to it is not
     * synchronised.
     */
    public static Map<String, User> contacts = new HashMap<>();

    /**
     * Packs the message and its routing data into extras and starts AnanseEndpointSyncService,
     * which does the actual sending. isPhoneCall and isResend are unboxed by putBoolean, so a null
     * value throws NullPointerException.
     */
    public static void sendMessage(Context context, Message message, String senderId, Boolean isPhoneCall, ArrayList<String> receivers, Boolean isResend) {
        String message_json = FileUtility.messageToJson(message);

        Intent intent = new Intent(context, AnanseEndpointSyncService.class);
        Bundle extras = new Bundle();
        // SERVER_ID is left out for a null or empty id, so the service finds the key missing
        // rather than empty.
        if (message.getServerId() != null && !message.getServerId().isEmpty()) {
            extras.putString("SERVER_ID", message.getServerId());
        }
        extras.putString("MESSAGE_ID", message.getId());
        extras.putString("SENDER_ID", senderId);
        if (message.getMessageType() != null) {
            extras.putString("MESSAGE_TYPE", message.getMessageType().getLabel());
        }
        extras.putString("MESSAGE", message_json);
        extras.putBoolean("IS_CALL", isPhoneCall);
        extras.putBoolean("IS_RESEND", isResend);
        if(message.getConversation() != null) {
            extras.putString("CONVERSATION_ID", message.getConversation().getId());
        }
        extras.putStringArrayList("RECEIVERS", receivers);
        intent.putExtras(extras);
        // putExtra after putExtras adds ACTION to the same extras, so every key arrives in one
        // bundle.
        intent.putExtra("ACTION", "SEND_MESSAGE");
        context.startService(intent);
    }

    /**
     * Returns null when no user id is stored, unlike getDeviceId, which defaults to an empty
     * string.
     */
    public static String getUserId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("USER_ID", null);
    }

    public static String getDeviceId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("DEVICE_ID", "");
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk asynchronously.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("DEVICE_ID", deviceId);
        editor.apply();
    }

    public static String getFcmToken(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("FCM_TOKEN", null);
    }

    /**
     * Both values go into one editor and one apply, so they take effect in memory together.
     */
    public static void saveRegistration(Context context, String fcmToken, String deviceId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("FCM_TOKEN", fcmToken);
        editor.putString("DEVICE_ID", deviceId);
        editor.apply();
    }

    /**
     * With exactly one participant, returns the sorted ids joined by '_', so "u2" with ["u1"]
     * gives "u1_u2". Unlike buildConversationId, it strips no '/' suffix and merges no duplicates.
     * Any other count, including zero, gives a random UUID plus "-" plus userId, so each call
     * returns a different id.
     */
    public static String generateConversationId(String userId, List<String> participants) {
        String conversationId = "";
        if (participants.size() == 1) {
            List<String> sortedUserIds = new ArrayList<>();
            sortedUserIds.addAll(participants);
            sortedUserIds.add(userId);
            Collections.sort(sortedUserIds);
            String prefix = TextUtils.join("_", sortedUserIds);
            conversationId = prefix;
        } else {
            conversationId = UUID.randomUUID().toString() + "-" + userId;
        }
        return conversationId;
    }

    /**
     * Queries email rows whose address differs from exclude and returns the SHA-256 hashes of
     * those addresses in cursor order, without duplicates. A null exclude becomes the string
     * "null" through String.valueOf.
     */
    public static ArrayList<String> findContactsByEmail(Context context, String exclude) {
        ArrayList<String> contactHashes = new ArrayList<>();
        // The map is reset before the query, so after a failure it is empty or holds only the rows
        // read before the error.
        contacts = new HashMap<String, User>();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.DATA,
        };
        String filter = ContactsContract.CommonDataKinds.Email.DATA + " <> ?";
        String[] filterArgs = new String[]{String.valueOf(exclude)};

        Cursor people = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, filter, filterArgs, null);
        try {
            if (people.getCount() > 0) {
                while (people.moveToNext()) {
                    String email = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    String name = people.getString(people.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // hash starts as the raw address, read from the same column as email, and is
                    // replaced by its SHA-256 below.
                    String hash = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    int contactId = people.getInt(people.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                    // Builds the contact's photo directory Uri in the contacts provider; it is
                    // stored as the avatar URL and is a content: Uri rather than a web address.
                    Uri thumbnail = Uri.withAppendedPath(
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                    Log.i("Helpers", email + " - " + hash);

                    if (hash != null && !"".equals(hash)) {
                        hash = SdkHelpers.sha256Hex(hash);
                        // The first row for an address wins; later rows with the same email are
                        // skipped, even when they belong to another contact.
                        if (!contactHashes.contains(hash)) {
                            contactHashes.add(hash);

                            User contact = new AnanseParticipant();
                            contact.setName(name);
                            contact.setEmail(email);
                            contact.setAvatarUrl(thumbnail.toString());
                            contact.setContactId(contactId);

                            contacts.put(hash, contact);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An error while reading rows is logged, and the method still returns the hashes
            // gathered so far.
            Log.e("Helper", ex.getMessage(), ex);
        } finally {
            people.close();
        }

        return contactHashes;
    }

    /**
     * Sets the push and vibrate switches to true under keys read from string resources.
     */
    public static void enableNotificationPrefs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(Resources2.StringIds.pref_key_push_notification_switch), true);
        editor.putBoolean(context.getString(Resources2.StringIds.pref_key_vibrate_switch), true);
        editor.apply();
    }

    /**
     * Returns true when version is below the stored APP_LATEST_VERSION. When nothing is stored,
     * the default 0 means no non-negative version counts as outdated; with version 5 and a stored
     * 7 it returns true. A null version throws NullPointerException on unboxing.
     */
    public static boolean isAppOutdated(Context context, Integer version) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Integer latestVersion = prefs.getInt("APP_LATEST_VERSION", 0);
        return version < latestVersion;
    }
}
