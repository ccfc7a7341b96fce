/*
 * Sends text from the chat input and follows the row's status mark through the two acks. A blank
 * input is submitted first and must send and store nothing, so the first MESSAGE the peer receives
 * is the trimmed hi and exactly one message is stored. The peer then answers with
 * MESSAGE_RECIEVED_ACK and MESSAGE_READ_ACK carrying the sent packet's id. The last row's icon
 * must move from sent to delivered to read.
 */
package im.cryptogram.android.ui.chat;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import im.cryptogram.android.R;
import im.cryptogram.android.data.network.model.EmptyPayload;
import im.cryptogram.android.data.network.model.MessagePayload;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.Packet;

/** Job 13: trimmed text goes out and is stored; its row follows the server's and peer's acks. */
public class ChatSendTest extends ChatTestBase {
    @Test
    public void sendsTrimmedTextAndFollowsItsAcks() {
        ChatActivity chat = openChat();
        type(chat, "   ");
        chat.findViewById(R.id.chat_btn_sent).performClick();
        type(chat, "  hi  ");
        chat.findViewById(R.id.chat_btn_sent).performClick();
        Packet sent = peer.await(MessageType.MESSAGE);
        assertEquals("hi", new String(((MessagePayload) sent.getPayload()).getMsgBody(), StandardCharsets.UTF_8));
        assertEquals(1, messages().size());
        assertEquals("hi", messages().get(0).getText());
        until("row with sent mark", () -> lastText(chat).equals("hi") && statusIcon(chat) == R.drawable.ic_checks_sent);
        // Passes the sent packet's id as the reply-to, which ties the ack to that message.
        peer.send(new EmptyPayload(), MessageType.MESSAGE_RECIEVED_ACK, me, sent.getId());
        until("delivered mark", () -> statusIcon(chat) == R.drawable.ic_checks_delivered);
        peer.send(new EmptyPayload(), MessageType.MESSAGE_READ_ACK, me, sent.getId());
        until("read mark", () -> statusIcon(chat) == R.drawable.ic_checks_read);
    }
}
