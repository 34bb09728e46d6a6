/*
 * Keeps one WebSocket connection to a chat endpoint, turns incoming intents into JSON requests
 * sent over it, and routes each JSON reply by its "action" field into the chat store, local
 * broadcasts, follow-up requests or file-storage service starts. onHandleIntent sends at once when
 * the published socket is open; otherwise it queues the intent and calls connectWebSocket. That
 * method authorizes a new socket and, once the server accepts, publishes it, resends stored
 * encrypted messages, replays the queue and requests messages. Connection state is static and
 * shared by the worker and socket callback threads.
 */
package im.ananse.sdk.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import im.ananse.realmpersistence.model.EncryptedMessage;
import im.ananse.sdk.SdkConstants;
import im.ananse.sdk.AxolotlEncryption;
import im.ananse.sdk.audio.CallService;
import im.ananse.sdk.common.ErrorCode;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.jni.AnanseLibrary;
import im.ananse.sdk.storage.FileStorageService;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent for queued start requests one at a time on its worker thread,
 * but the socket callbacks below also call onHandleIntent directly, so request building runs on
 * both threads. The timers belong to each instance, while all connection state is static and
 * outlives any single service instance.
 */
public class AnanseEndpointSyncService extends IntentService {
    private static final String ENDPOINT_TAG = "AnanseEndpoint";

    /**
     * Set lazily by initMessageStore at the start of each onHandleIntent and fetched again by the
     * GET_CONTACTS reply handler. connectWebSocket is reached from onHandleIntent after that
     * set-up, so the reply handlers find the store ready.
     */
    private static ChatController messageStore;

    /**
     * Holds intents that arrived while no open, published socket existed, in arrival order.
     * Intents are added only when a USER_ID is stored, and an intent whose action is
     * AUTHORIZE_USER is not added. The queue is filled on the worker thread and drained on the
     * socket callback thread after a successful authorization, hence the concurrent type.
     */
    private static ConcurrentLinkedQueue<Intent> pendingIntents = new ConcurrentLinkedQueue<>();

    /**
     * Set to a socket only when the server accepts AUTHORIZE_USER, and to null when it rejects it,
     * so onHandleIntent never sends on a socket that has not been authorized. The close and end
     * callbacks leave it set, so each user also checks isOpen.
     */
    static WebSocket webSocket;

    /**
     * True from the start of a connect attempt until a failed connect, the authorization reply,
     * close or end. While it is set, onHandleIntent queues intents without opening a second
     * connection.
     */
    static AtomicBoolean connecting = new AtomicBoolean();

    /**
     * Drives the keep-alive: each pong schedules one more ping sixty seconds later on this timer.
     */
    Timer pingTimer = new Timer();
    /**
     * Replaced rather than reused in scheduleIdleCheck, because a cancelled java.util.Timer throws
     * IllegalStateException on any further schedule call.
     */
    Timer idleTimer = new Timer();

    /**
     * Local clock minus server clock in milliseconds, taken from the authorization reply. Outgoing
     * timestamps subtract it: with a local clock of 10_500 and a server clock of 10_000 the offset
     * is 500, and a message created at local 20_500 is stamped 20_000. It stays 0 until a reply
     * carries serverTime.
     */
    public static Long serverTimeDiff = 0L;

    /**
     * IntentService uses this name for its worker thread.
     */
    public AnanseEndpointSyncService() {
        super("AnanseEndpointSyncService");
    }

    /**
     * Only the first call fetches the store; later calls keep the shared instance.
     */
    private static void initMessageStore(Context context) {
        if (messageStore == null) {
            messageStore = ChatController.getInstance(context);
        }
    }

    /**
     * Restarts a single 120-second countdown, dropping any earlier pending check. It runs for each
     * received text frame, each request sent through the common send in onHandleIntent and on
     * APP_BACKGROUND, so the check fires only after two minutes without any of these. When it
     * fires with APP_RUNNING false and a socket present, it asks CallService and closes the socket
     * only if the answer carries code 0.
     */
    public void scheduleIdleCheck() {
        idleTimer.cancel();
        idleTimer = new Timer();
        idleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, so the preference is read when the check fires,
                // not when it was scheduled.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // A missing APP_RUNNING value counts as not running, so the check goes ahead.
                Boolean isAppRunning = prefs.getBoolean("APP_RUNNING", false);

                if (!isAppRunning) {
                    if (webSocket != null) {
                        // The receiver is bound to the main looper, so its answer arrives on the
                        // main thread. Only code 0 closes the socket; any other code leaves it
                        // open, and no new check is scheduled until more traffic passes.
                        ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                if (resultCode == 0) {
                                    // Closes whichever socket the static field holds when the
                                    // answer arrives. The field itself stays set; the close
                                    // callback clears connecting so the next intent reconnects.
                                    webSocket.close();
                                }
                            }
                        };

                        // The question goes to CallService with the "exist" action and the
                        // receiver; whether to close rests on its reply.
                        Intent intent = new Intent(getApplicationContext(), CallService.class);
                        intent.setAction("im.ananse.action.exist");
                        intent.putExtra("RESULT_RECEIVER", resultReceiver);
                        getApplicationContext().startService(intent);
                    }
                }
            }
        }, 120_000);
    }

    /**
     * Opens and authorizes a new socket unless the published one is still open, in which case it
     * returns without touching connecting. Credentials and the endpoint are read once here and
     * captured by the callbacks, so preference changes made during the attempt do not affect it.
     * The connect is asynchronous: this method returns at once and everything else happens in the
     * callbacks.
     */
    public void connectWebSocket(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String accessToken = prefs.getString("ACCESS_TOKEN", "");
        final String userId = prefs.getString("USER_ID", "");
        final String deviceId = prefs.getString("DEVICE_ID", "");
        // The ENDPOINT_URL setting points the client at another chat server.
        final String endpointUrl = prefs.getString("ENDPOINT_URL", "https://endpoint.example/api");

        if (webSocket == null || !webSocket.isOpen()) {
            // Set before the asynchronous connect so that intents arriving meanwhile queue instead
            // of starting another connection.
            connecting.set(true);

            // The callbacks registered below run on the async client's own thread, not on the
            // service worker.
            AsyncHttpClient.getDefaultInstance().
                    websocket(endpointUrl, null, new AsyncHttpClient.WebSocketConnectCallback() {
                        @Override
                        public void onCompleted(Exception ex, final WebSocket _webSocket) {
                            // Cleared on failure here, and on success by the authorization
                            // reply. After a failure, queued intents stay in pendingIntents until
                            // the next onHandleIntent starts another attempt.
                            if (ex != null) {
                                // A failed connect is not retried here; the next handled intent
                                // starts a new attempt.
                                connecting.set(false);
                                ex.printStackTrace();
                            } else {
                                // The new socket is not yet in the static field, so onHandleIntent
                                // cannot send on it; authorization is therefore written to it
                                // directly.
                                Log.i(ENDPOINT_TAG, "WebSocket connected");
                                try {
                                    // Same request shape as the AUTHORIZE_USER case in
                                    // onHandleIntent: identity at the top level, token and user id
                                    // under data.
                                    JSONObject requestObject = new JSONObject();

                                    JSONObject dataObject = new JSONObject();
                                    dataObject.put("accessToken", accessToken);
                                    dataObject.put("userId", userId);

                                    requestObject.put("userId", userId);
                                    requestObject.put("deviceId", deviceId);
                                    requestObject.put("action", "AUTHORIZE_USER");
                                    requestObject.put("data", dataObject);

                                    // Logs the ids only, leaving the access token out.
                                    Log.i(ENDPOINT_TAG, "Authorize data: userId=" + userId + ", deviceId=" + deviceId);
                                    _webSocket.send(requestObject.toString());
                                } catch (JSONException jse) {
                                    // If building fails, no authorization goes out and connecting
                                    // stays set until the socket closes or ends.
                                    Log.e(ENDPOINT_TAG, jse.getMessage(), jse);
                                }

                                // Each text frame is parsed as a JSON object with an "action"
                                // field, and most handlers read a "data" object or array. Actions
                                // not listed in the switch are ignored.
                                _webSocket.setStringCallback(new WebSocket.StringCallback() {
                                    @Override
                                    @Keep   //To prevent progaurd from removing callback
                                    public void onStringAvailable(String data) {
                                        Log.i(ENDPOINT_TAG, "Received data: " + data);
                                        // Incoming traffic counts as activity for the idle check,
                                        // even a reply that then fails to parse.
                                        scheduleIdleCheck();

                                        try {
                                            // A frame that is not a JSON object, or lacks
                                            // "action", throws here and is logged by the catch at
                                            // the end.
                                            JSONObject resObject = new JSONObject(data);
                                            String action = resObject.getString("action");

                                            switch(action) {
                                                case "AUTHORIZE_USER":
                                                    JSONObject dataObject = resObject.getJSONObject("data");
                                                    // A reply without data.result throws, is logged, and
                                                    // leaves the socket unpublished with connecting
                                                    // still set until the socket closes.
                                                    Boolean result = dataObject.getBoolean("result");
                                                    if (result) {
                                                        // Without serverTime the previous offset is kept.
                                                        if (dataObject.has("serverTime")) {
                                                            Long serverTime = dataObject.getLong("serverTime");
                                                            Long localTime = new Date().getTime();

                                                            // A local clock behind the server gives a negative
                                                            // offset: local 9_800 and server 10_000 give -200,
                                                            // and outgoing timestamps are then moved forward by
                                                            // 200.
                                                            serverTimeDiff = localTime - serverTime;
                                                        }

                                                        Log.i(ENDPOINT_TAG, "Authorize success , timediff="+serverTimeDiff);

                                                        // Publishing comes first so that the onHandleIntent
                                                        // calls below see an open socket and send instead of
                                                        // queueing.
                                                        webSocket = _webSocket;
                                                        // Cleared only once the socket is published, so
                                                        // that no intent in between opens a second one.
                                                        connecting.set(false);

                                                        //Send pending messages
                                                        Intent intent = new Intent("RESEND_MESSAGE");
                                                        // Called directly on this callback thread; it
                                                        // resends all stored encrypted messages before any
                                                        // queued intent, so earlier unacknowledged messages
                                                        // go out first.
                                                        onHandleIntent(intent);

                                                        //Send pending intents
                                                        Boolean hasGetMessages = false;
                                                        // These calls run synchronously on the socket
                                                        // callback thread, not on the IntentService worker.
                                                        // The replay stops once the socket closes: an intent
                                                        // handled then goes back to the queue for the next
                                                        // connection.
                                                        // A queued GET_MESSAGES is noted so the fetch below
                                                        // is not sent twice.
                                                        if (pendingIntents != null) {
                                                            // Both checks are needed: the queue can run empty,
                                                            // and the socket can close mid-replay.
                                                            while (!pendingIntents.isEmpty() && _webSocket.isOpen()) {
                                                                Intent pendingIntent = pendingIntents.poll();

                                                                if ("GET_MESSAGES".equals(pendingIntent.getAction()))
                                                                    hasGetMessages = true;

                                                                // If the socket has closed by the time this intent
                                                                // is handled, onHandleIntent takes its other branch
                                                                // and, with connecting already cleared, also starts
                                                                // a new connection attempt.
                                                                onHandleIntent(pendingIntent);
                                                            }
                                                        }

                                                        // Each successful authorization ends with one
                                                        // message fetch, either a queued one or this one.
                                                        // The USER_ID extra is not read by the GET_MESSAGES
                                                        // case, which takes the user id from preferences.
                                                        if (!hasGetMessages) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("USER_ID", userId);

                                                            Intent getMessageIntent = new Intent("GET_MESSAGES");
                                                            getMessageIntent.putExtras(bundle);
                                                            onHandleIntent(getMessageIntent);
                                                        }

                                                        //Start ping
                                                        webSocket.ping(new Date().toString());
                                                    } else {
                                                        // On rejection the socket is closed and never
                                                        // published; queued intents remain, and the next
                                                        // attempt starts when onHandleIntent next runs.
                                                        Log.e(ENDPOINT_TAG, "Authorize fail, Websocket closed");

                                                        _webSocket.close();

                                                        webSocket = null;
                                                        connecting.set(false);
                                                    }

                                                    // Sent on success and rejection alike;
                                                    // LocalBroadcastManager delivers only to receivers
                                                    // inside this app process.
                                                    Intent msgIntent = new Intent();
                                                    msgIntent.setAction("ACTION_AUTHORIZE_USER_RESULT");
                                                    msgIntent.putExtra("RESULT", result);
                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);

                                                    break;

                                                // Passes the username from the reply to listeners of
                                                // ACTION_LOGIN_RESULT.
                                                case "GET_USERNAME":

                                                    dataObject = resObject.getJSONObject("data");

                                                    String username = dataObject.getString("username");

                                                    Intent loginIntent = new Intent();
                                                    loginIntent.setAction("ACTION_LOGIN_RESULT");
                                                    loginIntent.putExtra("USER_NAME", username);
                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(loginIntent);

                                                    break;

                                                case "CHECK_USER":

                                                    dataObject = resObject.getJSONObject("data");

                                                    // The server's boolean answer is broadcast unchanged
                                                    // under RESULT.
                                                    Boolean checkResult = dataObject.getBoolean("result");

                                                    Intent checkUserIntent = new Intent();
                                                    checkUserIntent.setAction("ACTION_CHECK_USER_RESULT");
                                                    checkUserIntent.putExtra("RESULT", checkResult);
                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(checkUserIntent);

                                                    break;

                                                case "CREATE_USER":
                                                    dataObject = resObject.getJSONObject("data");

                                                    // The server-assigned id travels as a string in
                                                    // RESULT of ACTION_CREATE_USER_RESULT.
                                                    String serverId = dataObject.getString("serverId");

                                                    Intent createUserIntent = new Intent();
                                                    createUserIntent.setAction("ACTION_CREATE_USER_RESULT");
                                                    createUserIntent.putExtra("RESULT", serverId);
                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(createUserIntent);

                                                    break;

                                                case "GET_USER":
                                                    dataObject = resObject.getJSONObject("data");

                                                    // The store records the user and returns the
                                                    // participant id, which then drives an immediate
                                                    // bundle request for that single participant.
                                                    String participantId = messageStore.updateUser(dataObject);

                                                    ArrayList<String> participantIds = new ArrayList<>();
                                                    participantIds.add(participantId);

                                                    Bundle bundle = new Bundle();
                                                    bundle.putStringArrayList("PARTICIPANTS", participantIds);

                                                    Intent bundleIntent = new Intent("GET_MESSAGE_BUNDLES");
                                                    bundleIntent.putExtras(bundle);
                                                    // The follow-up runs synchronously on this thread
                                                    // and, since the socket is open, sends
                                                    // GET_MESSAGE_BUNDLES with participantIds at once.
                                                    onHandleIntent(bundleIntent);

                                                    break;

                                                case "GET_CONTACTS":

                                                    ArrayList<String> addedContacts = new ArrayList<>();
                                                    // Unlike most replies, data here is an array.
                                                    JSONArray dataArray = resObject.getJSONArray("data");

                                                    messageStore = ChatController.getInstance(context);

                                                    // The cast assumes updateUsers returns an ArrayList.
                                                    participantIds = (ArrayList<String>) messageStore.updateUsers(dataArray);

                                                    // Adding the own id makes the bundle request cover
                                                    // this user's other devices as well.
                                                    participantIds.add(userId); //Include own user id

                                                    bundle = new Bundle();
                                                    bundle.putStringArrayList("PARTICIPANTS", participantIds);

                                                    Intent intentGBundle = new Intent("GET_MESSAGE_BUNDLES");
                                                    intentGBundle.putExtras(bundle);
                                                    onHandleIntent(intentGBundle);

                                                    break;

                                                case "GET_MESSAGE_BUNDLES":

                                                    dataArray = resObject.getJSONArray("data");

                                                    // Stored by the chat store; no request follows.
                                                    messageStore.storeMessageBundles(dataArray);

                                                    break;

                                                case "RESET_MESSAGE_BUNDLE":

                                                    dataObject = resObject.getJSONObject("data");

                                                    String toUserId = dataObject.getString("userId");
                                                    String toDeviceId = dataObject.getString("deviceId");

                                                    // The device id must be a decimal number:
                                                    // Long.parseLong throws NumberFormatException
                                                    // otherwise, which the catch at the end logs. The
                                                    // user id is passed as the string's bytes in the
                                                    // platform default charset.
                                                    AnanseLibrary.resetSessionState(toUserId.getBytes(), Long.parseLong(toDeviceId));

                                                    break;

                                                case "SEND_MESSAGE":

                                                    dataObject = resObject.getJSONObject("data");

                                                    String messageId = dataObject.getString("messageId");
                                                    String localMsgId = dataObject.getString("localMsgId");

                                                    // The server acknowledges a sent message by echoing
                                                    // its local id. Mapping it to the server id, marking
                                                    // it SENT and deleting the stored encrypted copy
                                                    // keep the next RESEND_MESSAGE from sending it
                                                    // again.
                                                    messageStore.setMessageServerId(localMsgId, messageId);
                                                    // Status is set for this user's device, using the
                                                    // ids captured when the connection opened.
                                                    messageStore.updateDeviceStatus(localMsgId, userId, deviceId, Message.MessageStatus.SENT);
                                                    messageStore.deleteEncryptedMessage(localMsgId);

                                                    break;

                                                case "GET_MESSAGES":

                                                    ArrayList<ServerMessage> messageInComings = new ArrayList<>();
                                                    JSONArray objects = resObject.getJSONArray("data");

                                                    ObjectMapper mapper = new ObjectMapper();
                                                    mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
                                                    mapper.enable(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS);
                                                    mapper.enable(SerializationFeature.WRITE_NULL_MAP_VALUES);

                                                    // Each element is parsed on its own, so one
                                                    // malformed message is logged and skipped while the
                                                    // rest are still processed; an empty array passes an
                                                    // empty list on.
                                                    for (int  i = 0; i < objects.length(); i++) {
                                                        try {
                                                            // The element is turned back into JSON text for
                                                            // Jackson to map onto ServerMessage.
                                                            ServerMessage messageInComing = mapper.readValue(objects.get(i).toString(), ServerMessage.class);
                                                            messageInComings.add(messageInComing);
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }

                                                    messageStore.processServerMessages(messageInComings);
                                                    break;

                                                case "GET_MESSAGE_STATUS":

                                                    ArrayList<ServerMessageStatus> messageStatusList = new ArrayList<>();
                                                    objects = resObject.getJSONArray("data");

                                                    mapper = new ObjectMapper();
                                                    mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
                                                    mapper.enable(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS);
                                                    mapper.enable(SerializationFeature.WRITE_NULL_MAP_VALUES);

                                                    for (int  i = 0; i < objects.length(); i++) {
                                                        try {
                                                            // Same per-element parsing as GET_MESSAGES: a bad
                                                            // status entry is skipped, the others are applied.
                                                            ServerMessageStatus messageStatus = mapper.readValue(objects.get(i).toString(), ServerMessageStatus.class);
                                                            messageStatusList.add(messageStatus);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    messageStore.updateMessageStatuses(messageStatusList);
                                                    break;

                                                case "GET_DEVICES":

                                                    List<Pair<String, String>> devices = new ArrayList<>();

                                                    dataArray = resObject.getJSONArray("data");

                                                    for(int i = 0; i < dataArray.length(); i++) {
                                                        // Each entry is split into a pair; only the second
                                                        // element, used as the device id, is kept below.
                                                        devices.add(SdkHelpers.splitPath(dataArray.get(i).toString()));
                                                    }

                                                    //convert to list
                                                    List<String> serverDeviceIds = new ArrayList<>();
                                                    for(Pair<String, String> item : devices) {
                                                        // The first element is dropped, so devices are
                                                        // compared by id alone, whichever user they belong
                                                        // to.
                                                        serverDeviceIds.add(item.second);
                                                    }

                                                    // Server device ids are compared with local
                                                    // device ids as strings. For example, server
                                                    // [1, 2, 3] and local [2, 4] fetch bundles for 1 and
                                                    // 3 and remove device 4.
                                                    List<String> localDeviceIds = messageStore.getDeviceIds();
                                                    // New devices are server ids minus local ids;
                                                    // removeAll drops every occurrence of each local id,
                                                    // and server order is kept.
                                                    List<String> newDevices = new ArrayList<>();

                                                    newDevices.addAll(serverDeviceIds);
                                                    newDevices.removeAll(localDeviceIds);

                                                    if (newDevices.size() != 0) {
                                                        bundle = new Bundle();
                                                        // newDevices is created as an ArrayList, so this
                                                        // cast matches; the request carries no participants
                                                        // and so takes the deviceIds branch.
                                                        bundle.putStringArrayList("DEVICE_ID", (ArrayList<String>)newDevices);

                                                        Intent gbIntent = new Intent("GET_MESSAGE_BUNDLES");
                                                        gbIntent.putExtras(bundle);
                                                        // Sent synchronously on this thread before stale
                                                        // devices are removed.
                                                        onHandleIntent(gbIntent);
                                                    }

                                                    //Remove stored devices the server no longer has
                                                    List<String> nonExistDevices = new ArrayList<>();
                                                    // The reverse difference: ids stored locally that
                                                    // the server did not list.
                                                    nonExistDevices.addAll(localDeviceIds);
                                                    nonExistDevices.removeAll(serverDeviceIds);

                                                    // Devices are removed only for ids that exist
                                                    // locally but not on the server.
                                                    if (nonExistDevices.size() != 0) {
                                                        messageStore.deleteDevices(nonExistDevices);
                                                    }

                                                    break;

                                                case "GET_GET_PRESIGNED_URL":

                                                    dataObject = resObject.getJSONObject("data");
                                                    // All five fields are required; a missing one throws
                                                    // and no download is started.
                                                    String url = dataObject.getString("url");
                                                    String objectName = dataObject.getString("objectName");
                                                    messageId = dataObject.getString("messageId");
                                                    String messagePartId = dataObject.getString("messagePartId");
                                                    String fileName = dataObject.getString("fileName");

                                                    // The download is handed to FileStorageService with
                                                    // the presigned URL and the names echoed back by the
                                                    // server.
                                                    Intent intent = new Intent(getApplicationContext(), FileStorageService.class);
                                                    intent.setAction("DOWNLOAD_FILE");
                                                    bundle = new Bundle();
                                                    bundle.putString("MESSAGE_ID", messageId);
                                                    bundle.putString("MESSAGE_PART_ID", messagePartId);
                                                    bundle.putString("NAME", objectName);
                                                    bundle.putString("FILE_NAME", fileName);
                                                    bundle.putString("FILE_URL", url);

                                                    intent.putExtras(bundle);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startService(intent);

                                                    break;

                                                case "GET_PUT_PRESIGNED_URL":

                                                    dataObject = resObject.getJSONObject("data");

                                                    url = dataObject.getString("url");
                                                    objectName = dataObject.getString("objectName");
                                                    messageId = dataObject.getString("messageId");
                                                    messagePartId = dataObject.getString("messagePartId");
                                                    String filePath = dataObject.getString("filePath");
                                                    // The uploader's id comes from the reply, not from
                                                    // preferences.
                                                    String senderId = dataObject.getString("userId");

                                                    // The upload is handed to FileStorageService under
                                                    // its UPLOAD_IMAGE action.
                                                    intent = new Intent(getApplicationContext(), FileStorageService.class);
                                                    intent.setAction("UPLOAD_IMAGE");

                                                    bundle = new Bundle();
                                                    bundle.putString("MESSAGE_ID", messageId);
                                                    bundle.putString("MESSAGE_PART_ID", messagePartId);
                                                    bundle.putString("SENDER_ID", senderId);
                                                    bundle.putString("FILE_PATH", filePath);
                                                    bundle.putString("FILE_URL", url);
                                                    bundle.putString("NAME", objectName);
                                                    intent.putExtras(bundle);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startService(intent);
                                                    break;
                                            }
                                        } catch (Exception ioe) {
                                            // A failure in one handler ends only that reply; the
                                            // socket and later replies carry on.
                                            Log.e(ENDPOINT_TAG, ioe.getMessage(), ioe);
                                        }
                                    }
                                });

                                _webSocket.setDataCallback(new DataCallback() {
                                    // Binary frames carry nothing used here: a notice is printed,
                                    // the content discarded and the buffers recycled.
                                    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
                                        System.out.println("I got some bytes!");
                                        byteBufferList.recycle();
                                    }
                                });

                                _webSocket.setClosedCallback(new CompletedCallback() {
                                    @Override
                                    public void onCompleted(Exception e) {
                                        // Clearing the flag lets the next intent start a new
                                        // connection.
                                        connecting.set(false);

                                        Log.i(ENDPOINT_TAG, "WebSocket closed");
                                    }
                                });

                                _webSocket.setEndCallback(new CompletedCallback() {
                                    @Override
                                    public void onCompleted(Exception e) {
                                        // Clears the flag as the close callback does, for a socket
                                        // that ends rather than closes.
                                        connecting.set(false);

                                        Log.i(ENDPOINT_TAG, "WebSocket ended");
                                    }
                                });

                                _webSocket.setPingCallback(new WebSocket.PingCallback() {
                                    @Override
                                    public void onPingReceived(String s) {
                                        // Incoming pings are only logged here.
                                        Log.i(ENDPOINT_TAG, "Ping: " + s);
                                    }
                                });

                                _webSocket.setPongCallback(new WebSocket.PongCallback() {
                                    @Override
                                    public void onPongReceived(String s) {
                                        Log.i(ENDPOINT_TAG, "Pong: " + s);
                                        // Each pong adds one task, so pings continue at
                                        // sixty-second spacing only while pongs keep arriving.
                                        pingTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                // Pings whichever socket is published at that
                                                // moment.
                                                if (webSocket != null) {
                                                    webSocket.ping(new Date().toString());
                                                }
                                            }
                                        }, 60000);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Two paths. With an open published socket it builds one JSON request for the intent's action,
     * sends it, restarts the idle check and reports success to an optional RESULT_RECEIVER.
     * Otherwise it queues the intent and starts a connection if none is in progress. It is entered
     * both from the IntentService worker and directly from the socket callbacks.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        initMessageStore(getApplicationContext());

        if (webSocket != null && webSocket.isOpen()) {
            // The native library is initialized on each handled intent; its encryption object is
            // used only by SEND_MESSAGE.
            AnanseLibrary.initialize(getApplicationContext());
            AxolotlEncryption encryption = AnanseLibrary.getAxolotlEncryption();

            // The action comes from the intent itself or, failing that, from an ACTION extra.
            String action = intent.getAction();
            if (action == null) {
                action = intent.getStringExtra("ACTION");
            }

            // An intent with no action, or an empty one, is dropped without a request or a result.
            if (action != null && !"".equals(action)) {
                try {
                    Bundle bundle;

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Read anew for each intent, so a changed user or device id applies from the
                    // next request.
                    String senderId = prefs.getString("USER_ID", "");
                    String accessToken = prefs.getString("ACCESS_TOKEN", "");
                    String deviceId = prefs.getString("DEVICE_ID", "");

                    bundle = intent.getExtras();

                    // Each request carries the user and device ids at the top level; each case
                    // adds "action" and "data". A case that adds no action leaves nothing to send,
                    // which the check after the switch relies on.
                    JSONObject requestObject = new JSONObject();
                    requestObject.put("userId", senderId);
                    requestObject.put("deviceId", deviceId);

                    switch (action) {
                        // Sends nothing; it only restarts the idle countdown.
                        case "APP_BACKGROUND":

                            scheduleIdleCheck();

                            break;

                        // Reached only when the socket is already published, since a fresh
                        // connection authorizes itself in connectWebSocket.
                        case "AUTHORIZE_USER":

                            JSONObject dataObject = new JSONObject();
                            dataObject.put("accessToken", accessToken);
                            dataObject.put("userId", senderId);

                            requestObject.put("userId", senderId);
                            requestObject.put("action", "AUTHORIZE_USER");
                            requestObject.put("data", dataObject);

                            break;

                        case "GET_USERNAME":

                            dataObject = new JSONObject();
                            dataObject.put("userId", bundle.getString("USER_ID"));

                            requestObject.put("action", "GET_USERNAME");
                            requestObject.put("data", dataObject);

                            break;

                        case "CHECK_USER":

                            dataObject = new JSONObject();
                            dataObject.put("username", bundle.getString("USER_NAME"));

                            requestObject.put("action", "CHECK_USER");
                            requestObject.put("data", dataObject);

                            break;

                        case "CREATE_USER":

                            dataObject = new JSONObject();
                            dataObject.put("userId", bundle.getString("USER_ID"));
                            dataObject.put("username", bundle.getString("USER_NAME"));
                            // The minimum and target SDK constants go out as the client and server
                            // API versions.
                            dataObject.put("clientApiVersion", SdkConstants.MIN_SDK_VERSION);
                            dataObject.put("serverApiVersion", SdkConstants.TARGET_SDK_VERSION);

                            // HASHES is read as a string array here but as a string list in
                            // GET_CONTACTS, so callers must put the type the action expects.
                            String[] hashArray = bundle.getStringArray("HASHES");
                            JSONArray hashArray2 = new JSONArray();
                            for (String item : hashArray) {
                                hashArray2.put(item);
                            }
                            dataObject.put("hashes", hashArray2);

                            requestObject.put("action", "CREATE_USER");
                            requestObject.put("data", dataObject);

                            break;

                        case "GET_USER":

                            dataObject = new JSONObject();
                            dataObject.put("userId", bundle.getString("USER_ID"));

                            requestObject.put("action", "GET_USER");
                            requestObject.put("data", dataObject);

                            break;

                        case "GET_CONTACTS":

                            dataObject = new JSONObject();

                            ArrayList<String> hashes = bundle.getStringArrayList("HASHES");
                            hashArray2 = new JSONArray();
                            for (String item : hashes) {
                                hashArray2.put(item);
                            }

                            dataObject.put("hashes", hashArray2);

                            requestObject.put("action", "GET_CONTACTS");
                            requestObject.put("data", dataObject);

                            break;

                        case "INVITE_FRIEND":

                            dataObject = new JSONObject();
                            // Email, sender name and recipient name go out as given in the extras.
                            dataObject.put("toEmail", bundle.getString("EMAIL"));
                            dataObject.put("fromName", bundle.getString("FROM_NAME"));
                            dataObject.put("toName", bundle.getString("TO_NAME"));

                            requestObject.put("action", "INVITE_FRIEND");
                            requestObject.put("data", dataObject);

                            break;

                        // Publishes a bundle for the device named in the extras, with the platform
                        // and the FCM_TOKEN preference, read as empty when absent.
                        case "SET_MESSAGE_BUNDLE":

                            dataObject = new JSONObject();
                            dataObject.put("userId", senderId);
                            dataObject.put("deviceId", bundle.getString("DEVICE_ID"));
                            dataObject.put("payload", bundle.getString("PAYLOAD"));
                            dataObject.put("platform", "Android");
                            dataObject.put("pushToken", prefs.getString("FCM_TOKEN", ""));

                            requestObject.put("action", "SET_MESSAGE_BUNDLE");
                            requestObject.put("data", dataObject);

                            break;

                        // Sends the stored FCM token for the device given in the extras; the token
                        // is not taken from the intent.
                        case "SET_PUSH_TOKEN":

                            dataObject = new JSONObject();
                            dataObject.put("userId", senderId);
                            dataObject.put("deviceId", bundle.getString("DEVICE_ID"));
                            dataObject.put("pushToken", prefs.getString("FCM_TOKEN", ""));

                            requestObject.put("action", "SET_PUSH_TOKEN");
                            requestObject.put("data", dataObject);

                            break;

                        // Participants take precedence: device ids are used only when no
                        // participant list is given. With both lists missing or empty, data stays
                        // empty and no request is sent. For example, PARTICIPANTS [a, b] with
                        // DEVICE_ID [7] sends participantIds [a, b] and ignores the device.
                        case "GET_MESSAGE_BUNDLES":

                            ArrayList<String> participants = bundle.getStringArrayList("PARTICIPANTS");
                            ArrayList<String> deviceIds = bundle.getStringArrayList("DEVICE_ID");

                            dataObject = new JSONObject();
                            if (participants != null && participants.size() != 0) {
                                JSONArray jaParts = new JSONArray();

                                for (String partId : participants) {
                                    jaParts.put(partId);
                                }

                                dataObject.put("participantIds", jaParts);
                            } else if (deviceIds != null && deviceIds.size() != 0) {
                                JSONArray jaDevices = new JSONArray();

                                for (String devId : deviceIds) {
                                    jaDevices.put(devId);
                                }

                                dataObject.put("deviceIds", jaDevices);
                            }

                            // True only when one of the two arrays was added above.
                            if (dataObject.keys().hasNext()) {
                                requestObject.put("action", "GET_MESSAGE_BUNDLES");
                                requestObject.put("data", dataObject);
                            }

                            break;

                        case "GET_DEVICES":

                            // Asks for the devices of all stored participants; the reply handler
                            // then syncs local devices against the answer.
                            List<User> userContacts = messageStore.getAllParticipants();

                            dataObject = new JSONObject();

                            JSONArray participantIds = new JSONArray();
                            for (User contact : userContacts) {
                                participantIds.put(contact.getId());
                            }

                            dataObject.put("userIds", participantIds);

                            requestObject.put("action", "GET_DEVICES");
                            requestObject.put("data", dataObject);

                            break;

                        case "GET_MESSAGES":

                            dataObject = new JSONObject();
                            // The user id comes from preferences, never from the extras.
                            dataObject.put("userId", senderId);

                            requestObject.put("action", "GET_MESSAGES");
                            requestObject.put("data", dataObject);

                            break;

                        // Builds an encrypted send: resolves the recipients, maps each to its
                        // device ids, adds the sender's other devices, encrypts once for all of
                        // them, keeps the ciphertext for resending, and sends it stamped with
                        // server-adjusted time.
                        case "SEND_MESSAGE":

                            String serverId = bundle.getString("SERVER_ID");
                            String messageId = bundle.getString("MESSAGE_ID");
                            // From here on senderId is the SENDER_ID extra, used for device
                            // lookup, statuses and senderOriginatorId; the request's top-level
                            // userId was already set from preferences.
                            senderId = bundle.getString("SENDER_ID");
                            String message = bundle.getString("MESSAGE");
                            String conversationId = bundle.getString("CONVERSATION_ID");
                            // A missing IS_CALL reads as false.
                            Boolean isCall = bundle.getBoolean("IS_CALL");
                            Boolean isResend = bundle.getBoolean("IS_RESEND", false);
                            String messageType = bundle.getString("MESSAGE_TYPE", "");
                            ArrayList<String> receivers = bundle.getStringArrayList("RECEIVERS");
                            List<String> devices = new ArrayList<>();

                            // Without a body or a receiver list no request is built and no status
                            // changes.
                            if (message == null || receivers == null) {
                                break;
                            }

                            Long localTime = new Date().getTime();
                            // Subtracting the offset turns the local clock into an estimate of
                            // server time, as worked out at serverTimeDiff.
                            Long adjustedTime = localTime - serverTimeDiff;

                            Date createdTime = new Date(adjustedTime);

                            // The flag is passed to encryption and cleared after a successful
                            // non-command send.
                            Boolean sessionStateExist = messageStore.getConversationFlag(conversationId);
                            ArrayList<String> recipients = new ArrayList<>();

                            // A resend goes to all receivers when the sender's own status is
                            // SENT_FAILED; otherwise only to receivers whose status is ERROR, each
                            // set back to PENDING. For example, statuses {alice: ERROR, bob: SENT,
                            // sender: SENT} resend to alice only. The stored message must exist
                            // for a resend.
                            if (isResend) {
                                Message storedMessage = messageStore.getMessage(messageId);
                                if (Message.MessageStatus.SENT_FAILED.equals(storedMessage.getRecipientStatus().get(senderId))) {
                                    recipients.addAll(receivers);
                                } else {
                                    for (String receiver : storedMessage.getRecipientStatus().keySet()) {
                                        if (storedMessage.getRecipientStatus().get(receiver).equals(Message.MessageStatus.ERROR)) {
                                            recipients.add(receiver);

                                            //Update device status from error to pending
                                            messageStore.updateDeviceStatus(messageId, receiver, deviceId, Message.MessageStatus.PENDING);
                                        }
                                    }
                                }

                                Log.i(ENDPOINT_TAG, "Resend messages to " + recipients.toString());
                            } else {
                                recipients.addAll(receivers);
                            }

                            // Two views of the same devices: dmIds maps each user to numeric
                            // device ids for encryption, while devices holds combined user/device
                            // paths for routing. A recipient with devices "1" and "5" gives a
                            // two-element array and two paths.
                            Map<String, long[]> dmIds = new HashMap<>();
                            for (String partId : recipients) {
                                List<String> dmIdStrings = messageStore.getDeviceIdsForUser(partId);
                                long[] dmIdObject = new long[dmIdStrings.size()];
                                for (int i = 0; i < dmIdStrings.size(); i++) {
                                    // A non-numeric device id throws NumberFormatException, a kind
                                    // of IllegalArgumentException, so it lands in the first catch
                                    // below.
                                    dmIdObject[i] = Long.parseLong(dmIdStrings.get(i));
                                    devices.add(SdkHelpers.combinePath(partId, String.valueOf(dmIdStrings.get(i))));
                                }

                                dmIds.put(partId, dmIdObject);
                            }

                            List<String> otherDeviceIds = messageStore.getDeviceIdsForUser(senderId);
                            // Removes the first entry equal to this device's id, so the sender's
                            // other devices get a copy but this device does not.
                            otherDeviceIds.remove(deviceId); //Remove source device id from the list

                            long[] otherDeviceIdList = new long[otherDeviceIds.size()];
                            for (int i = 0; i < otherDeviceIds.size(); i++) {
                                otherDeviceIdList[i] = Long.parseLong(otherDeviceIds.get(i));
                                devices.add(SdkHelpers.combinePath(senderId, String.valueOf(otherDeviceIds.get(i))));
                            }

                            // The sender's entry is added even as an empty array.
                            dmIds.put(senderId, otherDeviceIdList);

                            //Encrypt message and store Encrypted message
                            if (MessageType.Command.toString().equals(messageType)) {
                                // Commands skip the recipient check, the SENT_FAILED marking and
                                // the stored copy, so they are not resent on reconnection; the
                                // third argument is true for them.
                                message = encryption.encryptMessage(message, dmIds, true);
                            } else {
                                // A resend that found no ERROR receivers ends here with nothing
                                // sent.
                                if (recipients.size() <= 0)
                                    break;

                                //Update device 'source' status to pending
                                if (isResend) {
                                    // The sender's own status goes back to PENDING before the
                                    // retry, as the receivers' statuses did above.
                                    messageStore.updateDeviceStatus(messageId, senderId, deviceId, Message.MessageStatus.PENDING);
                                }

                                message = encryption.encryptMessage(message, dmIds, sessionStateExist);
                                // A null result means encryption failed: the message is marked
                                // SENT_FAILED for this device, except for calls, and nothing is
                                // sent.
                                if (message == null) {
                                    if (!isCall)
                                        messageStore.updateDeviceStatus(messageId, senderId, deviceId, Message.MessageStatus.SENT_FAILED);

                                    break;
                                } else {
                                    // After a send that carried session state, the flag is cleared
                                    // so later sends pass false.
                                    if (sessionStateExist)
                                        messageStore.setFlag(SdkHelpers.buildConversationId(senderId, receivers), false);

                                    // The ciphertext is kept under the local message id until the
                                    // server's SEND_MESSAGE reply deletes it; until then each new
                                    // connection resends it through RESEND_MESSAGE with the same
                                    // device list and creation time.
                                    EncryptedMessage encryptedMessage = new EncryptedMessage();
                                    encryptedMessage.setId(messageId);
                                    encryptedMessage.setEncryptedMessage(message);
                                    encryptedMessage.setConversationId(conversationId);
                                    encryptedMessage.setReceivers(receivers);
                                    encryptedMessage.setDevices(devices);
                                    encryptedMessage.setCreatedAt(createdTime);
                                    messageStore.saveEncryptedMessage(encryptedMessage);
                                }
                            }

                            JSONArray messageDMIDs = new JSONArray();
                            for (String dmId : devices) {
                                messageDMIDs.put(dmId);
                            }

                            dataObject = new JSONObject();

                            // A server id is included only when the extras carry a non-empty one.
                            if (serverId != null && !"".equals(serverId))
                                dataObject.put("messageId", serverId);

                            dataObject.put("localMsgId", messageId);
                            dataObject.put("senderOriginatorId", SdkHelpers.combinePath(senderId, deviceId));
                            dataObject.put("body", message);
                            dataObject.put("receiverOriginatorIds", messageDMIDs);
                            // The adjusted creation time, also stored with the encrypted copy.
                            dataObject.put("timestamp", createdTime.getTime());

                            requestObject.put("action", "SEND_MESSAGE");
                            requestObject.put("data", dataObject);

                            Log.i(ENDPOINT_TAG, "sendMessage - id=" + messageId);

                            break;

                        case "RESEND_MESSAGE":

                            // Sends each stored encrypted message straight away inside the loop,
                            // reusing one request object whose data is replaced each time. These
                            // sends bypass the common send below, so they neither restart the idle
                            // check nor answer a RESULT_RECEIVER.
                            List<EncryptedMessage> messages = messageStore.getEncryptedMessages();
                            // The user id here comes from SdkHelpers rather than from the
                            // preferences read above.
                            senderId = SdkHelpers.getUserId(getApplicationContext());

                            for (final EncryptedMessage msg : messages) {
                                messageDMIDs = new JSONArray();
                                for (String item : msg.getDevices()) {
                                    messageDMIDs.put(item);
                                }

                                dataObject = new JSONObject();
                                dataObject.put("localMsgId", msg.getId());
                                dataObject.put("senderOriginatorId", SdkHelpers.combinePath(senderId, deviceId));
                                dataObject.put("body", msg.getEncryptedMessage());
                                dataObject.put("receiverOriginatorIds", messageDMIDs);
                                // Keeps the original creation time, so a resend carries the same
                                // timestamp as the first attempt.
                                dataObject.put("timestamp", msg.getCreatedAt().getTime());

                                requestObject.put("action", "SEND_MESSAGE");
                                requestObject.put("data", dataObject);

                                Log.i(ENDPOINT_TAG, "resendMessage - id=" + msg.getId());
                                webSocket.send(requestObject.toString());
                            }
                            // Each stored message went out above, so nothing is left to send.
                            requestObject.remove("action");

                            break;

                        case "DELETE_MESSAGES":

                            // Without a MESSAGE_ID list nothing is sent.
                            ArrayList<String> msgIds = bundle.getStringArrayList("MESSAGE_ID");
                            if (msgIds != null) {
                                JSONArray jaMsgIds = new JSONArray();
                                for (String msgId : msgIds) {
                                    jaMsgIds.put(msgId);
                                }

                                dataObject = new JSONObject();
                                dataObject.put("messageIds", jaMsgIds);

                                requestObject.put("action", "DELETE_MESSAGES");
                                requestObject.put("data", dataObject);

                                Log.i(ENDPOINT_TAG, "deleteMessages - ids=" + msgIds.toString());
                            }

                            break;

                        case "SET_MESSAGE_STATUS":

                            // One entry per id, all with the same status: ids [m1, m2] with status
                            // S give [{messageId: m1, status: S}, {messageId: m2, status: S}].
                            JSONArray ja = new JSONArray();
                            msgIds = bundle.getStringArrayList("MESSAGE_ID");
                            String status = bundle.getString("MESSAGE_STATUS");

                            for (String id : msgIds) {
                                JSONObject jo = new JSONObject();
                                jo.put("messageId", id);
                                jo.put("status", status);

                                ja.put(jo);
                            }

                            requestObject.put("action", "SET_MESSAGE_STATUS");
                            requestObject.put("data", ja);

                            break;

                        case "GET_MESSAGE_STATUS":

                            // The request carries an empty data object; the reply lists the
                            // statuses.
                            dataObject = new JSONObject();

                            requestObject.put("action", "GET_MESSAGE_STATUS");
                            requestObject.put("data", dataObject);

                            break;

                        case "GET_GET_PRESIGNED_URL":

                            dataObject = new JSONObject();
                            // The server echoes these fields in its reply, whose handler then
                            // starts the download.
                            dataObject.put("objectName", bundle.getString("NAME"));
                            dataObject.put("messageId", bundle.getString("MESSAGE_ID"));
                            dataObject.put("messagePartId", bundle.getString("MESSAGE_PART_ID"));
                            dataObject.put("fileName", bundle.getString("FILE_NAME"));

                            requestObject.put("action", "GET_GET_PRESIGNED_URL");
                            requestObject.put("data", dataObject);

                            break;

                        case "GET_PUT_PRESIGNED_URL":

                            dataObject = new JSONObject();
                            // Echoed back in the reply, whose handler starts the upload with the
                            // returned URL.
                            dataObject.put("messageId", bundle.getString("MESSAGE_ID"));
                            dataObject.put("messagePartId", bundle.getString("MESSAGE_PART_ID"));
                            dataObject.put("filePath", bundle.getString("FILE_PATH"));
                            dataObject.put("userId", bundle.getString("SENDER_ID"));

                            requestObject.put("action", "GET_PUT_PRESIGNED_URL");
                            requestObject.put("data", dataObject);

                            break;
                    }

                    // The socket is checked again because it may have closed while the request was
                    // built; then the request is not sent and the intent is not queued.
                    if (webSocket != null && webSocket.isOpen() && requestObject.has("action")) {
                        String data = requestObject.toString();

                        webSocket.send(data);

                        //Keep the access token out of the log
                        if ("AUTHORIZE_USER".equals(requestObject.optString("action")))
                            Log.i(ENDPOINT_TAG, "Send data: action=AUTHORIZE_USER");
                        else
                            Log.i(ENDPOINT_TAG, "Send data: " + data);

                        // Each request sent here restarts the idle countdown.
                        scheduleIdleCheck();

                        // A caller waiting for the request, such as an invite, learns it went out.
                        ResultReceiver sentReceiver = intent.getParcelableExtra("RESULT_RECEIVER");
                        if (sentReceiver != null) {
                            // Activity.RESULT_OK is -1, distinct from the 0 the catches below send
                            // on failure.
                            sentReceiver.send(Activity.RESULT_OK, null);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // IllegalArgumentException, including NumberFormatException from device id
                    // parsing, gets the same handling as the general catch below.
                    Log.e(ENDPOINT_TAG, "" + e.getMessage());
                    Log.e(ENDPOINT_TAG, Log.getStackTraceString(e));

                    //Report the failure only while a network is connected
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // While offline, failures are only logged; with a connection they also go to
                    // crash reporting and to an analytics event named after
                    // ErrorCode.NetworkNotSend, carrying its code and the message.
                    if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                        FirebaseCrash.report(e);

                        Bundle bundle = new Bundle();
                        bundle.putInt("Code", ErrorCode.NetworkNotSend.getCode());
                        bundle.putString("Reason", e.getMessage());
                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(ErrorCode.NetworkNotSend.name(), bundle);
                    }

                    // Any RESULT_RECEIVER on the failed intent is sent code 0.
                    ResultReceiver resultReceiver = intent.getParcelableExtra("RESULT_RECEIVER");
                    if (resultReceiver != null) {
                        resultReceiver.send(0, null);
                    }
                } catch (Exception e) {
                    // Catches JSON errors and any other failure while building or sending, with
                    // the same logging, reporting and result code as above.
                    Log.e(ENDPOINT_TAG, "" + e.getMessage());
                    Log.e(ENDPOINT_TAG, Log.getStackTraceString(e));

                    //Report the failure only while a network is connected
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                        FirebaseCrash.report(e);

                        Bundle bundle = new Bundle();
                        bundle.putInt("Code", ErrorCode.NetworkNotSend.getCode());
                        bundle.putString("Reason", e.getMessage());
                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(ErrorCode.NetworkNotSend.name(), bundle);
                    }

                    ResultReceiver resultReceiver = intent.getParcelableExtra("RESULT_RECEIVER");
                    if (resultReceiver != null) {
                        resultReceiver.send(0, null);
                    }
                }
            }
        } else {
            // No open published socket: the intent is kept for later instead of being sent.
            String senderId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("USER_ID", "");
            // Without a stored user id the intent is dropped and no connection is attempted.
            if (!"".equals(senderId)) {
                //Add to pending intents if userid is present. An AUTHORIZE_USER is not: the
                // connection authorizes itself and answers it.
                if (!"AUTHORIZE_USER".equals(intent.getAction())) pendingIntents.add(intent);

                // No new attempt starts while one is in progress; connectWebSocket returns at once
                // and the queue is drained after authorization.
                if (!connecting.get()) {
                    connectWebSocket(getApplicationContext());
                }
            }
        }
    }

}
