/*
 * All tests share one server, started by the first @Before. Its address goes out through the
 * cryptogram.server property, and the server records every packet it receives and the msgid of
 * every packet it sends. Each test starts signed out, with a new key pair and empty records. It
 * drives the app's singletons or screens, then asserts on what the server received. Timing tests
 * swap Rx's computation scheduler for a TestScheduler and restore it in finally.
 */
package im.cryptogram.android.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.bson.Document;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import im.cryptogram.android.R;
import im.cryptogram.android.crypto.CryptoHelper;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.error.ApiException;
import im.cryptogram.android.data.network.events.Idle;
import im.cryptogram.android.data.network.events.Loading;
import im.cryptogram.android.data.network.events.SuccessResult;
import im.cryptogram.android.data.network.model.EmptyPayload;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.Packet;
import im.cryptogram.android.data.network.model.Payload;
import im.cryptogram.android.data.network.model.ProfileGetRequest;
import im.cryptogram.android.data.network.model.SearchRequest;
import im.cryptogram.android.data.network.model.StatusPayload;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.data.repository.MessageRepository;
import im.cryptogram.android.testing.Stand;
import im.cryptogram.android.ui.profile.ProfileActivity;
import im.cryptogram.android.ui.profile.ProfilePresenter;
import im.cryptogram.android.ui.profile.edit.ProfileEditActivity;
import im.cryptogram.stubs.server.Wire;
import rx.Subscription;
import rx.observers.TestSubscriber;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * Job 26 and PacketRepository's failures, against a server of this test's own that shows what
 * the app sends (the stand-in drops ACKs): it signs any key in, answers PROFILE_GET_REQ with an
 * error and leaves everything else unanswered, so the profile screens' requests fail.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketManager2Test {
    /**
     * Static, so a single server serves every test in the class. setDaemon lets the JVM exit while
     * it is still running.
     */
    private static Server server;

    private static final class Server extends WebSocketServer {
        /**
         * got holds each binary packet received, in arrival order. sent holds the msgid of each
         * packet this server sent, so tests can match an ACK's reply-to against it. Copy-on-write
         * lists are used because the socket thread appends while the test thread reads.
         */
        final List<Document> got = new CopyOnWriteArrayList<>();
        final List<String> sent = new CopyOnWriteArrayList<>();
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * The connection that sent the latest binary message, volatile for the same cross-thread
         * reason. send writes to it, so send only works after the app has sent something.
         */
        volatile WebSocket app;

        Server() {
            // Port 0 lets the system pick a free port. getPort reports the real one once the
            // server has started, which is why signedOut waits on started before reading it.
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
            setDaemon(true);
        }

        void send(MessageType type, Payload payload, String replyTo) {
            Document packet = Wire.packet(type, payload, "", replyTo);
            // The msgid is recorded before the packet goes out, so an ACK that comes back quickly
            // can already be matched.
            sent.add(packet.getString("msgid"));
            app.send(Wire.encode(packet));
        }

        /**
         * Polls until some recorded packet matches, then returns the first match. An earlier
         * matching packet wins over later ones.
         */
        Document await(Predicate<Document> match) {
            Stand.until("packet at the server", () -> got.stream().anyMatch(match));
            return got.stream().filter(match).findFirst().get();
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            // Reads only the remaining bytes, from the buffer's current position.
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            Document packet = Wire.decode(bytes);
            got.add(packet);
            // Each binary message updates app, so replies go to the latest connection, such as the
            // one after a reconnect.
            app = conn;
            // Both replies carry the request's msgid as reply-to. The sign-in reply is a
            // UserProfile with id "me". The error is a StatusPayload with code 404, whose desc
            // later appears as the exception message and the toast.
            if (Wire.typeOf(packet) == MessageType.AUTH_REQ) {
                send(MessageType.AUTH_REGISTER_REPLY, Wire.payload(UserProfile.class, new Document("id", "me")),
                        packet.getString("msgid"));
            } else if (Wire.typeOf(packet) == MessageType.PROFILE_GET_REQ) {
                send(MessageType.ERROR, Wire.payload(StatusPayload.class,
                        new Document("code", 404).append("desc", "unknown user")), packet.getString("msgid"));
            }
        }

        @Override
        public void onStart() {
            // Counts down once the server is listening. signedOut waits on this.
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    private static Predicate<Document> type(MessageType type) {
        return p -> Wire.typeOf(p) == type;
    }

    @Before
    public void signedOut() throws InterruptedException {
        // Only the first test starts the server. Later tests reuse it and the property already
        // set.
        if (server == null) {
            server = new Server();
            server.start();
            server.started.await(10, TimeUnit.SECONDS);
            // The app connects to the address in this property, as StartRun's -Dcryptogram.server
            // does.
            System.setProperty("cryptogram.server", "ws://127.0.0.1:" + server.getPort() + "/");
        }
        // A new pair per test, both halves stored before signOut.
        KeyPair pair = CryptoHelper.INSTANCE.generateRsaKeyPair();
        PreferenceStore.INSTANCE.setRsaPrivateKey(CryptoHelper.INSTANCE.encodeKey(pair.getPrivate()));
        PreferenceStore.INSTANCE.setRsaPublicKey(CryptoHelper.INSTANCE.encodeKey(pair.getPublic()));
        Stand.signOut();
        // Cleared after signOut, so nothing received up to this point is counted by the test.
        server.got.clear();
        server.sent.clear();
    }

    @Test
    public void failedSendIsResentAfterSignInAndEveryIncomingPacketIsAcked() {
        // Starting disconnected means sendTyping can't go out at once and has to wait for the
        // connection and sign-in.
        assertFalse(WebSocketManager2.INSTANCE.isConnected());
        MessageRepository.INSTANCE.sendTyping("peer");

        Document typing = server.await(type(MessageType.MESSAGE_TYPING));
        assertEquals("peer", typing.getString("rcpt"));
        // got holds exactly the packets since the clear, and order is compared as a whole, so any
        // extra packet fails the test.
        List<MessageType> order = new ArrayList<>();
        server.got.forEach(p -> order.add(Wire.typeOf(p)));
        // Sign-in, the ACK of its reply, then the queued packet.
        assertEquals(Arrays.asList(MessageType.AUTH_REQ, MessageType.ACK, MessageType.MESSAGE_TYPING), order);
        // The ACK's reply-to must be the msgid of the server's first sent packet, the
        // AUTH_REGISTER_REPLY.
        assertEquals(server.sent.get(0), server.got.get(1).getString("reply-to"));

        // An unprompted packet from the server with empty reply-to. The app must ACK it, matched
        // by the msgid recorded as sent index 1.
        server.send(MessageType.MESSAGE_TYPING, new EmptyPayload(), "");
        server.await(p -> server.sent.get(1).equals(p.getString("reply-to")) && type(MessageType.ACK).test(p));
    }

    @Test
    public void requestFailsWithApiExceptionOnErrorReplyAndTimesOutAfter10s() {
        TestSubscriber<Packet> refused = new TestSubscriber<>();
        PacketRepository.INSTANCE.sendRequest(new ProfileGetRequest("nobody"), MessageType.PROFILE_GET_REQ,
                MessageType.PROFILE_GET_REPLY).subscribe(refused);
        refused.awaitTerminalEvent(5, TimeUnit.SECONDS);
        refused.assertError(ApiException.class);
        // The ApiException's message is the desc from the server's ERROR payload.
        assertEquals("unknown user", refused.getOnErrorEvents().get(0).getMessage());

        // The hook is set after the first request has already ended, so only the second request
        // runs on the hand-driven clock.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            TestSubscriber<Packet> unanswered = new TestSubscriber<>();
            PacketRepository.INSTANCE.sendRequest(new SearchRequest("alice"), MessageType.SEARCH_REQ,
                    MessageType.SEARCH_REPLY).subscribe(unanswered);
            // Waits until the request is on the wire, so the clock moves only after the send.
            server.await(type(MessageType.SEARCH_REQ));
            // After 9 seconds the request is still pending, and the tenth second fails it, so the
            // timeout is exactly 10 seconds on this scheduler.
            clock.advanceTimeBy(9, TimeUnit.SECONDS);
            unanswered.assertNoTerminalEvent();
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            unanswered.assertError(TimeoutException.class);
        } finally {
            // Null restores the default scheduler, so later tests get real time even if an
            // assertion failed.
            RxJavaHooks.setOnComputationScheduler(null);
        }
    }

    @Test
    public void aDropWhileTheQueueIsResentEndsTheResendAndKeepsThePacket() {
        // The three flags form a chain. The first Loading triggers disconnect, then a
        // SuccessResult after that marks the reply handled, then an Idle after that marks the
        // socket closed.
        AtomicBoolean dropped = new AtomicBoolean();
        AtomicBoolean replied = new AtomicBoolean();
        AtomicBoolean closed = new AtomicBoolean();
        // The user backs out (disconnect) just as the sign-in reply starts the resend.
        Subscription watch = WebSocketManager2.INSTANCE.getEventBus().subscribe(e -> {
            // getAndSet makes disconnect run once, on the first Loading only.
            if (e instanceof Loading && !dropped.getAndSet(true)) {
                WebSocketManager2.INSTANCE.disconnect();
            }
            if (dropped.get() && e instanceof SuccessResult) {
                replied.set(true);
            }
            if (replied.get() && e instanceof Idle) {
                closed.set(true);
            }
        });
        try {
            MessageRepository.INSTANCE.sendTyping("peer");
            Stand.until("the reply handled and the socket closed", closed::get);
            // The queued packet never went out on the dropped connection.
            assertTrue(server.got.stream().noneMatch(type(MessageType.MESSAGE_TYPING)));
            // listen reconnects, and the packet kept in the queue goes out then.
            WebSocketManager2.INSTANCE.listen();
            assertEquals("peer", server.await(type(MessageType.MESSAGE_TYPING)).getString("rcpt"));
        } finally {
            watch.unsubscribe();
        }
    }

    @Test
    public void profileScreensShowARefusedLoadAndAnUnansweredUploadOrDelete() {
        // Same scheduler swap. Here the upload and delete requests stay unanswered, and 10 seconds
        // on the clock make each one fail.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            // Opening the screen sends PROFILE_GET_REQ, and the server's 404 reply shows as a
            // toast with its desc.
            Stand.until("load refused", () -> "unknown user".equals(ShadowToast.getTextOfLatestToast()));
            // The presenter is reached by reflection through getPresenter. uploadAvatar with three
            // bytes sends PROFILE_UPDATE_REQ.
            ReflectionHelpers.<ProfilePresenter>callInstanceMethod(profile, "getPresenter").uploadAvatar(new byte[] {1, 2, 3});
            server.await(type(MessageType.PROFILE_UPDATE_REQ));
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            // A timeout shows "Unknown Error", since no reply carries a text.
            Stand.until("upload failed", () -> "Unknown Error".equals(ShadowToast.getTextOfLatestToast()));

            ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
            Stand.until("edit load refused", () -> "unknown user".equals(ShadowToast.getTextOfLatestToast()));
            // Delete opens a confirmation dialog, and its positive button sends
            // PROFILE_DELETE_REQ.
            edit.findViewById(R.id.profile_edit_btn_delete).performClick();
            Stand.until("confirm dialog", () -> ShadowDialog.getLatestDialog() != null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            server.await(type(MessageType.PROFILE_DELETE_REQ));
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            Stand.until("delete failed", () -> "Unknown Error".equals(ShadowToast.getTextOfLatestToast()));
            // After a failed delete the edit screen stays open.
            assertFalse(edit.isFinishing());
        } finally {
            RxJavaHooks.setOnComputationScheduler(null);
        }
    }
}
