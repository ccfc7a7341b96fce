/*
 * Uses the chat's menu to clear the conversation with the peer and then remove it, checking the
 * database and a live contact list. The contact list is built first and stays alive while chat
 * screens open and close. That lets the end of the test see the peer's row disappear from it.
 */
package im.cryptogram.android.ui.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import im.cryptogram.android.R;
import im.cryptogram.android.data.db.Message;
import im.cryptogram.android.ui.contacts.ContactListActivity;

/** Job 17: clear chat deletes the messages and closes; remove chat also deletes the contact. */
public class ChatMenuTest extends ChatTestBase {
    /**
     * Selects the menu item, polls until the DialogFragment appears under the tag, presses its
     * positive button, then polls until the chat finishes. The fragment shows up only after the
     * looper runs, not within the click.
     */
    private static void confirm(ChatActivity chat, int item, String tag) {
        shadowOf(chat).clickMenuItem(item);
        until("confirmation", () -> chat.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("chat closed", chat::isFinishing);
    }

    @Test
    public void clearDeletesMessagesAndRemoveAlsoTheContact() throws Exception {
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        storeIncoming(System.currentTimeMillis(), "x", Message.STATUS_SENT);
        confirm(openChat(), R.id.action_clear_chat, "confirmClearDialog");
        assertTrue(messages().isEmpty());
        // Clearing keeps the contact; only remove drops it.
        assertNotNull(contact());

        // A fresh message gives the list a row for the peer, so the row's disappearance can be
        // observed after remove.
        storeIncoming(System.currentTimeMillis(), "y", Message.STATUS_SENT);
        until("contact listed", () -> listRow(list) != null);
        confirm(openChat(), R.id.action_remove_chat, "confirmRemoveDialog");
        assertTrue(messages().isEmpty());
        assertNull(contact());
        until("contact gone from the list", () -> listRow(list) == null);
    }
}
