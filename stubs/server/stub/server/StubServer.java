// Stands in for the app's back end on this machine: the chat server (WebSocket, ChatServer), the
// object storage behind its presigned URLs (FileStore) and the OpenID Connect sign-in server
// (SignIn). State is kept in memory. Both ports are bound to 127.0.0.1 only.
package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-process use: {@code StubServer server = new StubServer(0).start();} then
 * {@link #getEndpointUrl()} for the ENDPOINT_URL setting, {@link #getAuthServer()} for
 * AUTH_SERVER, and {@link #stop()} at the end.
 */
public final class StubServer {

    private final int chatPort;
    private final int httpPort;
    private HttpServer http;
    private ExecutorService httpThreads;
    private ChatServer chat;

    /** A chat port (0 for any free one); the HTTP port is any free one. */
    public StubServer(int chatPort) {
        this(chatPort, 0);
    }

    public StubServer(int chatPort, int httpPort) {
        this.chatPort = chatPort;
        this.httpPort = httpPort;
    }

    /** Binds both ports and returns once they listen. */
    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        FileStore files = new FileStore(getAuthServer());
        SignIn signIn = new SignIn(getAuthServer());
        http.createContext(SignIn.REALM + "/", signIn);
        http.createContext(FileStore.PATH, files);
        httpThreads = Executors.newCachedThreadPool();
        http.setExecutor(httpThreads);
        http.start();
        chat = new ChatServer(chatPort, signIn, files);
        chat.start();
        try {
            chat.awaitStart();
        } catch (IOException e) {
            stop();
            throw e;
        }
        return this;
    }

    /** The chat WebSocket's port. */
    public int getPort() {
        return chat.getPort();
    }

    /** The port of sign-in (/auth/realms/app-stage/...) and of the presigned file URLs (/files/...). */
    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** The value for the ENDPOINT_URL setting. */
    public String getEndpointUrl() {
        return "http://127.0.0.1:" + getPort() + "/api";
    }

    /** The value for the AUTH_SERVER setting (scheme, host and port of the sign-in URLs). */
    public String getAuthServer() {
        return "http://127.0.0.1:" + getHttpPort();
    }

    /** The invites (fromUserId, toEmail, fromName, toName) that INVITE_FRIEND asked to send. */
    public List<Map<String, String>> getInvites() {
        return chat.invites();
    }

    /** The push token that this user's device sent (SET_PUSH_TOKEN), or null. */
    public String getPushToken(String userId, String deviceId) {
        return chat.pushToken(userId + "/" + deviceId);
    }

    public void stop() {
        try {
            if (chat != null) chat.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (http != null) http.stop(0);
        if (httpThreads != null) httpThreads.shutdownNow();
    }

    /** Arguments: [chatPort [httpPort]], 0 (the default) for any free port. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println("Stub server: chat WebSocket on port " + server.getPort()
                + " (ENDPOINT_URL=" + server.getEndpointUrl() + ")");
        System.out.println("Stub server: sign-in and files over HTTP on port " + server.getHttpPort()
                + " (AUTH_SERVER=" + server.getAuthServer() + ")");
    }
}
