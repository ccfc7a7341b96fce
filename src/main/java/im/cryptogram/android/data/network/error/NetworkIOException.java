/*
 * An IOException subtype that carries only a message string.
 */
package im.cryptogram.android.data.network.error;

import java.io.IOException;

public final class NetworkIOException extends IOException {
    public NetworkIOException(String str) {
        super(str);
    }
}
