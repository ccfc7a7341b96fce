package im.cryptogram.android.testing;

import im.cryptogram.android.data.network.bson.PacketConverter;
import im.cryptogram.android.data.network.model.KeyPayload;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.Packet;
import im.cryptogram.android.data.network.model.Payload;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.stubs.server.Wire;

import java.net.URI;
import java.nio.ByteBuffer;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.bson.Document;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * A second user for tests: a WebSocket client that speaks the app's wire format (Wire) to the
 * server stand-in. Received packets are read by the app's PacketConverter and kept until a test
 * awaits them.
 */
public final class ProtocolPeer extends WebSocketClient {

    private static final long TIMEOUT_MS = 5000;

    private final PacketConverter converter = new PacketConverter();
    private final List<Packet> inbox = new ArrayList<>();
    /** This peer's profile from its sign-in reply. */
    public UserProfile profile;

    private ProtocolPeer(String url) {
        super(URI.create(url));
    }

    /** Connects to the stand-in at url (StandInServer.url()). */
    public static ProtocolPeer connect(String url) throws InterruptedException {
        ProtocolPeer peer = new ProtocolPeer(url);
        if (!peer.connectBlocking(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("cannot connect to " + url);
        }
        return peer;
    }

    /** Signs in (registers) with a fresh RSA public key; returns the profile from the reply. */
    public UserProfile signIn() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024); // a test key: the server only compares it
        return signIn(generator.generateKeyPair().getPublic().getEncoded());
    }

    public UserProfile signIn(byte[] publicKey) {
        profile = (UserProfile) request(new KeyPayload(publicKey), MessageType.AUTH_REQ).getPayload();
        return profile;
    }

    public String id() {
        return profile.getId();
    }

    /** Sends a packet as the app does; returns its msgid. */
    public String send(Payload payload, MessageType type, String rcpt, String replyTo) {
        Document packet = Wire.packet(type, payload, rcpt, replyTo);
        send(Wire.encode(packet));
        return packet.getString("msgid");
    }

    /** Sends a request and returns the server's reply to it (an error packet included). */
    public Packet request(Payload payload, MessageType type) {
        String msgid = send(payload, type, "", "");
        return await(p -> msgid.equals(p.getReplyTo()));
    }

    /** The first packet of this type received and not yet taken. */
    public Packet await(MessageType type) {
        return await(p -> type.getTitle().equals(p.getType()));
    }

    /** The first received packet, not yet taken, that matches; waits up to 5 s. */
    public Packet await(Predicate<Packet> match) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        synchronized (inbox) {
            while (true) {
                for (Iterator<Packet> it = inbox.iterator(); it.hasNext(); ) {
                    Packet packet = it.next();
                    if (match.test(packet)) {
                        it.remove();
                        return packet;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("no matching packet within " + TIMEOUT_MS + " ms");
                }
                try {
                    inbox.wait(left);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    @Override
    public void onMessage(ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        Packet packet = converter.bsonToPacket(Wire.decode(bytes));
        synchronized (inbox) {
            inbox.add(packet);
            inbox.notifyAll();
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }
}
