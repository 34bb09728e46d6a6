/*
 * Splits a "host:port" string into its host and port, and joins them back with formatAddress.
 */
package im.ananse.sdk.audio;

public class HostPort {

    private String host;
    private String port;

    public HostPort() {
    }

    public HostPort(String value) {
        // Text without a colon yields one part, so parts[1] throws ArrayIndexOutOfBoundsException.
        // With extra colons, as in "a:b:c", only "a" and "b" are kept.
        String[] parts = value.split(":");
        this.host = parts[0];
        this.port = parts[1];
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String formatAddress() {
        return String.format("%s:%s", host, port);
    }
}
