/*
 * Builds a list adapter that hands each item to one of three delegates keyed by view type: 0 shows
 * a loader, 1 a contact and 2 a request. The setters below reach into those delegates to attach
 * click callbacks.
 */
package im.cryptogram.android.ui.contacts

import im.cryptogram.android.ui.base.DelegatingAdapter
import im.cryptogram.android.ui.contacts.adapter.ContactDefaultDelegateAdapter
import im.cryptogram.android.ui.contacts.adapter.ContactRequestDelegateAdapter
import im.cryptogram.android.ui.misc.LoaderAdapter
import im.cryptogram.android.ui.model.Item

class ContactTabsAdapter : DelegatingAdapter<Item>(
    mapOf(
        DEFAULT_TYPE to LoaderAdapter(),
        CONTACT_TYPE to ContactDefaultDelegateAdapter(),
        REQUEST_TYPE to ContactRequestDelegateAdapter()
    )
) {

    /**
     * The cast holds because CONTACT_TYPE maps to ContactDefaultDelegateAdapter in the constructor
     * map, and the callback receives an Int from that delegate.
     */
    fun setDefaultListener(listener: (Int) -> Unit) {
        (delegates.getDelegateForViewType(CONTACT_TYPE) as ContactDefaultDelegateAdapter).listener = listener
    }

    fun setRequestListener(listener: (Int) -> Unit) {
        (delegates.getDelegateForViewType(REQUEST_TYPE) as ContactRequestDelegateAdapter).listener = listener
    }

    companion object {
        val DEFAULT_TYPE: Int = 0
        var CONTACT_TYPE: Int = 1
        var REQUEST_TYPE: Int = 2
    }
}
