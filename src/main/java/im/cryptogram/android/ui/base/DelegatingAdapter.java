/*
 * Drives a RecyclerView from one ArrayList of items and hands view-type lookup, holder creation
 * and binding to an AdapterDelegatesManager built from a map of view type to delegate. The list
 * methods change only the backing list and send no change notifications, so a caller that edits
 * the items must notify the RecyclerView itself afterwards.
 */
package im.cryptogram.android.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates2.AdapterDelegate;
import com.hannesdorfmann.adapterdelegates2.AdapterDelegatesManager;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DelegatingAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<T> items = new ArrayList<>();

    /**
     * getItemViewType and onBindViewHolder give it the whole item list plus a position, so each
     * delegate looks at the item at that index.
     */
    private final AdapterDelegatesManager<List<T>> delegatesManager = new AdapterDelegatesManager<>();

    /**
     * Each entry registers its delegate under the entry's integer key, and that key becomes a view
     * type; e.g. an entry 2 to d makes d create and bind every holder of view type 2.
     */
    public DelegatingAdapter(Map<Integer, ? extends AdapterDelegate<List<T>>> delegates) {
        Intrinsics.checkParameterIsNotNull(delegates, "delegates");
        for (Map.Entry<Integer, ? extends AdapterDelegate<List<T>>> entry : delegates.entrySet()) {
            delegatesManager.addDelegate(((Number) entry.getKey()).intValue(), entry.getValue());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        return delegatesManager.getItemViewType(items, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // The holder from the manager is checked for null here, so a delegate that returns none
        // fails at this point.
        RecyclerView.ViewHolder viewHolder = delegatesManager.onCreateViewHolder(parent, i);
        Intrinsics.checkExpressionValueIsNotNull(viewHolder, "delegatesManager.onCreat\u2026wHolder(parent, viewType)");
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        delegatesManager.onBindViewHolder(items, i, holder);
    }

    public final boolean addItem(T item) {
        return items.add(item);
    }

    /**
     * Shifts later items one place to the right; throws IndexOutOfBoundsException when i is below
     * 0 or above the current size.
     */
    public final void insertItem(int i, T item) {
        items.add(i, item);
    }

    public final boolean addItems(List<? extends T> list) {
        Intrinsics.checkParameterIsNotNull(list, "items");
        return this.items.addAll(list);
    }

    public final T setItem(int i, T item) {
        return this.items.set(i, item);
    }

    protected final AdapterDelegatesManager<List<T>> getDelegates() {
        return this.delegatesManager;
    }

    public final T getItem(int i) {
        return this.items.get(i);
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Returns null instead of throwing when i is outside 0 to size-1, e.g. index 5 on a list of 5
     * items.
     */
    public final T getItemOrNull(int i) {
        return (T) CollectionsKt.getOrNull(items, i);
    }

    public final void clear() {
        items.clear();
    }

    /**
     * Returns the live backing list, not a copy, so edits made through it also send no change
     * notifications.
     */
    public final ArrayList<T> getItems() {
        return this.items;
    }
}
