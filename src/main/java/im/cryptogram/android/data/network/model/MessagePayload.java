/*
 * A mutable Payload of four BSON-mapped fields: a boolean flag, the body bytes, a length and a
 * type string, defaulting to false, an empty array, 0 and text. msg_len is set on its own and is
 * never derived from msg_body.
 */
package im.cryptogram.android.data.network.model;

import im.cryptogram.android.data.network.bson.BsonField;

public final class MessagePayload implements Payload {
    @BsonField
    private boolean msg_enc;
    @BsonField
    private byte[] msg_body = new byte[0];
    @BsonField
    private long msg_len;
    @BsonField
    private String msg_type = "text";

    public final long getMsgLen() {
        return this.msg_len;
    }

    public final void setMsgLen(long j) {
        this.msg_len = j;
    }

    public final void setMsgType(String str) {
        this.msg_type = str;
    }

    /**
     * The array is stored as passed, not copied, and msg_len is left unchanged.
     */
    public final void setMsgBody(byte[] bArr) {
        this.msg_body = bArr;
    }

    public final String getMsgType() {
        return this.msg_type;
    }

    public final byte[] getMsgBody() {
        return this.msg_body;
    }
}
