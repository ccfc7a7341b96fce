/*
 * A message envelope whose fields carry BSON keys such as msgid, reply-to, rcpt and from; payload
 * has no BsonField annotation and is handled by PacketConverter instead. The no-arg constructor
 * sets empty strings, a timestamp in whole seconds and a random id, and the other two constructors
 * chain into it before setting payload, type and recipient.
 */
package im.cryptogram.android.data.network.model;

import im.cryptogram.android.data.network.bson.BsonField;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Arrays;

public final class Packet implements Serializable {
    @BsonField(key = "msgid")
    private String id;
    private Payload payload;
    @BsonField(key = "reply-to")
    private String replyTo;
    @BsonField(key = "rcpt")
    private String recipientId;
    @BsonField(key = "from")
    private String senderId;
    @BsonField
    private long timestamp;
    @BsonField
    private String type;

    public Packet(Payload payload, MessageType messageType, String str) {
        this(payload, messageType);
        this.recipientId = str;
    }

    /**
     * Writes 32 random bytes as 64 lowercase hex characters, then a dash and the given number, so
     * a timestamp of 1000 gives 64 hex characters followed by -1000.
     */
    private final String generateMessageId(long j) {
        byte[] bArr = new byte[32];
        new SecureRandom().nextBytes(bArr);
        StringBuilder sb = new StringBuilder();
        for (byte b : bArr) {
            // %02x prints a Byte as unsigned, so -1 becomes ff and 5 becomes 05, keeping each byte
            // at exactly two characters.
            String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
            sb.append(format);
        }
        sb.append("-");
        sb.append(j);
        return sb.toString();
    }

    public final String getId() {
        return this.id;
    }

    public final void setPayload(Payload payload) {
        this.payload = payload;
    }

    public final void setReplyTo(String str) {
        this.replyTo = str;
    }

    public Packet() {
        this.type = "";
        this.senderId = "";
        this.recipientId = "";
        this.replyTo = "";
        // Integer division drops the milliseconds, so 1500 ms gives 1.
        this.timestamp = System.currentTimeMillis() / 1000;
        // Must follow the timestamp assignment, because the timestamp becomes the id's suffix.
        this.id = generateMessageId(this.timestamp);
    }

    public final String getType() {
        return this.type;
    }

    public final String getSenderId() {
        return this.senderId;
    }

    public final String getReplyTo() {
        return this.replyTo;
    }

    public final Payload getPayload() {
        return this.payload;
    }

    public Packet(Payload payload, MessageType messageType) {
        this();
        this.payload = payload;
        // A null messageType throws NullPointerException here, after the payload is already set.
        this.type = messageType.getTitle();
    }
}
