/*
 * A NetworkResult with no fields; instances carry nothing beyond their type.
 */
package im.cryptogram.android.data.network.events;

public final class Idle implements NetworkResult {
}
