/*
 * Drives a one-to-one chat screen for a single contact. It loads the contact row once. On attach
 * it pushes a header to the view and subscribes to profile, message, acknowledgement and typing
 * streams, delivering each on the Android main thread. Actions from the view are forwarded to
 * MessageRepository with the contact's id. History is loaded synchronously and interleaved with
 * per-day date separators, built from the day numbers that toUiMessage stores as timestamps.
 */
package im.cryptogram.android.ui.chat

import im.cryptogram.android.data.MessageHub
import im.cryptogram.android.data.db.Contact
import im.cryptogram.android.data.db.DatabaseHelperHolder
import im.cryptogram.android.data.db.Message
import im.cryptogram.android.data.network.PacketRepository
import im.cryptogram.android.data.network.model.MessageType
import im.cryptogram.android.data.network.model.Packet
import im.cryptogram.android.data.network.model.UserProfile
import im.cryptogram.android.data.repository.ContactRepository
import im.cryptogram.android.data.repository.MessageRepository
import im.cryptogram.android.data.repository.ProfileRepository
import im.cryptogram.android.ui.base.BasePresenter
import im.cryptogram.android.ui.misc.ViewUtils.formatDate
import im.cryptogram.android.ui.misc.ViewUtils.formatLastSeen
import im.cryptogram.android.ui.model.Item
import im.cryptogram.android.ui.model.Message2
import im.cryptogram.android.ui.model.TextItem
import java.util.Date
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class ChatPresenterImpl(contactId: String) : BasePresenter<ChatMessagesView>(), ChatView {

    /**
     * Set once in init; every repository call and header update below uses this row or its id-only
     * fallback.
     */
    private val contact: Contact
    /**
     * Null until the profile stream emits; doOnNext in attach fills it, and getChat reads it.
     */
    private var contactInfo: UserProfile? = null

    init {
        // If the helper or the row is missing, a blank Contact with only the id set is used, so
        // contact is never null but its other fields may be unset.
        contact = DatabaseHelperHolder.instance.helper
                ?.contactDao?.queryForId(contactId)
                ?: Contact().apply { id = contactId }
    }

    override fun attach(view: ChatMessagesView) {
        super.attach(view)

        // Shows a header at once, with an empty subtitle and no avatar bytes, before the profile
        // request answers.
        view.addDialog(contact.name, "", byteArrayOf())
        // Each emitted profile is cached first and then replaces the header; the subtitle is empty
        // when lastSeenAt is null.
        subscriptions.add(ProfileRepository.getProfile(contact.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { contactInfo = it }
                .subscribe({
                    view.addDialog(
                        contact.name,
                        it.lastSeenAt?.let(::formatLastSeen) ?: "",
                        it.avatar128
                    )
                }, ProfileErrorLogger))

        subscriptions.add(
                MessageHub.messages
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ view.addMessage(it.toUiMessage()) }, MessageErrorLogger)
        )

        // Sent acks go through addMessage, while received and read acks below go through
        // updateMessage; null emissions are skipped in all three.
        subscriptions.add(
                MessageHub.sentAcks
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it?.let { view.addMessage(it.toUiMessage()) } }, SentAckErrorLogger)
        )

        subscriptions.add(
                MessageHub.receivedAcks
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it?.let { view.updateMessage(it.toUiMessage()) } }, ReceivedAckErrorLogger)
        )

        subscriptions.add(
                MessageHub.readAcks
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it?.let { view.updateMessage(it.toUiMessage()) } }, ReadAckErrorLogger)
        )

        // Only typing packets whose senderId equals this contact's id reach the view.
        subscriptions.add(
                PacketRepository.observePacketsOfType(MessageType.MESSAGE_TYPING)
                        .filter { it.senderId == contact.id }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(TypingSubscriber(view), TypingErrorLogger)
        )

    }

    override fun sendText(text: String) {
        // Outer whitespace is removed before sending, e.g. "  hi " is sent as "hi", and an
        // all-space input sends nothing.
        val message = text.trim()
        if (message.isNotBlank()) {
            MessageRepository.sendTextMessage(contact.id, message)
        }
    }

    override fun sendAttachment(bytes: ByteArray, path: String) {
        MessageRepository.sendImageMessage(contact.id, bytes, path)
    }

    override fun getHistory(index: Int) {
        // A null result counts as empty history and leads to the placeholder branch.
        val list = MessageRepository.getMessagesByContact(contact.id) ?: emptyList()

        val history = list.map { it.toUiMessage() }.toMutableList<Item>()

        if (history.isNotEmpty()) {

            // Every element is still a Message2 here, so the cast holds. Multiplying the day
            // number by 86400000 turns it back into the millisecond start of that day for
            // formatting.
            var lastDate = (history.first() as Message2).timestamp
            // add first date separator
            history.add(0,
                    TextItem(formatDate(Date(lastDate * 86400000L), "dd MMMM"))
            )

            // add a separator before each message that starts a later day
            val separatedMessages = mutableMapOf<Int, Item>()
            // Indices come from the list that already holds the leading separator, e.g. days 5, 5,
            // 6 give [sep, m5, m5, m6] and a separator recorded at index 3. Only a strictly later
            // day starts a separator.
            for ((index, item) in history.withIndex()) {
                if (item is Message2 && item.timestamp > lastDate) {
                    lastDate = item.timestamp
                    separatedMessages[index] =
                            TextItem(formatDate(Date(lastDate * 86400000L), "dd MMMM"))
                }
            }
            // The map keeps insertion order, so reversing it inserts from the highest index down;
            // ascending inserts would shift every later recorded index by one.
            for ((key, value) in separatedMessages.entries.reversed()) {
                history.add(key, value)
            }

            view?.showEmpty()
            view?.showItems(history)
            view?.showContent()
        } else {
            view?.showEmpty()
            view?.showPlaceholder()
        }


    }

    override fun setChatId(id: Long) {
        // Nothing happens if no stored message has this id; the view is updated only when
        // sendReadAck returns a message.
        MessageRepository.findById(id)
                ?.let { MessageRepository.sendReadAck(it.packetId, contact.id) }
                ?.let { view?.updateMessage(it.toUiMessage()) }
    }

    override fun showProgress() {
        MessageRepository.sendTyping(contact.id)
    }

    override fun hideProgress() {
        // Deletes every stored message of this conversation, then closes the screen; the contact
        // row stays.
        MessageRepository.deleteByContact(contact.id)
        view?.finish()
    }

    override fun scrollToBottom() {
        // Deletes the conversation's messages and the contact itself, then closes the screen.
        MessageRepository.deleteByContact(contact.id)
        ContactRepository.instance.deleteContact(contact.id)
        view?.finish()
    }

    override fun getChat(): UserProfile {
        // Until the profile arrives, a UserProfile with only id, displayName and username taken
        // from the stored contact is returned.
        return contactInfo ?: UserProfile().apply {
            id = contact.id
            displayName = contact.displayName
            username = contact.username
        }
    }

    /**
     * Asks the view to refresh for each typing packet and ignores the packet's contents.
     */
    private class TypingSubscriber(val view: ChatMessagesView) : Action1<Packet> {

        override fun call(t: Packet?) {
            view.refresh()
        }

    }

    /**
     * The six loggers behave the same: each prints the stack trace of the error that ended its
     * stream.
     */
    private object TypingErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) = t!!.printStackTrace()
    }

    private object ProfileErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) = t!!.printStackTrace()
    }

    private object MessageErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) = t!!.printStackTrace()
    }

    private object SentAckErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) = t!!.printStackTrace()
    }

    private object ReceivedAckErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) = t!!.printStackTrace()
    }

    private object ReadAckErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) = t!!.printStackTrace()
    }

    // the timestamp is the day number since the epoch, used for date separators
    private fun Message.toUiMessage(): Message2 {
        // The id must be set, so only stored messages can be converted. Integer division
        // truncates, e.g. 90000000 ms is day 1; the incoming flag comes from TYPE_IMAGE.
        return Message2(this.id!!,
                formatDate(this.date, "HH:mm"),
                this.date.time / 86400000L, this.text, this.imagePath,
                this.type == Message.TYPE_IMAGE, this.status)
    }
}
