// Stand-in for the app's server (which can't be had here): see the class comment below.
package im.cryptogram.stubs.server;

import im.cryptogram.android.data.network.model.EmptyPayload;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.Payload;
import im.cryptogram.android.data.network.model.PayloadList;
import im.cryptogram.android.data.network.model.StatusPayload;
import im.cryptogram.android.data.network.model.UserProfile;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the app's server (which can't be had here): a WebSocket server on 127.0.0.1 that
 * speaks the app's BSON packets (see Wire) and keeps its state in memory. It signs users in by
 * public key, answers the profile, search and device requests, and relays contact requests and
 * responses, messages, typing and message acks, holding them for users who are offline.
 * Start: main [port] (default 8080); embedded: launch(0), url(), stop().
 */
public final class StandInServer extends WebSocketServer {

    private static final int BAD_REQUEST = 400;
    private static final int NOT_SIGNED_IN = 401;
    private static final int UNKNOWN_USER = 404;
    private static final int TAKEN = 409;
    private static final String[] PROFILE_FIELDS =
            {"username", "display_name", "email", "phone", "push_msg", "push_contact_request"};

    private static final class User {
        String id;
        byte[] key;
        Document profile;
        WebSocket conn;
        Date leftAt;
        final List<String> devices = new ArrayList<>();
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, List<Document>> held = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private boolean verbose;

    public StandInServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts a server on this port (0: a free one) and returns once it listens. */
    public static StandInServer launch(int port) throws InterruptedException {
        StandInServer server = new StandInServer(port);
        server.setDaemon(true);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("stand-in server did not start on port " + port);
        }
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = launch(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.verbose = true;
        System.out.println("Server stand-in listening on " + server.url());
        Thread.currentThread().join();
    }

    /** The push tokens this user has registered with DEVICE_ADD_REQ, in the order they came. */
    public synchronized List<String> devices(String userId) {
        User user = users.get(userId);
        return user == null ? new ArrayList<>() : new ArrayList<>(user.devices);
    }

    /** Whether this user is signed in on an open connection. */
    public synchronized boolean online(String userId) {
        User user = users.get(userId);
        return user != null && user.conn != null;
    }

    /** The address to give the app (system property cryptogram.server) or a test peer. */
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/";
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
        leave(conn);
    }

    /** The user signed in on this connection, if any, is offline from now on. */
    private void leave(WebSocket conn) {
        User user = conn.getAttachment();
        if (user != null && user.conn == conn) {
            user.conn = null;
            user.leftAt = new Date();
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // The app sends binary frames only.
    }

    @Override
    public synchronized void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            handle(conn, Wire.decode(bytes));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void handle(WebSocket conn, Document packet) {
        MessageType type = Wire.typeOf(packet);
        User me = conn.getAttachment();
        if (verbose) {
            System.out.println("<- " + (type == null ? "?" : type.name()) + " from " + (me == null ? "-" : me.id));
        }
        if (type == null || type == MessageType.ACK) {
            return;
        }
        String msgid = packet.getString("msgid");
        Document body = Wire.payloadOf(packet);
        switch (type) {
            case AUTH_REQ:
                signIn(conn, Wire.bytes(body.get("public_key")), msgid);
                return;
            case CONTACT_REQUEST:
            case CONTACT_RESPONSE:
            case MESSAGE:
            case MESSAGE_TYPING:
            case MESSAGE_RECIEVED_ACK:
            case MESSAGE_READ_ACK:
                relay(conn, me, type, packet);
                return;
            case PROFILE_GET_REQ:
            case PROFILE_UPDATE_REQ:
            case PROFILE_DELETE_REQ:
            case SEARCH_REQ:
            case DEVICE_ADD_REQ:
                if (me == null) {
                    error(conn, "", msgid, NOT_SIGNED_IN, "not signed in");
                } else {
                    answer(conn, me, type, body, msgid);
                }
                return;
            default:
                // Replies and errors are the server's own packets: nothing to do.
        }
    }

    private void signIn(WebSocket conn, byte[] key, String msgid) {
        if (key == null || key.length == 0) {
            error(conn, "", msgid, BAD_REQUEST, "no public key");
            return;
        }
        User user = null;
        for (User u : users.values()) {
            if (Arrays.equals(u.key, key)) {
                user = u;
            }
        }
        boolean registered = user == null;
        if (registered) {
            user = new User();
            user.id = new ObjectId().toHexString();
            user.key = key;
            user.profile = new Document("id", user.id).append("public_key", key);
            users.put(user.id, user);
        }
        leave(conn);
        user.conn = conn;
        conn.setAttachment(user);
        reply(conn, user.id, registered ? MessageType.AUTH_REGISTER_REPLY : MessageType.AUTH_REPLY,
                profile(user), msgid);
        List<Document> waiting = held.remove(user.id);
        if (waiting != null) {
            for (Document packet : waiting) {
                deliver(user, packet);
            }
        }
    }

    private void relay(WebSocket conn, User me, MessageType type, Document packet) {
        User to = users.get(packet.getString("rcpt"));
        if (me == null || to == null) {
            return;
        }
        packet.put("from", me.id);
        deliver(to, packet);
        if (type == MessageType.MESSAGE) {
            reply(conn, me.id, MessageType.MESSAGE_SENT_ACK, new EmptyPayload(), packet.getString("msgid"));
        }
    }

    private void answer(WebSocket conn, User me, MessageType type, Document body, String msgid) {
        switch (type) {
            case PROFILE_GET_REQ:
                User user = users.get(body.getString("userid"));
                if (user == null) {
                    error(conn, me.id, msgid, UNKNOWN_USER, "unknown user");
                } else {
                    reply(conn, me.id, MessageType.PROFILE_GET_REPLY, profile(user), msgid);
                }
                return;
            case PROFILE_UPDATE_REQ:
                String username = body.getString("username");
                for (User other : users.values()) {
                    if (other != me && username != null && !username.isEmpty()
                            && username.equals(other.profile.getString("username"))) {
                        error(conn, me.id, msgid, TAKEN, "username is taken");
                        return;
                    }
                }
                for (String field : PROFILE_FIELDS) {
                    if (body.get(field) != null) {
                        me.profile.put(field, body.get(field));
                    }
                }
                if (body.get("avatar") != null) {
                    // The stand-in keeps the uploaded picture as both sizes.
                    me.profile.put("avatar_128", Wire.bytes(body.get("avatar")));
                    me.profile.put("avatar_720", Wire.bytes(body.get("avatar")));
                }
                reply(conn, me.id, MessageType.PROFILE_UPDATE_REPLY, profile(me), msgid);
                return;
            case PROFILE_DELETE_REQ:
                if (!Arrays.equals(me.key, Wire.bytes(body.get("public_key")))) {
                    error(conn, me.id, msgid, UNKNOWN_USER, "unknown user");
                    return;
                }
                users.remove(me.id);
                held.remove(me.id);
                conn.setAttachment(null);
                reply(conn, me.id, MessageType.PROFILE_DELETE_REPLY,
                        status(200, "profile deleted"), msgid);
                return;
            case SEARCH_REQ:
                String q = String.valueOf(body.getString("q")).toLowerCase(Locale.ROOT);
                PayloadList found = new PayloadList();
                for (User u : users.values()) {
                    if (contains(u.profile.getString("username"), q)
                            || contains(u.profile.getString("display_name"), q)) {
                        found.add(profile(u));
                    }
                }
                reply(conn, me.id, MessageType.SEARCH_REPLY, found, msgid);
                return;
            case DEVICE_ADD_REQ:
                me.devices.add(body.getString("token"));
                reply(conn, me.id, MessageType.DEVICE_ADD_REPLY, new EmptyPayload(), msgid);
                return;
            default:
        }
    }

    private static boolean contains(String field, String q) {
        return field != null && !q.isEmpty() && field.toLowerCase(Locale.ROOT).contains(q);
    }

    private UserProfile profile(User user) {
        Document fields = new Document(user.profile);
        fields.put("last_seen_at", user.conn != null ? new Date() : user.leftAt);
        return (UserProfile) Wire.payload(UserProfile.class, fields);
    }

    private static StatusPayload status(int code, String desc) {
        return (StatusPayload) Wire.payload(StatusPayload.class, new Document("code", code).append("desc", desc));
    }

    private void error(WebSocket conn, String rcpt, String msgid, int code, String desc) {
        reply(conn, rcpt, MessageType.ERROR, status(code, desc), msgid);
    }

    private void reply(WebSocket conn, String rcpt, MessageType type, Payload payload, String replyTo) {
        send(conn, Wire.packet(type, payload, rcpt, replyTo));
    }

    private void deliver(User to, Document packet) {
        if (to.conn == null || !send(to.conn, packet)) {
            held.computeIfAbsent(to.id, id -> new ArrayList<>()).add(packet);
        }
    }

    private boolean send(WebSocket conn, Document packet) {
        if (!conn.isOpen()) {
            return false;
        }
        try {
            conn.send(Wire.encode(packet));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
