/*
 * Builds Packets, turns them into BSON Documents with PacketConverter, encodes and decodes those
 * through BsonCodec and converts them back. The tests check the header fields and which payload
 * class the packet's type yields. Before each test a new RSA pair is stored in PreferenceStore,
 * because conversion signs the packet.
 */
package im.cryptogram.android.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.util.Arrays;

import org.bson.Document;
import org.bson.types.Binary;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.cryptogram.android.crypto.CryptoHelper;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.bson.BsonCodec;
import im.cryptogram.android.data.network.bson.PacketConverter;
import im.cryptogram.android.data.network.model.EmptyPayload;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.Packet;
import im.cryptogram.android.data.network.model.PayloadList;
import im.cryptogram.android.data.network.model.UserProfile;

/** A Packet through PacketConverter and BsonCodec and back, for each payload shape. */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {
    private final PacketConverter converter = new PacketConverter();

    @Before
    public void storeKeys() {
        KeyPair pair = CryptoHelper.INSTANCE.generateRsaKeyPair();
        PreferenceStore.INSTANCE.setRsaPrivateKey(CryptoHelper.INSTANCE.encodeKey(pair.getPrivate()));
        PreferenceStore.INSTANCE.setRsaPublicKey(CryptoHelper.INSTANCE.encodeKey(pair.getPublic()));
    }

    /**
     * Covers the whole wire path, Document to bytes to Document to Packet, so a field that
     * BsonCodec loses shows up as a mismatch.
     */
    private Packet roundTrip(Document bson) {
        return converter.bsonToPacket(BsonCodec.INSTANCE.decode(BsonCodec.INSTANCE.encode(bson)));
    }

    private static UserProfile profile(String id, String username) {
        UserProfile profile = new UserProfile();
        profile.setId(id);
        profile.setUsername(username);
        return profile;
    }

    @Test
    public void singlePayloadKeepsHeaderAndFields() {
        Packet packet = new Packet(profile("u1", "alice"), MessageType.PROFILE_GET_REPLY, "u2");
        packet.setReplyTo("req-1");
        Document bson = converter.packetToBson(packet);
        // The length header must equal the payload's byte count.
        assertEquals(((byte[]) bson.get("payload")).length, bson.get("length"));

        Packet back = roundTrip(bson);
        // Id, reply-to and type all survive, and the type comes back as its title string rather
        // than as the enum.
        assertEquals(packet.getId(), back.getId());
        assertEquals("req-1", back.getReplyTo());
        assertEquals(MessageType.PROFILE_GET_REPLY.getTitle(), back.getType());
        UserProfile payload = (UserProfile) back.getPayload();
        assertEquals("u1", payload.getId());
        assertEquals("alice", payload.getUsername());
    }

    @Test
    public void listPayloadBecomesPayloadList() {
        // The packet is built with a null payload, then its payload field is replaced with two
        // Binary entries, each a UserProfile serialized by SEARCH_REPLY's message. This drives the
        // converter's list branch.
        Document bson = converter.packetToBson(new Packet(null, MessageType.SEARCH_REPLY));
        bson.put("payload", Arrays.asList(
                new Binary(MessageType.SEARCH_REPLY.createMessage().toBytes(profile("a", "alice"))),
                new Binary(MessageType.SEARCH_REPLY.createMessage().toBytes(profile("b", "bobby")))));

        PayloadList list = (PayloadList) roundTrip(bson).getPayload();
        // Order is kept: the second entry decodes to index 1.
        assertEquals(2, list.size());
        assertEquals("bobby", ((UserProfile) list.get(1)).getUsername());
    }

    @Test
    public void emptyPayloadAndUnknownType() {
        // An ACK carrying an EmptyPayload decodes to an EmptyPayload, not null.
        Packet ack = roundTrip(converter.packetToBson(new Packet(new EmptyPayload(), MessageType.ACK)));
        assertEquals(MessageType.ACK.getTitle(), ack.getType());
        assertTrue(ack.getPayload() instanceof EmptyPayload);

        Document unknown = converter.packetToBson(new Packet(profile("u1", "alice"), MessageType.AUTH_REPLY));
        // The type is overwritten after conversion with a name that no MessageType has. Decoding
        // keeps the string and yields a null payload instead of throwing.
        unknown.put("type", "no-such-type");
        Packet back = roundTrip(unknown);
        assertEquals("no-such-type", back.getType());
        assertNull(back.getPayload());
    }
}
