/*
 * Checks typing indicators in both directions in one chat. Typing one character must send
 * MESSAGE_TYPING from the app user. The peer's MESSAGE_TYPING must show chat_indicator_typing,
 * which hides again after about 4 s or as soon as a message from the peer arrives.
 */
package im.cryptogram.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;

import im.cryptogram.android.R;
import im.cryptogram.android.data.network.model.EmptyPayload;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.testing.Stand;

/** Job 15: typing sends MESSAGE_TYPING; the peer's typing shows for 4 s or until its message. */
public class ChatTypingTest extends ChatTestBase {
    @Test
    public void typingGoesOutAndThePeersShowsForFourSecondsOrUntilItsMessage() {
        ChatActivity chat = openChat();
        type(chat, "h");
        assertEquals(me, peer.await(MessageType.MESSAGE_TYPING).getSenderId());
        View indicator = chat.findViewById(R.id.chat_indicator_typing);
        peer.send(new EmptyPayload(), MessageType.MESSAGE_TYPING, me, "");
        Stand.until("typing shown", () -> indicator.getVisibility() == View.VISIBLE);
        // 3900 ms and then 200 ms more bracket the 4 s timeout: the indicator is still visible at
        // 3.9 s and gone by 4.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(View.VISIBLE, indicator.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, indicator.getVisibility());

        peer.send(new EmptyPayload(), MessageType.MESSAGE_TYPING, me, "");
        Stand.until("typing shown again", () -> indicator.getVisibility() == View.VISIBLE);
        // Sent right after the indicator appears, so the hiding checked next is expected from the
        // message rather than from the timeout.
        send("text", new byte[] {'x'});
        Stand.until("hidden by the message", () -> indicator.getVisibility() == View.GONE);
    }
}
