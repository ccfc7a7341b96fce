package im.cryptogram.android.data.network.model;

import java.io.Serializable;

/**
 * Payload attached to a message. The payload class expected for each message type is given by
 * {@link MessageType}.
 */
public interface Payload extends Serializable {
}
