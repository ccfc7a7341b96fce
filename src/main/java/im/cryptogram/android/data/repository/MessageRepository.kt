/*
 * Stores chat messages through an ORMLite DAO and sends the matching packets through
 * WebSocketManager2. Outgoing text and image messages are written locally first, keyed by the
 * packet id, then sent and published on MessageHub.pendingMessages. Incoming messages are stored
 * and answered at once with a received-ack, and read-acks are sent later. Both acks change the
 * stored row through updateStatus, which finds the row by packetId. If the database helper is
 * absent, queries return null or 0 and writes are skipped.
 */
package im.cryptogram.android.data.repository

import com.j256.ormlite.dao.Dao
import im.cryptogram.android.data.MessageHub
import im.cryptogram.android.data.db.Contact
import im.cryptogram.android.data.db.DatabaseHelperHolder
import im.cryptogram.android.data.db.Message
import im.cryptogram.android.data.network.WebSocketManager2
import im.cryptogram.android.data.network.model.EmptyPayload
import im.cryptogram.android.data.network.model.MessagePayload
import im.cryptogram.android.data.network.model.MessageType
import im.cryptogram.android.data.network.model.Packet
import java.nio.charset.Charset
import java.util.Date

object MessageRepository {

    /**
     * The lookup runs only once, and a null from a helper that is not ready is cached too, so
     * later calls keep seeing null.
     */
    private val daoLazy: Lazy<Dao<Message, Long>?> = lazy {
        DatabaseHelperHolder.instance.helper?.messageDao
    }

    private val dao: Dao<Message, Long>?
        get() = daoLazy.value


    /**
     * Counts one contact's rows whose status is below STATUS_SENT and whose type equals
     * TYPE_IMAGE; returns 0 when there is no DAO.
     */
    fun countUnread(contactId: String) : Long {
        dao?.queryBuilder()?.apply {
            where().eq("contact_id", contactId)
                    .and()
                    .lt("status", Message.STATUS_SENT)
                    .and()
                    .eq("type", Message.TYPE_IMAGE)
            return countOf()
        }
        return 0
    }

    fun sendTyping(contactId: String) {
        val packet = Packet(EmptyPayload(), MessageType.MESSAGE_TYPING, contactId)
        WebSocketManager2.send(packet)
    }

    /**
     * Links the row to its contact through a Contact that carries only the id. The Message is
     * returned even when no DAO exists and nothing was written.
     */
    private fun saveMessage(packetId: String, contactId: String, text: String) : Message {
        val message = Message()
        message.packetId = packetId
        val contact = Contact()
        contact.id = contactId
        message.contact = contact
        message.date = Date()
        message.status = Message.NONE
        message.type = Message.TYPE_TEXT
        message.text = text
        dao?.create(message)
        return message
    }

    fun findById(id: Long) : Message? {
        return dao?.queryForId(id)
    }

    /**
     * Uses the first row with this packetId and only raises its status, so a repeated or
     * out-of-order ack with a lower or equal value leaves the row as it is. Returns null when no
     * row matches.
     */
    fun updateStatus(packetId: String, status: Int) : Message? {
        val messages = dao?.queryForEq("packetId", packetId)
        val savedMessage = messages?.firstOrNull()
        if (savedMessage != null && status > savedMessage.status) {
            savedMessage.status = status
            dao?.update(savedMessage)
        }

        return savedMessage
    }


    fun sendReadAck(packetId: String, senderId: String) : Message? {
        val packet = Packet(EmptyPayload(),  MessageType.MESSAGE_READ_ACK, senderId)
        packet.replyTo = packetId
        WebSocketManager2.send(packet)
        val message = updateStatus(packetId, Message.STATUS_SENT)
        // The published value may be null when no stored row has this packetId.
        MessageHub.outgoingMessages.onNext(message)
        return message
    }

    fun sendReceivedAck(packetId: String, senderId: String) : Message? {
        val packet = Packet(EmptyPayload(), MessageType.MESSAGE_RECIEVED_ACK, senderId)
        packet.replyTo = packetId
        WebSocketManager2.send(packet)
        // For rows written by receiveMessage, which start at STATUS_NEW, this update changes
        // nothing because the status is not raised.
        return updateStatus(packetId, Message.STATUS_NEW)
    }

    fun sendTextMessage(contactId: String, text: String) : Message {
        val payload = MessagePayload()
        payload.msgType = "text"
        payload.msgBody = text.toByteArray(Charset.forName("UTF-8"))
        // msgLen counts UTF-8 bytes, not characters: "héllo" gives 6.
        payload.msgLen = payload.msgBody.size.toLong()
        val packet = Packet(payload, MessageType.MESSAGE, contactId)
        // The row is saved before sending, so an ack that arrives for this packet id can find it.
        val message = saveMessage(packet.id, contactId, text)
        WebSocketManager2.send(packet)

        MessageHub.pendingMessages.onNext(message)

        return message
    }

    fun sendImageMessage(contactId: String, image: ByteArray, imgPath: String) : Message {
        val payload = MessagePayload()
        payload.msgType = "image"
        payload.msgBody = image
        val totalCapacity = payload.msgLen - payload.msgBody.size

        val packet = Packet(payload, MessageType.MESSAGE, contactId)
        val message = Message()
        message.packetId = packet.id
        val contact = Contact()
        contact.id = contactId
        message.contact = contact
        message.date = Date()
        message.status = Message.NONE
        message.type = Message.TYPE_TEXT
        message.imagePath = imgPath
        dao?.create(message)
        WebSocketManager2.send(packet)
        MessageHub.pendingMessages.onNext(message)
        return message
    }

    /**
     * An "image" body is written to attachment storage and only its path is kept. A "text" body is
     * decoded as UTF-8. Any other msgType stores neither.
     */
    fun receiveMessage(packetId: String, contactId: String, payload: MessagePayload) : Message {
        val message = Message()
        message.packetId = packetId
        val contact = Contact()
        contact.id = contactId
        message.contact = contact
        message.date = Date()
        message.status = Message.STATUS_NEW
        message.type = Message.TYPE_IMAGE
        val body = payload.msgBody
        when (payload.msgType) {
            "image" -> {
                val savedFile = AttachmentStorage.instance.saveAttachment(body)
                message.imagePath = savedFile.absolutePath
            }
            "text" -> {
                message.text = String(body, Charset.forName("UTF-8"))
            }
        }

        dao?.create(message)
        sendReceivedAck(packetId, contactId)

        return message
    }


    fun getMessagesByContact(contactId: String) : List<Message>? {
        return dao?.queryForEq("contact_id", contactId)
    }

    fun deleteByContact(contactId: String) {
        dao?.deleteBuilder()?.apply {
            where().eq("contact_id", contactId)
        }?.delete()
    }

    fun getLastMessage(contactId: String) : Message? {
        return dao?.queryBuilder()?.apply {
            where().eq("contact_id", contactId)
            // Descending id order makes queryForFirst return the row with the highest id.
            orderBy("id", false)
        }?.queryForFirst()
    }
}
