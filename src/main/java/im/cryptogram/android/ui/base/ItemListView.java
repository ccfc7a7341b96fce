/*
 * View contract for screens that show a list of items or an empty state.
 */
package im.cryptogram.android.ui.base;

import java.util.List;

import im.cryptogram.android.ui.model.Item;

public interface ItemListView extends BaseView {
    void showItems(List<? extends Item> items);

    void showEmpty();
}
