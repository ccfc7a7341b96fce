package im.cryptogram.android.ui.contacts

import im.cryptogram.android.ui.base.DelegatingAdapter
import im.cryptogram.android.ui.contacts.delegate.SearchResultDelegateAdapter
import im.cryptogram.android.ui.misc.LoaderAdapter
import im.cryptogram.android.ui.model.Item

class SearchTabsAdapter : DelegatingAdapter<Item>(
    listOf(DEFAULT_TYPE to LoaderAdapter(), SEARCH_TYPE to SearchResultDelegateAdapter())
) {

    /**
     * The cast holds only while SEARCH_TYPE still finds the SearchResultDelegateAdapter given to
     * the constructor.
     */
    fun setSearchListener(listener: (Int) -> Unit) {
        (delegates[SEARCH_TYPE] as SearchResultDelegateAdapter).setListener(listener)
    }

    companion object {
        val DEFAULT_TYPE: Int = 0
        var SEARCH_TYPE: Int = 1
    }
}
