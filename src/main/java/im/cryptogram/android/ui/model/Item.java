/*
 * Common base type for the entries held by ChatAdapter and ItemListView.
 */
package im.cryptogram.android.ui.model;

public abstract class Item {
}
