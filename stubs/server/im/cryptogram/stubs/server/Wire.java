// Part of the stand-in for the app's server: the packet envelope as the app writes and reads it.
package im.cryptogram.stubs.server;

import im.cryptogram.android.data.network.bson.BsonCodec;
import im.cryptogram.android.data.network.bson.BsonConverter;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.Packet;
import im.cryptogram.android.data.network.model.Payload;
import im.cryptogram.android.data.network.model.PayloadList;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.Binary;

/**
 * Part of the stand-in for the app's server (which can't be had here): the packet envelope as the
 * app's PacketConverter writes and reads it (msgid, reply-to, rcpt, from, timestamp, type, and the
 * payload as BSON bytes with its length), built with the app's own BsonCodec and per-payload
 * BsonConverter. Server packets carry no sig: the app checks none. Type titles come from
 * MessageType at run time. Test peers use it too.
 */
public final class Wire {

    private Wire() {
    }

    /** A new packet of this type; the payload is written by the converter of its own class. */
    public static Document packet(MessageType type, Payload payload, String rcpt, String replyTo) {
        Document packet = new Document();
        packet.put("msgid", new Packet().getId());
        packet.put("reply-to", replyTo == null ? "" : replyTo);
        packet.put("rcpt", rcpt == null ? "" : rcpt);
        packet.put("from", "");
        packet.put("timestamp", System.currentTimeMillis() / 1000);
        packet.put("type", type.getTitle());
        if (payload instanceof PayloadList) {
            // A list goes as a BSON array of payloads, which PacketConverter reads into a PayloadList.
            List<byte[]> items = new ArrayList<>();
            for (Payload item : (PayloadList) payload) {
                items.add(new BsonConverter(item.getClass()).toBytes(item));
            }
            packet.put("payload", items);
        } else if (payload != null) {
            byte[] bytes = new BsonConverter(payload.getClass()).toBytes(payload);
            packet.put("payload", bytes);
            packet.put("length", bytes.length);
        }
        return packet;
    }

    /** A payload object made from BSON fields by the app's mapper (for models without setters). */
    public static Payload payload(Class<? extends Payload> type, Document fields) {
        return new BsonConverter(type).fromBson(fields);
    }

    /** The payload's fields as a document; empty when the packet has none. */
    public static Document payloadOf(Document packet) {
        Object payload = packet.get("payload");
        if (payload instanceof Binary) {
            return decode(((Binary) payload).getData());
        }
        return payload instanceof Document ? (Document) payload : new Document();
    }

    /** The MessageType whose title the packet names, or null. */
    public static MessageType typeOf(Document packet) {
        for (MessageType type : MessageType.values()) {
            if (type.getTitle().equals(packet.getString("type"))) {
                return type;
            }
        }
        return null;
    }

    public static byte[] bytes(Object value) {
        return value instanceof Binary ? ((Binary) value).getData() : (byte[]) value;
    }

    public static byte[] encode(Document packet) {
        return BsonCodec.INSTANCE.encode(packet);
    }

    public static Document decode(byte[] bytes) {
        return BsonCodec.INSTANCE.decode(bytes);
    }
}
