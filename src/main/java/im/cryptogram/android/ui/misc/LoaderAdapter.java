/*
 * Shows a loading row in a RecyclerView wherever the list holds an EmptyItem. The
 * adapter-delegates framework asks isForViewType which delegate owns a position, then calls
 * onCreateViewHolder to inflate the item_loader layout. Binding does nothing because the row
 * carries no data.
 */
package im.cryptogram.android.ui.misc;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import im.cryptogram.android.R;
import im.cryptogram.android.ui.model.EmptyItem;
import im.cryptogram.android.ui.model.Item;

import java.util.List;

public final class LoaderAdapter implements com.hannesdorfmann.adapterdelegates2.AdapterDelegate<List<? extends Item>> {

    public LoaderAdapter.LoaderViewHolder createLoaderViewHolder(ViewGroup parent) {
        return new LoaderAdapter.LoaderViewHolder(parent);
    }

    @Override
    public boolean isForViewType(List<? extends Item> items, int position) {
        // The position must be inside the list, otherwise get throws.
        return items.get(position) instanceof EmptyItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return ((RecyclerView.ViewHolder) this.createLoaderViewHolder(parent));
    }

    public static final class LoaderViewHolder extends RecyclerView.ViewHolder {

        public LoaderViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            super(ViewUtils.inflate(parent, R.layout.item_loader, false));
        }
    }

    @Override
    public void onBindViewHolder(List<? extends Item> items, int position, RecyclerView.ViewHolder holder) {
    }
}
