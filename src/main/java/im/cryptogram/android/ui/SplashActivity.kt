/*
 * Start screen that, once the terms are accepted, makes sure an RSA key pair is stored and then
 * authenticates over the WebSocket before moving to the contact list. Until acceptance it shows
 * the terms layout, and its start button records acceptance and runs the same key and
 * authentication steps. authenticate waits for the first AUTH_REPLY or AUTH_REGISTER_REPLY packet,
 * stores the returned user id and opens ContactListActivity. On timeout or error it falls back to
 * a stored id or closes. The pending wait lives in subscriptions and is dropped in onDestroy.
 */
package im.cryptogram.android.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Html
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import timber.log.Timber
import im.cryptogram.android.R
import im.cryptogram.android.crypto.CryptoHelper
import im.cryptogram.android.data.PreferenceStore
import im.cryptogram.android.data.network.PacketRepository
import im.cryptogram.android.data.network.PacketRepository.PacketTypeFilter
import im.cryptogram.android.data.network.WebSocketManager2
import im.cryptogram.android.data.network.model.MessageType
import im.cryptogram.android.data.network.model.Packet
import im.cryptogram.android.data.network.model.UserProfile
import im.cryptogram.android.ui.base.BaseActivity
import im.cryptogram.android.ui.base.findViewById
import im.cryptogram.android.ui.contacts.ContactListActivity
import im.cryptogram.android.ui.misc.ViewUtils.makeGone
import im.cryptogram.android.ui.misc.ViewUtils.makeVisible
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    /**
     * Both mappers cast the payload. A payload that is not a UserProfile throws and ends in the
     * error branch.
     */
    private object AuthReplyMapper : rx.functions.Func1<Packet, UserProfile> {
        override fun call(packet: Packet): UserProfile = packet.payload as UserProfile
    }

    private object AuthRegisterReplyMapper : rx.functions.Func1<Packet, UserProfile> {
        override fun call(packet: Packet): UserProfile = packet.payload as UserProfile
    }

    /**
     * Holds the authentication wait so onDestroy can cancel it if the activity goes away before a
     * reply arrives.
     */
    private val subscriptions = rx.subscriptions.CompositeSubscription()

    private fun saveProfile(profile: UserProfile) {
        // Only the id is stored; the error branch of authenticate later uses it to tell whether
        // this device has logged in before.
        PreferenceStore.INSTANCE.setUserId(profile.id)
    }

    private fun generateKeysIfMissing() {
        val storedPrivateKey = PreferenceStore.INSTANCE.getRsaPrivateKey()
        val storedPublicKey = PreferenceStore.INSTANCE.getRsaPublicKey()
        // If either key is missing, both are replaced, so the stored private and public keys
        // always come from one pair.
        if (storedPrivateKey.isEmpty() || storedPublicKey.isEmpty()) {
            val keyPair = CryptoHelper.INSTANCE.generateRsaKeyPair()
            val privateKey = CryptoHelper.INSTANCE.encodeKey(keyPair.private)
            val publicKey = CryptoHelper.INSTANCE.encodeKey(keyPair.public)
            PreferenceStore.INSTANCE.setRsaPrivateKey(privateKey)
            PreferenceStore.INSTANCE.setRsaPublicKey(publicKey)
        }
    }

    private fun authenticate() {
        // An open connection counts as already authenticated and goes straight to the contact
        // list.
        if (WebSocketManager2.isConnected()) {
            openContacts()
        } else {

            val authReply = PacketRepository.observePackets(true)
                .filter(PacketTypeFilter(MessageType.AUTH_REPLY))
                .map(AuthReplyMapper)

            val authRegisterReply = PacketRepository.observePackets(true)
                .filter(PacketTypeFilter(MessageType.AUTH_REGISTER_REPLY))
                .map(AuthRegisterReplyMapper)

            // Whichever reply comes first wins, and first ends the stream. timeout turns five
            // seconds without a reply into the error branch. saveProfile runs before the switch to
            // the main thread.
            subscriptions.add(rx.Observable.merge(authReply, authRegisterReply)
                .first()
                .timeout(5, TimeUnit.SECONDS)
                .doOnNext(rx.functions.Action1<UserProfile> { saveProfile(it) })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(rx.functions.Action1<UserProfile> { user ->
                    Timber.d("${user.id}: ${user.displayName}")
                    openContacts()
                }, rx.functions.Action1<Throwable> {
                    Toast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show()
                    // Without a reply, a user id saved earlier still lets the user into the
                    // contact list; a first-time user with no id gets the activity closed.
                    if (PreferenceStore.INSTANCE.getUserId().isNotEmpty()) {
                        openContacts()
                    } else {
                        finish()
                    }
                }))
            // Connects once the replies are watched, so that a quick reply isn't missed.
            WebSocketManager2.listen()
        }
    }

    private fun openContacts() {
        val intent = Intent(this, ContactListActivity::class.java)
        startActivity(intent)
    }

    private fun openTos() {
        val intent = Intent(this, TosActivity::class.java)
        startActivity(intent)
    }

    override fun onBackPressed() {
        // Leaving this screen with back closes the socket that authenticate may have opened.
        WebSocketManager2.disconnect()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With the terms accepted, no layout is set here. Keys are made before authenticate so
        // they exist before the connection starts.
        if (PreferenceStore.INSTANCE.isTosAccepted()) {
            generateKeysIfMissing()
            authenticate()
        } else {
            setTheme(R.style.AppTheme)
            setContentView(R.layout.activity_start)
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

            title = "${getString(R.string.app_name)} v1.0.4"

            findViewById<Button>(R.id.start_btn).setOnClickListener {
                makeVisible(findViewById(R.id.start_progress))
                makeGone(findViewById(R.id.start_btn))
                PreferenceStore.INSTANCE.setTosAccepted(true)

                generateKeysIfMissing()
                authenticate()
            }

            findViewById<TextView>(R.id.start_tos).setOnClickListener { openTos() }
            // Masking drops the alpha byte of the ARGB color, so the hex string put into the terms
            // HTML holds only the RGB part.
            val navy = resources.getColor(R.color.navy_primary) and 0xFFffff
            val colorHex = Integer.toHexString(navy)
            findViewById<TextView>(R.id.start_tos).text = Html.fromHtml(getString(R.string.start_tos_text, colorHex))
        }
    }

    override fun onDestroy() {
        subscriptions.unsubscribe()
        super.onDestroy()
    }

}
