/*
 * Converts Payload objects to and from raw BSON bytes for one payload class. It chains the
 * inherited document mapping with BsonCodec.INSTANCE: toBytes maps to a Document and then encodes
 * it, and fromBytes decodes and then maps back.
 */
package im.cryptogram.android.data.network.bson;

import im.cryptogram.android.data.network.model.Payload;

import java.io.Serializable;

import org.bson.Document;

public final class BsonConverter extends BsonMapper<Payload> {

    /**
     * The class passed here goes to BsonMapper and decides which Payload type fromBson builds.
     */
    public BsonConverter(Class<? extends Payload> cz) {
        super(cz);
    }

    public final Document bytesToBson(byte[] bArr) {
        return BsonCodec.INSTANCE.decode(bArr);
    }

    public final byte[] toBytes(Payload payload) {
        return bsonToBytes(toBson(payload));
    }

    public final Payload fromBytes(byte[] bArr) {
        return fromBson(bytesToBson(bArr));
    }

    public final byte[] bsonToBytes(Document bsonDocument) {
        return BsonCodec.INSTANCE.encode(bsonDocument);
    }
}
