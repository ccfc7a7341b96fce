/*
 * A Payload of an integer code and a description with getters only; with no setters, code defaults
 * to 0 and desc to an empty string.
 */
package im.cryptogram.android.data.network.model;

import im.cryptogram.android.data.network.bson.BsonField;

public final class StatusPayload implements Payload {
    @BsonField
    private int code;
    @BsonField
    private String desc = "";

    public final int getCode() {
        return this.code;
    }

    public final String getDesc() {
        return this.desc;
    }
}
