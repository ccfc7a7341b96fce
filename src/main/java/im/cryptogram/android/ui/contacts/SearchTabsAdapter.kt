/*
 * Builds a list adapter for search results, with a loader delegate for type 0 and a result
 * delegate for type 1. setSearchListener passes a callback to the result delegate, which its cast
 * relies on.
 */
package im.cryptogram.android.ui.contacts

import im.cryptogram.android.ui.base.DelegatingAdapter
import im.cryptogram.android.ui.contacts.adapter.SearchResultDelegateAdapter
import im.cryptogram.android.ui.misc.LoaderAdapter
import im.cryptogram.android.ui.model.Item

class SearchTabsAdapter : DelegatingAdapter<Item>(
    mapOf(DEFAULT_TYPE to LoaderAdapter(), SEARCH_TYPE to SearchResultDelegateAdapter())
) {

    fun setSearchListener(listener: (Int) -> Unit) {
        (delegates.getDelegateForViewType(SEARCH_TYPE) as SearchResultDelegateAdapter).listener = listener
    }

    companion object {
        val DEFAULT_TYPE: Int = 0
        var SEARCH_TYPE: Int = 1
    }
}
