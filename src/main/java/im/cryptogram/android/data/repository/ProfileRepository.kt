package im.cryptogram.android.data.repository

import d.a.a
import im.cryptogram.android.crypto.CryptoHelper
import im.cryptogram.android.data.PreferenceHelper
import im.cryptogram.android.data.db.DatabaseHelperHolder
import im.cryptogram.android.data.network.WebsocketHelper
import im.cryptogram.android.data.network.WebSocketManager2
import im.cryptogram.android.data.network.model.KeyPayload
import im.cryptogram.android.data.network.model.MessageType
import im.cryptogram.android.data.network.model.ProfileGetRequest
import im.cryptogram.android.data.network.model.ProfilePayload
import im.cryptogram.android.data.network.model.ProfileUpdateRequest
import rx.b

object ProfileRepository {

    /**
     * The reply payload is cast, so a reply carrying another payload type throws
     * ClassCastException.
     */
    fun updateProfile(profile: ProfileUpdateRequest) : b<ProfilePayload> {
        return WebsocketHelper.sendRequest(
                profile,
                MessageType.PROFILE_UPDATE_REQ,
                MessageType.PROFILE_UPDATE_REPLY)
                .b { it.payload as ProfilePayload }
    }


    fun getProfile(userId: String): b<ProfilePayload> {
        return WebsocketHelper.sendRequest(
                ProfileGetRequest(userId),
                MessageType.PROFILE_GET_REQ,
                MessageType.PROFILE_GET_REPLY)
                .b { it.payload as ProfilePayload }
    }

    fun deleteProfile(): b<Boolean> {
        // The stored key is decoded, and its encoded bytes identify the profile to delete.
        val encoded = CryptoHelper.decodePublicKey(PreferenceHelper.getPublicKey()).encoded

        return WebsocketHelper.sendRequest(
                KeyPayload(encoded),
                MessageType.PROFILE_DELETE_REQ,
                MessageType.PROFILE_DELETE_REPLY)
                .b {
                    // Tables and preferences are cleared before connect(), so the new connection
                    // starts from the wiped local state. The block always yields true.
                    DatabaseHelperHolder.helper?.clearTables()
                    PreferenceHelper.clear2()
                    WebSocketManager2.connect()
                    a.a("ALL DELETED SUCCESSFULL")
                    true
                }
    }



}
