package im.cryptogram.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import im.cryptogram.android.data.db.Message;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.ui.contacts.ContactListActivity;
import im.cryptogram.android.ui.model.Item;
import im.cryptogram.android.ui.model.LastMessageDialog;
import im.cryptogram.android.ui.model.Message2;

/**
 * Job 14: a message received with no chat open is stored, acknowledged, notified and counted
 * unread on the contact row; the chat shows it and reports it read. So is a message arriving while
 * the chat is open at the end of a history longer than the screen, and after the screen turns.
 */
public class ChatReceiveTest extends ChatTestBase {
    private long unread(ContactListActivity list) {
        Object row = listRow(list);
        return row instanceof LastMessageDialog ? ((LastMessageDialog) row).getCount() : -1;
    }

    private int status(String text) {
        for (Message message : messages()) {
            if (text.equals(message.getText())) {
                return message.getStatus();
            }
        }
        return Message.NONE;
    }

    @Test
    public void receivesTextAcknowledgesNotifiesAndReportsRead() throws Exception {
        for (int i = 0; i < 30; i++) {
            storeIncoming(System.currentTimeMillis() - DAY, "old " + i, Message.STATUS_SENT);
        }
        String first = send("text", "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals(first, peer.await(MessageType.MESSAGE_RECIEVED_ACK).getReplyTo());
        assertEquals(Message.STATUS_NEW, status("hello"));
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New message from Alice", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        until("unread count", () -> unread(list) == 1);
        ActivityController<ChatActivity> screen = chat().setup();
        ChatActivity chat = screen.get();
        until("read", () -> lastText(chat).equals("hello") && unread(list) == 0);
        assertEquals(first, peer.await(MessageType.MESSAGE_READ_ACK).getReplyTo());

        notifications.cancelAll();
        String second = send("text", "again".getBytes(StandardCharsets.UTF_8));
        assertEquals(second, peer.await(MessageType.MESSAGE_RECIEVED_ACK).getReplyTo());
        until("shown and read", () -> lastText(chat).equals("again") && status("again") == Message.STATUS_SENT);
        assertEquals(second, peer.await(MessageType.MESSAGE_READ_ACK).getReplyTo());
        assertEquals(0, shadowOf(notifications).size()); // none while this chat is open

        // Turned, the screen is made anew with the same presenter: a message shows there only, once.
        ChatActivity turned = screen.recreate().get();
        send("text", "third".getBytes(StandardCharsets.UTF_8));
        until("shown after turning", () -> lastText(turned).equals("third"));
        assertEquals(1, items(turned).stream().filter(ChatReceiveTest::third).count());
        assertEquals(0, items(chat).stream().filter(ChatReceiveTest::third).count());
    }

    private static boolean third(Item item) {
        return item instanceof Message2 && "third".equals(((Message2) item).getText());
    }
}
