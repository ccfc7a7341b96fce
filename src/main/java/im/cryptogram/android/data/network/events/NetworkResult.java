/*
 * Marker interface with no methods, implemented by Idle, Loading, ErrorResult and SuccessResult.
 */
package im.cryptogram.android.data.network.events;

public interface NetworkResult {
}
