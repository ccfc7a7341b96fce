/*
 * A Payload holding one public key byte array with a getter; the no-arg constructor starts from an
 * empty array rather than null.
 */
package im.cryptogram.android.data.network.model;

import im.cryptogram.android.data.network.bson.BsonField;

public final class PublicKeyPayload implements Payload {
    @BsonField
    private byte[] public_key;

    public final byte[] getPublicKey() {
        return this.public_key;
    }

    public PublicKeyPayload(byte[] bArr) {
        this.public_key = bArr;
    }

    public PublicKeyPayload() {
        this(new byte[0]);
    }
}
