// Stands in for the object storage behind the chat server's presigned URLs: a URL that this server
// signed for PUT stores the request body under its object name, one signed for GET returns it.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class FileStore implements HttpHandler {

    static final String PATH = "/files/";

    private final String base;
    /** signature → "METHOD objectName" it allows. */
    private final Map<String, String> signatures = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    FileStore(String base) {
        this.base = base;
    }

    /** A URL that allows one method (PUT or GET) on one object. */
    String presign(String method, String objectName) {
        String signature = UUID.randomUUID().toString().replace("-", "");
        signatures.put(signature, method + " " + objectName);
        return base + PATH + objectName + "?signature=" + signature;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String objectName = exchange.getRequestURI().getPath().substring(PATH.length());
            String signature = SignIn.parseForm(exchange.getRequestURI().getRawQuery()).get("signature");
            if (signature == null || !(method + " " + objectName).equals(signatures.get(signature))) {
                SignIn.send(exchange, 403, "text/plain", "no valid signature".getBytes(StandardCharsets.UTF_8));
            } else if ("PUT".equals(method)) {
                objects.put(objectName, exchange.getRequestBody().readAllBytes());
                SignIn.send(exchange, 200, "text/plain", new byte[0]);
            } else if (objects.containsKey(objectName)) {
                SignIn.send(exchange, 200, "application/octet-stream", objects.get(objectName));
            } else {
                SignIn.send(exchange, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }
}
