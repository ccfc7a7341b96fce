/*
 * A NetworkResult that keeps the Throwable given at construction, stored as passed.
 */
package im.cryptogram.android.data.network.events;

public final class ErrorResult implements NetworkResult {
    private final Throwable error;

    public ErrorResult(Throwable th) {
        this.error = th;
    }
}
