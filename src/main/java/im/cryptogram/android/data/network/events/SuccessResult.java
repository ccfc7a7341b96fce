/*
 * A NetworkResult holding one Packet, fixed at construction and read back through getPacket; the
 * reference is kept exactly as given.
 */
package im.cryptogram.android.data.network.events;

import im.cryptogram.android.data.network.model.Packet;

public final class SuccessResult implements NetworkResult {
    private final Packet packet;

    public SuccessResult(Packet packet) {
        this.packet = packet;
    }

    public final Packet getPacket() {
        return this.packet;
    }
}
