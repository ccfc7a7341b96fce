/*
 * Drives the contacts screen. On attach it loads stored contacts, then keeps the view in step with
 * live MessageHub streams, turning each Contact into a list item through buildItem. Requests and
 * updates add items, while responses and message traffic pass a rebuilt item to removeContact. The
 * presenter also runs user search, adds a found user as a contact and accepts requests through the
 * repositories, and delivers view updates on the main thread. All other calls report through view
 * and show nothing while it is null, so attach comes first.
 */
package im.cryptogram.android.ui.contacts

import android.os.Build
import im.cryptogram.android.data.MessageHub
import im.cryptogram.android.data.PreferenceStore
import im.cryptogram.android.data.db.Contact
import im.cryptogram.android.data.db.Message
import im.cryptogram.android.data.network.PacketRepository
import im.cryptogram.android.data.network.WebSocketManager2
import im.cryptogram.android.data.network.model.DeviceAddRequest
import im.cryptogram.android.data.network.model.PayloadList
import im.cryptogram.android.data.network.model.MessageType
import im.cryptogram.android.data.network.model.UserProfile
import im.cryptogram.android.data.network.model.SearchRequest
import im.cryptogram.android.data.repository.ContactRepository
import im.cryptogram.android.data.repository.MessageRepository
import im.cryptogram.android.data.repository.ProfileRepository
import im.cryptogram.android.ui.base.BasePresenter
import im.cryptogram.android.ui.misc.ViewUtils
import im.cryptogram.android.ui.model.ContactDialog
import im.cryptogram.android.ui.model.Dialog2
import im.cryptogram.android.ui.model.LastMessageDialog
import im.cryptogram.android.ui.model.MessageDialog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class ContactsPresenter : BasePresenter<ContactSearchView>(), ContactListView {

    // Pending requests get a request item, other contacts a preview of their last message.
    private fun buildItem(contact: Contact): Dialog2 {
        // TYPE_GROUP and TYPE_CONTACT each return a MessageDialog with fixed text and a true or
        // false flag; every other type falls through to the last-message preview below.
        when (contact.type) {
            Contact.TYPE_GROUP ->
                return MessageDialog(
                    contact.id, contact.name, contact.avatarLarge, contact.avatarSmall, "Incoming contact request", true
                )
            Contact.TYPE_CONTACT ->
                return MessageDialog(
                    contact.id, contact.name, contact.avatarLarge, contact.avatarSmall, "Contact request sent", false
                )
        }

        val message = MessageRepository.getLastMessage(contact.id)
        val countUnread = MessageRepository.countUnread(contact.id)
        // Text " " with imagePath "a.jpg" gives "<attachment>", and no message at all gives "...".
        val title = if (!message?.text.isNullOrBlank()) message!!.text
        else if (!message?.imagePath.isNullOrBlank()) "<attachment>"
        else "..."
        // With no message the time is empty, and the author stays empty too because the type check
        // sees null.
        val time = message?.date?.let { ViewUtils.formatDate(it, "HH:mm") } ?: ""
        val author = if (message?.type == Message.TYPE_TEXT) "Me" else ""
        return LastMessageDialog(
            contact.id,
            contact.name,
            contact.avatarLarge,
            contact.avatarSmall,
            time, title, author, countUnread, false, false
        )
    }

    override fun attach(view: ContactSearchView) {
        // super.attach runs first so that view is set before getContactList reads it.
        super.attach(view)
        getContactList(true)
        subscriptions.add(
            MessageHub.connectionState.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.showEmptyState(it) }, { it.printStackTrace() })
        )
        // Requests and updates both add an item and move the view out of any empty state.
        subscriptions.add(
            Observable.merge(MessageHub.contactRequests, MessageHub.contactUpdates)
                .map { contact -> buildItem(contact) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ item ->
                    view.showContent()
                    view.addContact(item)
                }, { it.printStackTrace() })
        )
        subscriptions.add(
            MessageHub.contactResponses.map { contact -> buildItem(contact) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ item ->
                    view.showContent()
                    view.removeContact(item)
                }, { it.printStackTrace() })
        )
        // A message without a contact is looked up under an empty id; a lookup that finds nothing
        // gives null, which the subscriber skips.
        subscriptions.add(
            MessageHub.outgoingMessages
                .map { message ->
                    val message = ContactRepository.instance.findContact(message.contact?.id ?: "")
                        ?.let { buildItem(it) }
                    return@map message
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (it != null) view.removeContact(it) }, { it.printStackTrace() })
        )
        // Incoming and pending messages go through the same lookup as outgoing ones.
        subscriptions.add(
            Observable.merge(MessageHub.messages, MessageHub.pendingMessages)
                .map { message ->
                    val message = ContactRepository.instance.findContact(message.contact?.id ?: "")
                        ?.let { buildItem(it) }
                    return@map message
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (it != null) view.removeContact(it) }, { it.printStackTrace() })
        )
        subscriptions.add(
            MessageHub.connectionChanges.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.showContent()
                    getContactList(true)
                }, { it.printStackTrace() })
        )

        // A stored push token is registered with the server once and then cleared.
        val fcmToken = PreferenceStore.INSTANCE.fcmToken
        // The token is cleared only on success, so a failed registration is tried again on the
        // next attach.
        if (fcmToken.isNotEmpty()) {
            val model = Build.MODEL
            PacketRepository
                .sendRequest(
                    DeviceAddRequest(fcmToken, model),
                    MessageType.DEVICE_ADD_REQ,
                    MessageType.DEVICE_ADD_REPLY
                ).subscribe({
                    Timber.d("PUSH-device added")
                    PreferenceStore.INSTANCE.fcmToken = ""
                }, { it.printStackTrace() })
        }
    }

    override fun showError(q: String) {
        // The results view and spinner appear before the request is sent, so progress shows at
        // once.
        view?.showSearchResultView(true)
        view?.showSearchProgress(true)
        PacketRepository
            .sendRequest(SearchRequest(q), MessageType.SEARCH_REQ, MessageType.SEARCH_REPLY)
            .map {
                // The reply must be a PayloadList of UserProfile. Any other type throws here,
                // and the error handler then hides the search progress.
                val payload = it.payload as PayloadList
                val result = payload.map { item ->
                    with(item as UserProfile) { ContactDialog(id, username, avatar720, avatar128, displayName) }
                }
                return@map result
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.showSearchResults(it)
                view?.showSearchResultView(true)
                view?.showSearchProgress(false)
            }, {
                view?.showSearchProgress(false)
                it.printStackTrace()
            })
    }

    override fun getContactList(cached: Boolean) {
        view?.showSearchResultView(false)
        // With cached false nothing is loaded; only the search view is hidden.
        if (cached) {
            // Starts the socket listener if it is down, so live updates can reach the streams
            // subscribed in attach.
            if (!WebSocketManager2.isConnected()) {
                WebSocketManager2.listen()
            }
            // listContacts runs on the calling thread, because just takes a list that is already
            // built; only the buildItem mapping moves to the io scheduler.
            rx.Observable.just(ContactRepository.instance.listContacts())
                .map { items -> items.map { itm -> buildItem(itm) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // showEmpty runs first on every load; a null or empty list then shows the
                    // placeholder, and any other list shows the items and content.
                    view?.showEmpty()
                    if (it?.isNotEmpty() ?: false) {
                        view?.showItems(it!!)
                        view?.showContent()
                    } else {
                        view?.showPlaceholder()
                    }
                }
        }
    }

    override fun showMessage(userId: String) {
        // createContact runs in doOnNext before the switch to the main thread, so it runs on
        // whichever thread the profile arrives on; a failed fetch creates nothing and leaves the
        // search view open.
        ProfileRepository.getProfile(userId)
            .doOnNext { ContactRepository.instance.createContact(userId, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.showSearchResultView(false) }, { it.printStackTrace() })
    }

    override fun showInfo(contactId: String) {
        // acceptContact returns the updated contact, and its rebuilt item is passed to
        // removeContact.
        with(ContactRepository.instance.acceptContact(contactId)) {
            view?.removeContact(buildItem(this))
        }
    }
}
