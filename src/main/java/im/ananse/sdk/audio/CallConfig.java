/*
 * Mutable holder for a TURN login and relay address. CallActions fills it in createDefaultConfig
 * and then reads it back field by field to build call Intents.
 */
package im.ananse.sdk.audio;

public class CallConfig {

    private String username;
    private String password;
    private String realm;
    private String server;
    /**
     * Kept as text, for example "3478", to match the String port in the Intent extras and in
     * initAudioStack.
     */
    private String port;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

}
