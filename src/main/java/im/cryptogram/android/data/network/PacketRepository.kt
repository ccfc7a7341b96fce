/*
 * Turns the shared network event bus into streams of incoming packets and builds request/reply
 * exchanges on top of it. observePackets keeps only success events and unwraps their packet. When
 * throwErrors is set, any error event instead throws a NetworkIOException that ends the stream.
 * observePacketsOfType narrows that stream by type title. sendRequest subscribes to the packet
 * stream before sending, then keeps the first packet that answers the request or is a server
 * error. An error packet raises an ApiException, and only a reply of the expected type is emitted.
 */
package im.cryptogram.android.data.network

import im.cryptogram.android.data.network.error.ApiException
import im.cryptogram.android.data.network.error.NetworkIOException
import im.cryptogram.android.data.network.model.MessageType
import im.cryptogram.android.data.network.model.Packet
import im.cryptogram.android.data.network.model.Payload
import im.cryptogram.android.data.network.model.StatusPayload
import im.cryptogram.android.data.network.events.ErrorResult
import im.cryptogram.android.data.network.events.NetworkResult
import im.cryptogram.android.data.network.events.SuccessResult
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import java.util.concurrent.TimeUnit

typealias PacketStream = rx.Observable<Packet>

object PacketRepository {

    // With throwErrors false, error events are not thrown; PacketEventFilter simply drops them
    // along with any other non-success event.
    fun observePackets(throwErrors: Boolean = true): PacketStream {
        return WebSocketManager2.eventBus
            .doOnNext(Action1<NetworkResult> { if (it is ErrorResult && throwErrors) throw NetworkIOException("Unknown error") })
            .filter(PacketEventFilter)
            .map(PacketExtractor)
    }

    fun observePacketsOfType(type: MessageType, throwErrors: Boolean = true): PacketStream {
        return observePackets(throwErrors)
            .filter(Func1<Packet, Boolean> { it.type == type.title })
    }

    // Because take(1) runs before the final type filter, a reply of an unexpected type completes
    // the stream empty rather than waiting. No matching packet within 10 seconds fails the stream
    // with a timeout error.
    fun sendRequest(payload: Payload, typeReq: MessageType, typeReply: MessageType): PacketStream {
        val packet = Packet(payload, typeReq)
        return observePackets()
            // Sent once the reply stream is subscribed, so a fast reply is not missed.
            .mergeWith(rx.Observable.empty<Packet>().doOnCompleted(Action0 { WebSocketManager2.send(packet) }))
            // Only the reply to this request or a server error is of interest
            .filter(Func1<Packet, Boolean> { it.replyTo == packet.id || it.type == "error" })
            .timeout(10, TimeUnit.SECONDS)
            .take(1)
            .doOnNext(PacketHandler)
            .filter(Func1<Packet, Boolean> { it.type == typeReply.title })
    }

    // Does the same type-title check as observePacketsOfType, as a filter object built once per
    // type.
    class PacketTypeFilter(private val type: MessageType) : Func1<Packet, Boolean> {

        override fun call(t: Packet): Boolean = t.type == type.title
    }

    private object PacketEventFilter : Func1<NetworkResult, Boolean> {

        override fun call(t: NetworkResult?): Boolean {
            return t is SuccessResult
        }
    }

    private object PacketExtractor : Func1<NetworkResult, Packet> {

        override fun call(result: NetworkResult?): Packet {
            // The cast relies on PacketEventFilter running first in observePackets; any other
            // result type would throw ClassCastException here.
            return (result as SuccessResult).packet
        }
    }

    private object PacketHandler : Action1<Packet> {
        override fun call(packet: Packet) {
            throwOnError(packet)
        }
    }

    private fun throwOnError(packet: Packet) {
        if (packet.type == "error") {
            // An error packet is expected to carry a StatusPayload, whose code and description
            // become the ApiException.
            val error = packet.payload as StatusPayload
            throw ApiException(error.code, error.desc)
        }
    }
}
