/*
 * Checks MessageRepository against rows written straight through the message DAO: countUnread for
 * a contact counts only that contact's incoming messages still unread, updateStatus accepts a
 * status only when it moves a message forward and returns the row either way, and an unknown
 * packet id yields null.
 */
package im.cryptogram.android.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.cryptogram.android.data.db.Contact;
import im.cryptogram.android.data.db.DatabaseHelperHolder;
import im.cryptogram.android.data.db.Message;

/** A message's status only moves forward; the unread count is a contact's incoming, unread ones. */
@RunWith(RobolectricTestRunner.class)
public class MessageRepositoryTest {
    /**
     * Writes a row through the DAO rather than the repository, so the test sets type and status
     * exactly; the contact carries only its id, and the returned id is the one create set on the
     * message, used below with findById.
     */
    private static long store(String packetId, String contactId, int type, int status) throws Exception {
        Contact contact = new Contact();
        contact.setId(contactId);
        Message message = new Message();
        message.setPacketId(packetId);
        message.setContact(contact);
        message.setType(type);
        message.setStatus(status);
        DatabaseHelperHolder.instance.getHelper().getMessageDao().create(message);
        return message.getId();
    }

    @Test
    public void statusOnlyMovesForwardAndUnreadCountsIncomingMessagesNotRead() throws Exception {
        MessageRepository messages = MessageRepository.INSTANCE;
        long read = store("in1", "c", Message.TYPE_IMAGE, Message.STATUS_NEW); // incoming
        store("in2", "c", Message.TYPE_IMAGE, Message.STATUS_NEW);
        store("out", "c", Message.TYPE_TEXT, Message.NONE); // own, sent
        store("other", "d", Message.TYPE_IMAGE, Message.STATUS_NEW);
        // Of the four rows only in1 and in2 count: out is this user's own message, and other
        // belongs to contact d.
        assertEquals(2, messages.countUnread("c"));

        assertEquals(Message.STATUS_SENT, messages.updateStatus("in1", Message.STATUS_SENT).getStatus());
        assertEquals(1, messages.countUnread("c"));
        // A late received ack after the read one changes nothing; the row is still returned.
        assertEquals(Message.STATUS_SENT, messages.updateStatus("in1", Message.STATUS_NEW).getStatus());
        assertEquals(Message.STATUS_SENT, messages.findById(read).getStatus());
        // The own message's NONE may still move to NEW, unlike in1 going back from SENT to NEW
        // above.
        assertEquals(Message.STATUS_NEW, messages.updateStatus("out", Message.STATUS_NEW).getStatus());
        assertNull(messages.updateStatus("unknown", Message.STATUS_SENT));
    }
}
