/*
 * A Payload type that declares no fields and no methods of its own.
 */
package im.cryptogram.android.data.network.model;

public final class EmptyPayload implements Payload {
}
