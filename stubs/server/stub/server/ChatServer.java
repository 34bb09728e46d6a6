// Stands in for the chat server that AnanseEndpointSyncService talks to over one WebSocket: users
// and usernames, contact hashes, pre-key bundles per device, end-to-end encrypted messages with a
// delivery status per receiving device, presigned file URLs and invites. It pushes GET_MESSAGES and
// GET_MESSAGE_STATUS frames to connected devices, since the client never polls.
package stub.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class ChatServer extends WebSocketServer {

    /** One message and its delivery status on each receiving device ("user/device" paths). */
    private static final class StoredMessage {
        final String id = UUID.randomUUID().toString();
        String sender;
        String localMsgId;
        String body;
        long timestamp;
        final List<String> receivers = new ArrayList<>();
        final Map<String, String> deviceStatus = new LinkedHashMap<>();
        /** Receiving devices that deleted the message. */
        final Set<String> deletedBy = new HashSet<>();
    }

    private final ObjectMapper json = new ObjectMapper();
    private final SignIn signIn;
    private final FileStore files;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    /** Authorized connections by "user/device". */
    private final Map<String, WebSocket> devices = new HashMap<>();
    /** userId → the data of its CREATE_USER request (username, hashes, clientApiVersion). */
    private final Map<String, JsonNode> users = new LinkedHashMap<>();
    /** userId → deviceId → pre-key bundle payload. */
    private final Map<String, Map<String, String>> bundles = new LinkedHashMap<>();
    private final Map<String, StoredMessage> messages = new LinkedHashMap<>();
    private final List<Map<String, String>> invites = new ArrayList<>();
    /** "user/device" → the push token it was sent; nothing is pushed with it. */
    private final Map<String, String> pushTokens = new HashMap<>();

    ChatServer(int port, SignIn signIn, FileStore files) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.signIn = signIn;
        this.files = files;
        setReuseAddr(true);
    }

    void awaitStart() throws IOException {
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("chat server did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (startError != null) throw new IOException(startError);
    }

    synchronized List<Map<String, String>> invites() {
        return new ArrayList<>(invites);
    }

    synchronized String pushToken(String path) {
        return pushTokens.get(path);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String path = conn.getAttachment();
        if (path != null) devices.remove(path, conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
        ex.printStackTrace();
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        try {
            JsonNode frame = json.readTree(text);
            String action = frame.path("action").asText();
            JsonNode data = frame.path("data");
            if ("AUTHORIZE_USER".equals(action)) {
                authorize(conn, frame.path("deviceId").asText(), data);
                return;
            }
            String me = conn.getAttachment();
            if (me == null) return; // not authorized: the client sends nothing else before that
            String userId = me.substring(0, me.lastIndexOf('/'));
            switch (action) {
                case "GET_USERNAME":
                    send(conn, action, object().put("username", users.getOrDefault(
                            data.path("userId").asText(), object()).path("username").asText("")));
                    break;
                case "CHECK_USER":
                    boolean taken = false;
                    for (JsonNode user : users.values()) {
                        taken |= user.path("username").asText().equals(data.path("username").asText());
                    }
                    send(conn, action, object().put("result", taken));
                    break;
                case "CREATE_USER":
                    for (Map.Entry<String, JsonNode> user : users.entrySet()) {
                        if (!user.getKey().equals(userId)
                                && user.getValue().path("username").asText().equals(data.path("username").asText())) {
                            // A name held by another user gets no reply frame, only a line on
                            // stderr, so the client's CREATE_USER stays unanswered; the same user
                            // may create again under its own name.
                            System.err.println("CREATE_USER: the name " + data.path("username") + " is taken");
                            return;
                        }
                    }
                    users.put(userId, data);
                    send(conn, action, object().put("serverId", userId));
                    break;
                case "GET_USER":
                    String askedId = data.path("userId").asText();
                    JsonNode user = users.getOrDefault(askedId, object());
                    send(conn, action, object().put("userId", askedId)
                            .put("username", user.path("username").asText(""))
                            .put("clientApiVersion", user.path("clientApiVersion").asInt()));
                    break;
                case "GET_CONTACTS":
                    Set<String> asked = strings(data.path("hashes"));
                    ArrayNode contacts = json.createArrayNode();
                    for (Map.Entry<String, JsonNode> entry : users.entrySet()) {
                        Set<String> matched = strings(entry.getValue().path("hashes"));
                        matched.retainAll(asked);
                        if (!entry.getKey().equals(userId) && !matched.isEmpty()) {
                            ObjectNode contact = contacts.addObject().put("userId", entry.getKey())
                                    .put("username", entry.getValue().path("username").asText(""));
                            matched.forEach(contact.putArray("hashes")::add);
                        }
                    }
                    send(conn, action, contacts);
                    break;
                case "INVITE_FRIEND":
                    Map<String, String> invite = new LinkedHashMap<>();
                    invite.put("fromUserId", userId);
                    for (String key : new String[]{"toEmail", "fromName", "toName"}) {
                        invite.put(key, data.path(key).asText(""));
                    }
                    // Invites are only kept for invites(); no mail or other message goes out.
                    invites.add(invite);
                    break;
                case "SET_MESSAGE_BUNDLE":
                    bundles.computeIfAbsent(userId, id -> new LinkedHashMap<>())
                            .put(data.path("deviceId").asText(), data.path("payload").asText());
                    break;
                case "GET_MESSAGE_BUNDLES":
                    Set<String> userIds = strings(data.path("participantIds"));
                    Set<String> deviceIds = strings(data.path("deviceIds"));
                    ArrayNode found = json.createArrayNode();
                    bundles.forEach((owner, byDevice) -> byDevice.forEach((device, payload) -> {
                        // A bundle matches if its owner is among participantIds or its device id
                        // is among deviceIds, whoever owns it.
                        if (userIds.contains(owner) || deviceIds.contains(device)) {
                            found.addObject().put("userId", owner).put("deviceId", device).put("payload", payload);
                        }
                    }));
                    send(conn, action, found);
                    break;
                case "GET_DEVICES":
                    ArrayNode paths = json.createArrayNode();
                    for (String owner : strings(data.path("userIds"))) {
                        bundles.getOrDefault(owner, Map.of()).keySet().forEach(device -> paths.add(owner + "/" + device));
                    }
                    send(conn, action, paths);
                    break;
                case "GET_MESSAGES":
                    ArrayNode pending = json.createArrayNode();
                    for (StoredMessage message : messages.values()) {
                        if ("PENDING".equals(message.deviceStatus.get(me)) && !message.deletedBy.contains(me)) {
                            pending.add(toJson(message));
                        }
                    }
                    send(conn, action, pending);
                    break;
                case "SEND_MESSAGE":
                    sendMessage(conn, me, data);
                    break;
                case "SET_MESSAGE_STATUS":
                    Map<String, Set<StoredMessage>> bySender = new LinkedHashMap<>();
                    for (JsonNode entry : data) {
                        StoredMessage message = messages.get(entry.path("messageId").asText());
                        if (message != null && message.receivers.contains(me)) {
                            message.deviceStatus.put(me, entry.path("status").asText());
                            bySender.computeIfAbsent(message.sender, s -> new LinkedHashSet<>()).add(message);
                        }
                    }
                    // Status changes go out only as pushes to each sender's open connection; the
                    // setting device gets no direct reply, and a sender that is offline reads them
                    // later with GET_MESSAGE_STATUS.
                    bySender.forEach((sender, changed) -> push(sender, "GET_MESSAGE_STATUS", statuses(changed)));
                    break;
                case "GET_MESSAGE_STATUS":
                    List<StoredMessage> sent = new ArrayList<>();
                    for (StoredMessage message : messages.values()) {
                        if (message.sender.equals(me)) sent.add(message);
                    }
                    send(conn, action, statuses(sent));
                    break;
                case "DELETE_MESSAGES":
                    // DELETE_MESSAGES gets no reply; a sender's delete removes the message for all
                    // receivers, while a receiver's delete only hides it from its own GET_MESSAGES
                    // until a resend lists that device again.
                    for (String id : strings(data.path("messageIds"))) {
                        StoredMessage message = messages.get(id);
                        if (message == null) continue;
                        if (message.sender.equals(me)) {
                            messages.remove(id);
                        } else if (message.receivers.contains(me)) {
                            message.deletedBy.add(me);
                        }
                    }
                    break;
                case "GET_PUT_PRESIGNED_URL":
                case "GET_GET_PRESIGNED_URL":
                    // The reply echoes the request's fields; a PUT gets a fresh random object
                    // name, and a GET keeps the one asked for.
                    ObjectNode reply = data.isObject() ? ((ObjectNode) data).deepCopy() : object();
                    boolean put = "GET_PUT_PRESIGNED_URL".equals(action);
                    String objectName = put ? UUID.randomUUID().toString() : data.path("objectName").asText();
                    reply.put("objectName", objectName).put("url", files.presign(put ? "PUT" : "GET", objectName));
                    send(conn, action, reply);
                    break;
                case "SET_PUSH_TOKEN":
                    pushTokens.put(userId + "/" + data.path("deviceId").asText(), data.path("pushToken").asText());
                    break;
                // Actions not listed above get no reply and change nothing.
                default:
                    // Anything else: there is no push service behind this server.
                    break;
            }
        } catch (Exception e) {
            System.err.println("Dropped frame " + text);
            e.printStackTrace();
        }
    }

    /** Answers true only for an access token that the sign-in stand-in issued to this user id. */
    private void authorize(WebSocket conn, String deviceId, JsonNode data) throws JsonProcessingException {
        String userId = data.path("userId").asText();
        // asText(null) gives null for a missing token, and an empty userId never passes, so an
        // unknown token or user is refused and the connection closed.
        boolean result = !userId.isEmpty() && userId.equals(signIn.userIdFor(data.path("accessToken").asText(null)));
        send(conn, "AUTHORIZE_USER", object().put("result", result).put("serverTime", System.currentTimeMillis()));
        if (result) {
            String path = userId + "/" + deviceId;
            conn.setAttachment(path);
            devices.put(path, conn);
        } else {
            conn.close();
        }
    }

    /**
     * A new message gets a server id and PENDING for each receiving device. A resend (with
     * messageId) replaces the body and sets the listed devices back to PENDING. The same local
     * message sent again without its server id (RESEND_MESSAGE after a lost ack) is only acked.
     */
    private void sendMessage(WebSocket conn, String me, JsonNode data) throws JsonProcessingException {
        String localMsgId = data.path("localMsgId").asText();
        StoredMessage message = messages.get(data.path("messageId").asText());
        Set<String> listed = strings(data.path("receiverOriginatorIds"));
        // A resend of the same localMsgId without a messageId matches the sender's stored message;
        // clearing listed keeps its body and statuses as they were and pushes nothing, leaving
        // only the ack.
        if (message == null) {
            for (StoredMessage known : messages.values()) {
                if (known.sender.equals(me) && localMsgId.equals(known.localMsgId)) {
                    message = known;
                    listed.clear();
                }
            }
        }
        if (message == null) {
            message = new StoredMessage();
            message.sender = me;
            message.localMsgId = localMsgId;
            message.timestamp = data.path("timestamp").asLong(System.currentTimeMillis());
            messages.put(message.id, message);
        }
        if (!listed.isEmpty()) message.body = data.path("body").asText();
        for (String receiver : listed) {
            if (!message.receivers.contains(receiver)) message.receivers.add(receiver);
            message.deviceStatus.put(receiver, "PENDING");
            message.deletedBy.remove(receiver);
        }
        send(conn, "SEND_MESSAGE", object().put("messageId", message.id).put("localMsgId", localMsgId));
        ArrayNode delivery = json.createArrayNode().add(toJson(message));
        for (String receiver : listed) {
            push(receiver, "GET_MESSAGES", delivery);
        }
    }

    private ObjectNode toJson(StoredMessage message) {
        ObjectNode node = object().put("messageId", message.id).put("senderOriginatorId", message.sender);
        message.receivers.forEach(node.putArray("receiverOriginatorIds")::add);
        node.put("body", message.body).put("timestamp", message.timestamp);
        message.deviceStatus.forEach(node.putObject("deviceStatus")::put);
        return node;
    }

    private ArrayNode statuses(Iterable<StoredMessage> list) {
        ArrayNode out = json.createArrayNode();
        for (StoredMessage message : list) {
            ObjectNode entry = out.addObject().put("messageId", message.id);
            message.deviceStatus.forEach(entry.putObject("deviceStatus")::put);
        }
        return out;
    }

    private void push(String path, String action, JsonNode data) {
        WebSocket conn = devices.get(path);
        // Devices that are not connected are skipped; they get the message only when they ask with
        // GET_MESSAGES.
        if (conn == null || !conn.isOpen()) return;
        try {
            send(conn, action, data);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    private void send(WebSocket conn, String action, JsonNode data) throws JsonProcessingException {
        ObjectNode frame = object().put("action", action);
        frame.set("data", data);
        conn.send(json.writeValueAsString(frame));
    }

    private ObjectNode object() {
        return json.createObjectNode();
    }

    private static Set<String> strings(JsonNode array) {
        Set<String> values = new LinkedHashSet<>();
        array.forEach(value -> values.add(value.asText()));
        return values;
    }
}
