/*
 * Turns websocket connection events and incoming packets into app-level events. registerHandlers
 * tracks the connection event bus and subscribes to one packet stream per message type. Each
 * packet is handed to the contact, profile or message repository, and the returned Contact or
 * Message is re-emitted on the matching subject, which other code observes instead of the network
 * layer. connectionState starts at false and, being a BehaviorSubject, replays its latest value to
 * each new subscriber; the PublishSubjects deliver only items emitted after a subscriber joins.
 */
package im.cryptogram.android.data

import im.cryptogram.android.App
import im.cryptogram.android.data.db.Contact
import im.cryptogram.android.data.db.Message
import im.cryptogram.android.data.network.PacketRepository
import im.cryptogram.android.data.network.WebSocketManager2
import im.cryptogram.android.data.network.events.ErrorResult
import im.cryptogram.android.data.network.events.Idle
import im.cryptogram.android.data.network.events.Loading
import im.cryptogram.android.data.network.model.PublicKeyPayload
import im.cryptogram.android.data.network.model.MessagePayload
import im.cryptogram.android.data.network.model.MessageType
import im.cryptogram.android.data.network.model.Packet
import im.cryptogram.android.data.network.model.UserProfile
import im.cryptogram.android.data.repository.ContactRepository
import im.cryptogram.android.data.repository.MessageRepository
import im.cryptogram.android.data.repository.NotificationHelper
import im.cryptogram.android.data.repository.ProfileRepository
import im.cryptogram.android.ui.DebugLog
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import timber.log.Timber

object MessageHub {
    val connectionState = BehaviorSubject.create<Boolean>(false)

    val contactRequests = PublishSubject.create<Contact>()
    val contactResponses = PublishSubject.create<Contact>()
    val messages = PublishSubject.create<Message>()
    val sentAcks = PublishSubject.create<Message>()
    val receivedAcks = PublishSubject.create<Message>()
    val readAcks = PublishSubject.create<Message>()
    val pendingMessages = PublishSubject.create<Message>()
    val contactUpdates = PublishSubject.create<Contact>()
    val connectionChanges = PublishSubject.create<Boolean>()
    val outgoingMessages = PublishSubject.create<Message>()

    private fun extractContact(packet: Packet): Contact {
        // The packet must carry a PublicKeyPayload; any other payload throws ClassCastException
        // here.
        val publicKey = (packet.payload as PublicKeyPayload).publicKey
        return ContactRepository.instance.saveContactKey(packet.senderId, publicKey)
    }

    /**
     * Same payload cast as extractContact; the profile is the one ProfileRepository returned for
     * this packet's sender in the CONTACT_REQUEST pipeline.
     */
    private fun extractContactWithProfile(packet: Packet, profile: UserProfile): Contact {
        val publicKey = (packet.payload as PublicKeyPayload).publicKey
        return ContactRepository.instance.saveContactWithProfile(packet.senderId, publicKey, profile)
    }

    // Shows a notification unless the contact list or the sender's chat is currently open
    private fun notifyNewMessageFromActivity(id: String?) {
        try {
            // A value such as "ChatActivity:42" splits into ["ChatActivity", "42"], so a message
            // from sender "42" shows no notification while other senders do.
            val user = DebugLog.INSTANCE.value.split(":")
            // If the value has no colon and starts with ChatActivity, user[1] throws
            // IndexOutOfBoundsException, which the catch below absorbs, so no notification is
            // shown.
            if (user[0] != "ContactListActivity" && (user[0] != "ChatActivity" || user[1] != id))
                ContactRepository.instance.findContact(id)?.let {
                    if (App.getContext() != null) NotificationHelper.showNotification(
                        App.getContext()!!,
                        null,
                        "New message from ${it.name}"
                    )
                }
        }
        catch (e: Exception) {
            // Exceptions are printed and swallowed here, so a notification failure never stops the
            // MESSAGE pipeline that called this.
            e.printStackTrace()
        }
    }

    /**
     * Subscriptions are neither kept nor disposed, so a second call adds a second set of handlers
     * and every event is then processed and emitted twice.
     */
    fun registerHandlers() {
        WebSocketManager2.eventBus.subscribe {
            Timber.tag("EVENT_BUS").d(it.javaClass.simpleName)
            // Idle and ErrorResult both mark the connection as down; Loading marks it as up, and
            // any other event leaves connectionState unchanged.
            if (it is Idle || it is ErrorResult) {
                connectionState.onNext(false)
            }
            if (it is Loading) {
                connectionState.onNext(true)
            }
        }

        PacketRepository.observePacketsOfType(MessageType.CONTACT_REQUEST, false)
            .flatMap(
                { packet -> ProfileRepository.getProfile(packet.senderId) },
                { packet, profile -> extractContactWithProfile(packet, profile) }
            )
            .subscribe { contactRequests.onNext(it) }

        PacketRepository.observePacketsOfType(MessageType.CONTACT_RESPONSE, false)
            .map { extractContact(it) }
            .subscribe { contactResponses.onNext(it) }

        PacketRepository.observePacketsOfType(MessageType.MESSAGE, false)
            .doOnNext {
                // The notification check runs before receiveMessage, so it sees the open screen at
                // the moment the packet arrives.
                notifyNewMessageFromActivity(it.senderId)
            }
            .map { MessageRepository.receiveMessage(it.id, it.senderId, it.payload as MessagePayload) }
            .subscribe { messages.onNext(it) }

        // Each ack looks up the message by the packet's replyTo and republishes the updated
        // Message: sent acks set NONE, received acks STATUS_NEW and read acks STATUS_SENT.
        PacketRepository.observePacketsOfType(MessageType.MESSAGE_SENT_ACK, false)
            .map { MessageRepository.updateStatus(it.replyTo, Message.NONE) }
            .subscribe { sentAcks.onNext(it) }

        PacketRepository.observePacketsOfType(MessageType.MESSAGE_RECIEVED_ACK, false)
            .map { MessageRepository.updateStatus(it.replyTo, Message.STATUS_NEW) }
            .subscribe { receivedAcks.onNext(it) }

        PacketRepository.observePacketsOfType(MessageType.MESSAGE_READ_ACK, false)
            .map{ MessageRepository.updateStatus(it.replyTo, Message.STATUS_SENT) }
            .subscribe { readAcks.onNext(it) }
    }
}
