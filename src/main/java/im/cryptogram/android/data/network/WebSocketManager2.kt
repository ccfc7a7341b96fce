/*
 * Wraps one WebSocketManager. Outgoing packets are encoded to BSON bytes, and incoming bytes are
 * decoded into packets published on eventBus, with errors and completion turned into ErrorResult
 * and Idle events. A send that throws is queued when allowed, and listen() is subscribed again.
 * The queue is resent after an auth or registration reply arrives, with Loading published first.
 * Every received packet is acknowledged before it is logged and published. Initializing the object
 * also registers MessageHub handlers.
 */
package im.cryptogram.android.data.network

import timber.log.Timber
import im.cryptogram.android.crypto.CryptoHelper
import im.cryptogram.android.data.MessageHub
import im.cryptogram.android.data.PreferenceStore
import im.cryptogram.android.data.network.bson.BsonCodec
import im.cryptogram.android.data.network.bson.PacketConverter
import im.cryptogram.android.data.network.model.EmptyPayload
import im.cryptogram.android.data.network.model.KeyPayload
import im.cryptogram.android.data.network.model.MessageType
import im.cryptogram.android.data.network.model.Packet
import im.cryptogram.android.data.network.model.Payload
import im.cryptogram.android.data.network.model.StatusPayload
import im.cryptogram.android.data.network.events.ErrorResult
import im.cryptogram.android.data.network.events.Idle
import im.cryptogram.android.data.network.events.Loading
import im.cryptogram.android.data.network.events.NetworkResult
import im.cryptogram.android.data.network.events.SuccessResult
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.subjects.PublishSubject
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

object WebSocketManager2 {

    /**
     * The server address can be overridden through the cryptogram.server system property.
     */
    private val SERVER_URL = System.getProperty("cryptogram.server", "wss://chat.example/api")

    private val packetCodec = PacketConverter()
    private val webSocket = WebSocketManager(SERVER_URL, OnConnectedAction)
    /**
     * Holds packets whose send threw while queueOnFailure was set; only drainQueue takes them out.
     */
    private val pendingQueue: Queue<Packet> = ConcurrentLinkedQueue()

    /**
     * A PublishSubject delivers only events emitted after subscription, which is why sendRequest
     * subscribes before its packet goes out.
     */
    val eventBus: PublishSubject<NetworkResult> = PublishSubject.create()

    init {
        MessageHub.registerHandlers()
    }

    fun disconnect() {
        webSocket.disconnect()
    }

    fun isConnected() = webSocket.isOpen()

    /**
     * Successful ACK sends are not logged. On failure the packet is queued and listen() subscribes
     * again, unless queueOnFailure is false, as for ACKs and the auth request, which are then just
     * dropped.
     */
    @JvmOverloads fun send(packet: Packet, queueOnFailure: Boolean = true) {
        try {
            val bsonDocument = packetCodec.packetToBson(packet)
            val bytes = BsonCodec.INSTANCE.encode(bsonDocument)
            webSocket.send(bytes)
            if (packet.type != MessageType.ACK.title) {
                Timber.tag("WS").d("-> ${packet.type}")
            }
        } catch (e: Exception) {
            Timber.e("ERROR on sending Packet")
            if (queueOnFailure) {
                pendingQueue.add(packet)
                listen()
            }
        }
    }

    private object OnConnectedAction : () -> Unit {

        override fun invoke() {
            onConnected()
        }

        private fun onConnected() {
            Timber.tag("WS").d("connected to $SERVER_URL")
            // The stored public key is decoded to a key object and re-encoded to bytes for the
            // KeyPayload.
            val publicKey = CryptoHelper.INSTANCE.decodePublicKey(PreferenceStore.INSTANCE.rsaPublicKey).encoded
            val payload: Payload = KeyPayload(publicKey)
            val packet = Packet(payload, MessageType.AUTH_REQ)
            // Not queued on failure, so a failed auth request is not resent by drainQueue.
            send(packet, queueOnFailure = false)
        }
    }


    private fun decodeBytes(bytes: ByteArray): Packet {
        val bson = BsonCodec.INSTANCE.decode(bytes)
        return packetCodec.bsonToPacket(bson)
    }

    private fun sendAck(replyTo: String) {
        val packet = Packet(EmptyPayload(), MessageType.ACK)
        // replyTo links the ACK to the id of the packet being acknowledged.
        packet.replyTo = replyTo
        send(packet, false)
    }

    private fun logIncoming(packet: Packet) {
        Timber.tag("WS").d("<- ${packet.type}")
        if (packet.type == MessageType.ERROR.title) {
            val status = packet.payload as StatusPayload
            Timber.tag("WS").e("ERROR (${status.code}): ${status.desc}")
        }
    }

    private fun isAuthReply(packet: Packet): Boolean {
        return packet.type == MessageType.AUTH_REGISTER_REPLY.title
                || packet.type == MessageType.AUTH_REPLY.title
    }

    /**
     * send() re-adds a packet whose resend throws; it waits for the next auth reply, since each
     * drain resends only the packets queued when it starts.
     */
    private fun drainQueue() {
        repeat(pendingQueue.size) {
            val packet = pendingQueue.poll()
            send(packet)
            Timber.d("QUEUE ITEM SENT")
        }
    }

    private object BytesToPacketMapper : Func1<ByteArray, Packet> {

        override fun call(bytes: ByteArray): Packet {
            return decodeBytes(bytes)
        }
    }

    private object PacketReceivedAction : Action1<Packet> {

        override fun call(packet: Packet) {
            // The ACK goes out before logging or publishing, for every packet type including
            // errors.
            sendAck(packet.id)
            logIncoming(packet)
            // Once authenticated, resend the packets queued after failed sends
            if (isAuthReply(packet)) {
                // Loading is published and the queue drained before the auth reply itself reaches
                // eventBus subscribers.
                eventBus.onNext(Loading())
                drainQueue()
            }

            eventBus.onNext(SuccessResult(packet))
        }
    }

    private object ErrorReceivedAction : Action1<Throwable> {

        override fun call(t: Throwable) {
            eventBus.onNext(ErrorResult(t))
        }
    }

    private object CompletedAction : Action0 {
        override fun call() {
            eventBus.onNext(Idle())
        }

    }

    fun listen() {
        // Each call adds another subscription to the message stream. A decode failure in
        // BytesToPacketMapper ends that subscription, and it is published as an ErrorResult.
        webSocket.observeMessages()
            .map(BytesToPacketMapper)
            .doOnNext(PacketReceivedAction)
            .doOnError(ErrorReceivedAction)
            .doOnCompleted(CompletedAction)
            .subscribe()
    }
}
