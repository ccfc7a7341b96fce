package im.cryptogram.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.cryptogram.android.crypto.CryptoHelper;
import im.cryptogram.android.data.MessageHub;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.db.Contact;
import im.cryptogram.android.data.db.Message;
import im.cryptogram.android.data.network.PacketRepository;
import im.cryptogram.android.data.network.WebSocketManager2;
import im.cryptogram.android.data.network.error.ApiException;
import im.cryptogram.android.data.network.model.EmptyPayload;
import im.cryptogram.android.data.network.model.MessagePayload;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.Packet;
import im.cryptogram.android.data.network.model.PayloadList;
import im.cryptogram.android.data.network.model.ProfileUpdateRequest;
import im.cryptogram.android.data.network.model.PublicKeyPayload;
import im.cryptogram.android.data.network.model.SearchRequest;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.data.repository.ContactRepository;
import im.cryptogram.android.data.repository.MessageRepository;
import im.cryptogram.android.data.repository.ProfileRepository;
import im.cryptogram.android.testing.ProtocolPeer;
import im.cryptogram.android.testing.Stand;
import rx.Observable;

/**
 * Issue 6 by use, at the protocol level: the app's own network code and repositories against the
 * server stand-in, with a protocol peer as the second user.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    private static <T> Future<T> next(Observable<T> events) {
        return events.first().toBlocking().toFuture();
    }

    private static <T> T get(Future<T> future) throws Exception {
        return future.get(10, TimeUnit.SECONDS);
    }

    private static Future<Packet> reply(MessageType type) {
        return next(PacketRepository.INSTANCE.observePacketsOfType(type, true));
    }

    private static MessagePayload text(String text) {
        MessagePayload payload = new MessagePayload();
        payload.setMsgBody(text.getBytes(StandardCharsets.UTF_8));
        payload.setMsgLen(payload.getMsgBody().length);
        return payload;
    }

    @Test
    public void appRegistersSignsInAndExchangesContactsAndMessagesWithAPeer() throws Exception {
        Stand.server();
        KeyPair keys = CryptoHelper.INSTANCE.generateRsaKeyPair();
        PreferenceStore.INSTANCE.setRsaPrivateKey(CryptoHelper.INSTANCE.encodeKey(keys.getPrivate()));
        PreferenceStore.INSTANCE.setRsaPublicKey(CryptoHelper.INSTANCE.encodeKey(keys.getPublic()));
        Future<Packet> registered = reply(MessageType.AUTH_REGISTER_REPLY);
        WebSocketManager2.INSTANCE.listen();
        String me = ((UserProfile) get(registered).getPayload()).getId();

        ProfileUpdateRequest update = new ProfileUpdateRequest();
        String username = "proto" + me.substring(me.length() - 6);
        update.setUsername(username);
        assertEquals(username, ProfileRepository.INSTANCE.updateProfile(update).toBlocking().first().getUsername());
        try {
            ProfileRepository.INSTANCE.getProfile("nobody").toBlocking().first();
            fail("an unknown user is an error");
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e), e.getCause() instanceof ApiException);
        }

        // The peer finds the app's user, and they exchange a contact request and its response.
        ProtocolPeer peer = Stand.peer();
        List<?> found = (PayloadList) peer.request(new SearchRequest(username), MessageType.SEARCH_REQ).getPayload();
        assertEquals(me, ((UserProfile) found.get(0)).getId());
        Future<Contact> request = next(MessageHub.INSTANCE.getContactRequests());
        byte[] peerKey = CryptoHelper.INSTANCE.generateCurve25519KeyPair().getPublicKey();
        peer.send(new PublicKeyPayload(peerKey), MessageType.CONTACT_REQUEST, me, "");
        assertEquals(peer.id(), get(request).getId());
        ContactRepository.instance.acceptContact(peer.id());
        assertEquals(me, peer.await(MessageType.CONTACT_RESPONSE).getSenderId());

        // App to peer: sent, received and read acks come back naming the message.
        Future<Message> sent = next(MessageHub.INSTANCE.getSentAcks());
        Future<Message> received = next(MessageHub.INSTANCE.getReceivedAcks());
        Future<Message> read = next(MessageHub.INSTANCE.getReadAcks());
        String out = MessageRepository.INSTANCE.sendTextMessage(peer.id(), "hello peer").getPacketId();
        Packet got = peer.await(MessageType.MESSAGE);
        assertEquals(out, got.getId());
        assertEquals(me, got.getSenderId());
        peer.send(new EmptyPayload(), MessageType.MESSAGE_RECIEVED_ACK, me, out);
        peer.send(new EmptyPayload(), MessageType.MESSAGE_READ_ACK, me, out);
        assertEquals(out, get(sent).getPacketId());
        assertEquals(out, get(received).getPacketId());
        assertEquals(out, get(read).getPacketId());

        // Peer to app: the app stores it and acks receipt, then reading.
        Future<Message> incoming = next(MessageHub.INSTANCE.getMessages());
        String in = peer.send(text("hello app"), MessageType.MESSAGE, me, "");
        peer.await(p -> MessageType.MESSAGE_SENT_ACK.getTitle().equals(p.getType()) && in.equals(p.getReplyTo()));
        assertEquals("hello app", get(incoming).getText());
        assertEquals(me, peer.await(MessageType.MESSAGE_RECIEVED_ACK).getSenderId());
        MessageRepository.INSTANCE.sendReadAck(in, peer.id());
        assertEquals(in, peer.await(MessageType.MESSAGE_READ_ACK).getReplyTo());

        // Offline: the peer's message is held, and the next sign-in (same key) delivers it.
        Stand.disconnect();
        Stand.until("the stand-in sees the app leave", () -> !Stand.server().online(me));
        peer.send(text("while away"), MessageType.MESSAGE, me, "");
        Future<Packet> signedIn = reply(MessageType.AUTH_REPLY);
        Future<Message> held = next(MessageHub.INSTANCE.getMessages());
        WebSocketManager2.INSTANCE.listen();
        assertEquals(me, ((UserProfile) get(signedIn).getPayload()).getId());
        assertEquals("while away", get(held).getText());
    }
}
