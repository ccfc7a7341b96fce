/*
 * A Payload holding one BSON-mapped byte array, set once by the constructor and exposed by no
 * getter.
 */
package im.cryptogram.android.data.network.model;

import im.cryptogram.android.data.network.bson.BsonField;

public final class KeyPayload implements Payload {
    @BsonField
    private final byte[] public_key;

    public KeyPayload(byte[] bArr) {
        this.public_key = bArr;
    }
}
