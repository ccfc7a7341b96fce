/*
 * Shared setup and probes for the chat tests. Before each test the server is started, the app user
 * signs in, and a second protocol client named Alice uploads a profile and sends a contact
 * request, which the app accepts. Setup returns only after the peer has received the
 * CONTACT_RESPONSE, so every test starts with an accepted contact. The helpers read state from
 * repositories and the database, from the adapters behind the RecyclerViews, and from laid-out row
 * views. until advances the main looper while polling so the UI can catch up.
 */
package im.cryptogram.android.ui.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import im.cryptogram.android.R;
import im.cryptogram.android.data.db.Contact;
import im.cryptogram.android.data.db.DatabaseHelperHolder;
import im.cryptogram.android.data.db.Message;
import im.cryptogram.android.data.network.model.MessagePayload;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.ProfileUpdateRequest;
import im.cryptogram.android.data.network.model.PublicKeyPayload;
import im.cryptogram.android.data.repository.ContactRepository;
import im.cryptogram.android.data.repository.MessageRepository;
import im.cryptogram.android.testing.ProtocolPeer;
import im.cryptogram.android.testing.Stand;
import im.cryptogram.android.ui.base.DelegatingAdapter;
import im.cryptogram.android.ui.contacts.ContactListActivity;
import im.cryptogram.android.ui.model.Dialog2;
import im.cryptogram.android.ui.model.Item;

/**
 * For jobs 12 to 18, one test per class (so one JVM each: the app starts as a fresh process). The
 * app user signs in through SplashActivity; the peer Alice sends a contact request, which is
 * accepted as the contact list does; the chat opens with the contact list's extra.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {
    /**
     * Milliseconds in a day, used to place stored messages on different days.
     */
    static final long DAY = 86_400_000L;
    /**
     * The other protocol client, created in setup for each test and closed after it.
     */
    ProtocolPeer peer;
    /**
     * The signed-in app user's id, returned by Stand.signIn; everything the peer sends is
     * addressed to it.
     */
    String me;

    @Before
    public void signInWithContact() {
        Stand.server();
        me = Stand.signIn();
        peer = Stand.peer();
        // The 8 by 6 PNG is the avatar that the chat toolbar shows later; the other fields are
        // left null.
        peer.request(new ProfileUpdateRequest(null, "Alice", png(8, 6), null, null, null, null),
                MessageType.PROFILE_UPDATE_REQ);
        peer.send(new PublicKeyPayload(new byte[32]), MessageType.CONTACT_REQUEST, me, "");
        // The request arrives over the network, so setup polls until the repository has stored the
        // contact before accepting it.
        Stand.until("contact request", () -> contact() != null);
        ContactRepository.instance.acceptContact(peer.id());
        // Waiting for the response keeps the accept's traffic from mixing into what the test body
        // awaits from the peer.
        peer.await(MessageType.CONTACT_RESPONSE);
    }

    @After
    public void closePeer() {
        // The peer is null when setup failed before it was created.
        if (peer != null) {
            peer.close();
        }
    }

    Contact contact() {
        return ContactRepository.instance.findContact(peer.id());
    }

    static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Produces a blank bitmap of exactly w by h pixels. PNG is lossless, so the quality
        // argument has no effect.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    ChatActivity openChat() {
        return chat().setup().get();
    }

    /**
     * Returns an unstarted controller, so a caller can drive the lifecycle itself, for example to
     * recreate the screen.
     */
    ActivityController<ChatActivity> chat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("contactId", peer.id());
        return Robolectric.buildActivity(ChatActivity.class, intent);
    }

    /** The contact list's row for the peer, or null. */
    Dialog2 listRow(ContactListActivity list) {
        // Walks the adapter's item list rather than child views, so a row counts even when it is
        // not laid out.
        for (Object item : ((DelegatingAdapter<?>) ((RecyclerView) list.findViewById(R.id.contacts_list)).getAdapter()).getItems()) {
            if (item instanceof Dialog2 && ((Dialog2) item).getId().equals(peer.id())) {
                return (Dialog2) item;
            }
        }
        return null;
    }

    static List<Item> items(ChatActivity chat) {
        // Returns all adapter items, separators and messages alike, whether or not they are on
        // screen.
        return ((ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_list_history)).getAdapter()).getItems();
    }

    /** Stores an incoming message of the history. */
    void storeIncoming(long time, String text, int status) throws Exception {
        Message message = new Message();
        message.setContact(contact());
        message.setType(Message.TYPE_IMAGE);
        message.setText(text);
        message.setDate(new Date(time));
        message.setStatus(status);
        // Written straight through the DAO, bypassing the repository, so the message exists only
        // locally.
        DatabaseHelperHolder.instance.getHelper().getMessageDao().create(message);
    }

    List<Message> messages() {
        return MessageRepository.INSTANCE.getMessagesByContact(peer.id());
    }

    static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_edit_message)).setText(text);
    }

    /** The peer sends a message of this type; returns its msgid. */
    String send(String type, byte[] body) {
        MessagePayload payload = new MessagePayload();
        payload.setMsgType(type);
        payload.setMsgBody(body);
        payload.setMsgLen(body.length);
        // The reply-to is empty, and the returned id is the one the app's acks refer back to.
        return peer.send(payload, MessageType.MESSAGE, me, "");
    }

    /** Waits while the main looper's clock runs, so that layout passes and scrolls happen. */
    static void until(String what, BooleanSupplier condition) {
        Stand.until(what, () -> {
            // Each poll first advances the main looper by 50 ms, so posted work, layout passes and
            // timers run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The laid-out view of the last row, or null. */
    static View lastRow(ChatActivity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list_history);
        // findViewHolderForAdapterPosition returns null while the last position has no laid-out
        // holder, so callers must handle a null row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return holder == null ? null : holder.itemView;
    }

    static String lastText(ChatActivity chat) {
        View row = lastRow(chat);
        // Returns an empty string rather than null, so callers can compare with equals directly.
        return row == null ? "" : ((TextView) row.findViewById(R.id.msg_text)).getText().toString();
    }

    /** The resource the last row's status mark was made from, 0 when there is none. */
    static int statusIcon(ChatActivity chat) {
        View row = lastRow(chat);
        ImageView status = row == null ? null : (ImageView) row.findViewById(R.id.msg_status);
        return status == null || status.getDrawable() == null ? 0
                : shadowOf(status.getDrawable()).getCreatedFromResId();
    }
}
