// Stands in for the audio half of the native library "ananse" (libananse.so: TURN relay, ZRTP and
// codec): a UDP socket on this machine's loopback address that carries raw PCM frames to the peer
// stack and plays back what arrives. TURN settings are ignored.
package im.ananse.stubs;

import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.IntConsumer;

/**
 * A frame is one datagram: the sender's 33-byte Curve25519 public key (its ephemeral key for this
 * stack), then 16-bit little-endian mono PCM samples (48 kHz). setPeer sends one 5 ms frame of
 * silence, so each side hears from the other as soon as both have set their peer. On the first
 * frame from the peer both sides take the SHA-256 of their key agreement and pass its first two
 * bytes as the verification codes, packed as code0 | code1 << 8.
 */
public class LoopbackAudioStack {

    private static final int KEY_LENGTH = 33;
    private static final int FRAME_SAMPLES = 240;
    /** At most one second of received audio waits for playback; older frames are dropped. */
    private static final int MAX_BUFFERED_SAMPLES = 48000;

    private final DatagramSocket socket;
    private final ECKeyPair ephemeral = Curve.generateKeyPair();
    private final IntConsumer onStarted;
    private final ArrayDeque<short[]> received = new ArrayDeque<>();
    private int bufferedSamples;
    private int headOffset;
    private volatile InetSocketAddress peer;

    /** Binds a UDP socket on the loopback address; onStarted gets the packed verification codes. */
    public LoopbackAudioStack(IntConsumer onStarted) throws SocketException {
        this.onStarted = onStarted;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** "host:port" of the bound socket, the form that the peer gets in its call signal. */
    public String getAddress() {
        return socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    public void setPeer(String peerIp, int peerPort) {
        peer = new InetSocketAddress(peerIp, peerPort);
        Thread receiver = new Thread(this::receive, "LoopbackAudioStack:" + socket.getLocalPort());
        receiver.setDaemon(true);
        receiver.start();
        send(new short[FRAME_SAMPLES], FRAME_SAMPLES);
    }

    /** Sends data[0..length) to the peer; nothing is sent before setPeer or after close. */
    public void send(short[] data, int length) {
        InetSocketAddress to = peer;
        if (to == null || socket.isClosed()) {
            return;
        }
        ByteBuffer frame = ByteBuffer.allocate(KEY_LENGTH + 2 * length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put(ephemeral.getPublicKey().serialize());
        frame.asShortBuffer().put(data, 0, length);
        try {
            socket.send(new DatagramPacket(frame.array(), frame.capacity(), to));
        } catch (Exception e) {
            // A closed socket or a peer that is gone: the frame is lost, as on a real link.
        }
    }

    /** Fills data[0..length) with received samples in order, and with silence past them. */
    public void fill(short[] data, int length) {
        int filled = 0;
        synchronized (received) {
            while (filled < length && !received.isEmpty()) {
                short[] head = received.peek();
                int count = Math.min(length - filled, head.length - headOffset);
                System.arraycopy(head, headOffset, data, filled, count);
                filled += count;
                headOffset += count;
                bufferedSamples -= count;
                if (headOffset == head.length) {
                    received.poll();
                    headOffset = 0;
                }
            }
        }
        Arrays.fill(data, filled, length, (short) 0);
    }

    public void close() {
        socket.close();
    }

    private void receive() {
        byte[] buffer = new byte[65536];
        boolean started = false;
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (packet.getLength() < KEY_LENGTH || !peer.equals(packet.getSocketAddress())) {
                    continue;
                }
                if (!started) {
                    started = true;
                    byte[] hash = Axolotl.sha256(Curve.calculateAgreement(Curve.decodePoint(buffer, 0), ephemeral.getPrivateKey()));
                    onStarted.accept((hash[0] & 0xff) | (hash[1] & 0xff) << 8);
                }
                short[] samples = new short[(packet.getLength() - KEY_LENGTH) / 2];
                ByteBuffer.wrap(buffer, KEY_LENGTH, 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
                synchronized (received) {
                    received.add(samples);
                    bufferedSamples += samples.length;
                    while (bufferedSamples > MAX_BUFFERED_SAMPLES) {
                        bufferedSamples -= received.poll().length - headOffset;
                        headOffset = 0;
                    }
                }
            }
        } catch (Exception e) {
            // close() closed the socket, or the peer sent no valid key: the stack hears no more.
        }
    }
}
