/*
 * Maps Packet objects to and from BSON Documents, handling the payload apart from the other
 * fields. On write, the payload's class selects a MessageType whose BsonConverter turns the
 * payload into bytes, which are stored next to their length and a signature made with the private
 * key from PreferenceStore. On read, the packet's type string selects the MessageType, and its
 * converter rebuilds the payload from a Document, a Binary or a list of these. Both directions
 * need MessageType.LOOKUP to know the payload class or type title, or the payload is left out.
 */
package im.cryptogram.android.data.network.bson;

import im.cryptogram.android.crypto.CryptoHelper;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.Packet;
import im.cryptogram.android.data.network.model.Payload;
import im.cryptogram.android.data.network.model.PayloadList;

import java.io.Serializable;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Map;

import org.bson.Document;

public final class PacketConverter extends BsonMapper {

    /**
     * Accepts three shapes: a Document, a Binary read through its bytes, or an
     * ArrayList. Anything else yields null.
     */
    private final Payload convertPayload(Object obj, BsonConverter bsonConverter) {
        Payload fromBytes;
        if (obj instanceof Document) {
            fromBytes = bsonConverter.fromBson((Document) obj);
        } else if (obj instanceof org.bson.types.Binary) {
            byte[] data = ((org.bson.types.Binary) obj).getData();
            // Binary content is treated as encoded BSON and decoded by the same converter.
            fromBytes = bsonConverter.fromBytes(data);
        } else if (obj instanceof ArrayList) {
            PayloadList payloadList = new PayloadList();
            // Each element goes back through this method, so a list inside a list becomes a
            // PayloadList nested in a PayloadList, while elements that come back null, such as
            // plain strings or numbers, are dropped.
            for (Object obj2 : (Iterable) obj) {
                fromBytes = convertPayload(obj2, bsonConverter);
                if (fromBytes != null) {
                    payloadList.add(fromBytes);
                }
            }
            fromBytes = payloadList;
        } else {
            fromBytes = null;
        }
        return fromBytes;
    }

    /**
     * Built on BsonMapper for Packet, so the inherited toBson and fromBson map the Packet fields
     * themselves.
     */
    public PacketConverter() {
        super(Packet.class);
    }

    @Override
    public Serializable fromBson(Document bsonDocument) {
        // Goes through bsonToPacket so that reading through the generic BsonMapper entry also
        // restores the payload.
        return (Serializable) bsonToPacket(bsonDocument);
    }

    public Document packetToBson(Packet packet) {
        Document bson = super.toBson(packet);
        Payload payload = packet.getPayload();
        if (payload != null) {
            byte[] toBytes;
            // With no MessageType for the payload class, or no converter from it, the document is
            // returned without payload, length or sig keys.
            MessageType ofPayload = MessageType.LOOKUP.findByType(payload.getClass());
            BsonConverter createMessage = ofPayload != null ? ofPayload.createMessage() : null;
            if (createMessage != null) {
                toBytes = createMessage.toBytes(payload);
            } else {
                toBytes = null;
            }
            if (toBytes != null) {
                // Sign the serialized payload with the stored private key
                CryptoHelper instance = CryptoHelper.INSTANCE;
                // The stored key string is fetched and decoded on every call, before anything is
                // added to the document.
                String rsaPrivateKey = PreferenceStore.INSTANCE.getRsaPrivateKey();
                // The signature covers exactly the bytes stored under payload, and length is their
                // count, so a 10-byte payload gets length 10; any change to those bytes after
                // signing breaks the match with sig.
                PrivateKey decodePrivateKey = instance.decodePrivateKey(rsaPrivateKey);
                ((Map) bson).put("payload", toBytes);
                ((Map) bson).put("length", toBytes.length);
                ((Map) bson).put("sig", CryptoHelper.INSTANCE.sign(toBytes, decodePrivateKey));
            }
        }
        return bson;
    }

    @Override
    public Document toBson(Serializable serializable) {
        // Casts without a check, so a non-Packet argument throws ClassCastException.
        return packetToBson((Packet) serializable);
    }

    public Packet bsonToPacket(Document bsonDocument) {
        Packet packet = (Packet) super.fromBson(bsonDocument);
        // An unknown type title gives no converter, so the payload is not set from the document.
        MessageType ofType = MessageType.LOOKUP.findByTitle(packet.getType());
        BsonConverter createMessage = ofType != null ? ofType.createMessage() : null;
        Object obj = bsonDocument.get("payload");
        // A missing payload key or a missing converter leaves the packet's payload as the base
        // mapping left it.
        if (obj != null && createMessage != null) {
            packet.setPayload(convertPayload(obj, createMessage));
        }
        return packet;
    }
}
