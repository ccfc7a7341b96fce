package im.cryptogram.android.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Html
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import d.a.a_2
import im.cryptogram.android.R
import im.cryptogram.android.crypto.CryptoHelper
import im.cryptogram.android.data.PreferenceStore
import im.cryptogram.android.data.network.PacketRepository
import im.cryptogram.android.data.network.PacketRepository.PacketTypeFilter
import im.cryptogram.android.data.network.WebSocketManager2
import im.cryptogram.android.data.network.model.MessageType
import im.cryptogram.android.data.network.model.Packet
import im.cryptogram.android.data.network.model.ProfilePayload
import im.cryptogram.android.ui.base.BaseActivity
import im.cryptogram.android.ui.contacts.ContactListActivity
import im.cryptogram.android.ui.misc.makeGone
import im.cryptogram.android.ui.misc.makeVisible
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    /**
     * Both mappers cast the payload. A payload that is not a ProfilePayload throws and ends in the
     * error branch.
     */
    private object AuthReplyMapper : rx.c.e<Packet, ProfilePayload> {
        override fun a(packet: Packet): ProfilePayload = packet.payload as ProfilePayload
    }

    private object AuthRegisterReplyMapper : rx.c.e<Packet, ProfilePayload> {
        override fun a(packet: Packet): ProfilePayload = packet.payload as ProfilePayload
    }

    private val subscriptions = rx.h.b_2()

    private fun saveProfile(profile: ProfilePayload) {
        PreferenceStore.setUserId(profile.id)
    }

    private fun generateKeysIfMissing() {
        val storedPrivateKey = PreferenceStore.getRsaPrivateKey()
        val storedPublicKey = PreferenceStore.getRsaPublicKey()
        // If either key is missing, both are regenerated, so the stored pair always matches.
        if (storedPrivateKey.isEmpty() || storedPublicKey.isEmpty()) {
            val keyPair = CryptoHelper.generateKeyPair2()
            val privateKey = CryptoHelper.encodeKey(keyPair.private)
            val publicKey = CryptoHelper.encodeKey(keyPair.public)
            PreferenceStore.setRsaPrivateKey(privateKey)
            PreferenceStore.setRsaPublicKey(publicKey)
        }
    }

    private fun authenticate() {
        // An open connection skips authentication entirely.
        if (WebSocketManager2.isConnected) {
            openContacts()
        } else {
            WebSocketManager2.listen()

            val authReply = PacketRepository.observePackets(true)
                .a(PacketTypeFilter(MessageType.AUTH_REPLY))
                .b(AuthReplyMapper)

            val authRegisterReply = PacketRepository.observePackets(true)
                .a(PacketTypeFilter(MessageType.AUTH_REGISTER_REPLY))
                .b(AuthRegisterReplyMapper)

            // Either reply type counts as success, because both carry the user's profile.
            subscriptions.a(rx.b_2.a(authReply, authRegisterReply)
                .b()
                .a(5, TimeUnit.SECONDS)
                .b(rx.c.b_2<ProfilePayload> { saveProfile(it) })
                .a(rx.a.b.a_2.a())
                .a(rx.c.b_2<ProfilePayload> { user ->
                    a_2.a("${user.id}: ${user.displayName}")
                    openContacts()
                }, rx.c.b_2<Throwable> {
                    Toast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show()
                    // A stored user id from an earlier session lets the app continue to contacts
                    // without the server. Without one, the splash closes.
                    if (PreferenceStore.getUserId().isNotEmpty()) {
                        openContacts()
                    } else {
                        finish()
                    }
                }))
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
        WebSocketManager2.connect()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Accepting the terms gates key generation and authentication. Until then, only the start
        // screen is shown.
        if (PreferenceStore.isTosAccepted()) {
            generateKeysIfMissing()
            authenticate()
        } else {
            setTheme(R.style.AppTheme)
            setContentView(R.layout.activity_start)
            a(findViewById<Toolbar>(R.id.toolbar))

            title = "${getString(R.string.app_name)} v1.0.4"

            findViewById<Button>(R.id.start_btn).setOnClickListener {
                makeVisible(findViewById(R.id.start_progress))
                makeGone(findViewById(R.id.start_btn))
                // Acceptance is stored first, so the next launch skips the start screen.
                PreferenceStore.setTosAccepted()

                generateKeysIfMissing()
                authenticate()
            }

            findViewById<TextView>(R.id.start_tos).setOnClickListener { openTos() }
            // Masking drops the alpha byte, leaving an RGB value for the HTML text. For example,
            // 0xFF1A237E becomes "1a237e".
            val navy = resources.getColor(R.color.navy_primary) and 0xFFffff
            val colorHex = Integer.toHexString(navy)
            findViewById<TextView>(R.id.start_tos).text = Html.fromHtml(getString(R.string.start_tos_text, colorHex))
        }
    }

    override fun onDestroy() {
        subscriptions.c()
        super.onDestroy()
    }

}
