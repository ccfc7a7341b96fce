/*
 * Wraps profile requests as request/reply packet pairs through PacketRepository.sendRequest and
 * maps each reply to a result. Update and get cast the reply payload to UserProfile, so a reply of
 * another type fails the stream with a cast error. Delete sends the user's public key and, once
 * the reply arrives, wipes local data.
 */
package im.cryptogram.android.data.repository

import timber.log.Timber
import im.cryptogram.android.crypto.CryptoHelper
import im.cryptogram.android.data.PreferenceStore
import im.cryptogram.android.data.db.DatabaseHelperHolder
import im.cryptogram.android.data.network.PacketRepository
import im.cryptogram.android.data.network.WebSocketManager2
import im.cryptogram.android.data.network.model.KeyPayload
import im.cryptogram.android.data.network.model.MessageType
import im.cryptogram.android.data.network.model.ProfileGetRequest
import im.cryptogram.android.data.network.model.UserProfile
import im.cryptogram.android.data.network.model.ProfileUpdateRequest
import rx.Observable

object ProfileRepository {

    fun updateProfile(profile: ProfileUpdateRequest) : Observable<UserProfile> {
        return PacketRepository.sendRequest(
                profile,
                MessageType.PROFILE_UPDATE_REQ,
                MessageType.PROFILE_UPDATE_REPLY)
                .map { it.payload as UserProfile }
    }


    fun getProfile(userId: String): Observable<UserProfile> {
        return PacketRepository.sendRequest(
                ProfileGetRequest(userId),
                MessageType.PROFILE_GET_REQ,
                MessageType.PROFILE_GET_REPLY)
                .map { it.payload as UserProfile }
    }

    fun deleteProfile(): Observable<Boolean> {
        // The stored key is decoded when deleteProfile is called, before anyone subscribes, so a
        // failure here throws directly instead of reaching the Observable.
        val encoded = CryptoHelper.INSTANCE.decodePublicKey(PreferenceStore.INSTANCE.getRsaPublicKey()).encoded

        return PacketRepository.sendRequest(
                KeyPayload(encoded),
                MessageType.PROFILE_DELETE_REQ,
                MessageType.PROFILE_DELETE_REPLY)
                .map {
                    // Tables and preferences are cleared and the connection closed, so the next
                    // sign-in starts from the wiped local state. The block always yields true.
                    DatabaseHelperHolder.instance.helper?.clearTables()
                    PreferenceStore.INSTANCE.clear()
                    WebSocketManager2.disconnect()
                    Timber.d("ALL DELETED SUCCESSFULL")
                    true
                }
    }



}
