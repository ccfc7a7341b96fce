/*
 * Marker item with no data, standing for an empty entry in item lists.
 */
package im.cryptogram.android.ui.model;

public final class EmptyItem extends Item {
}
