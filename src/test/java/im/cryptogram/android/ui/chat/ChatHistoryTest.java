/*
 * Opens a chat over four stored incoming messages and checks the toolbar and the history rows. The
 * toolbar values come from the peer's profile set up in ChatTestBase: the name Alice and an 8 by 6
 * avatar. The history list must interleave date separators (TextItem) with messages (Message2) in
 * time order.
 */
package im.cryptogram.android.ui.chat;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import im.cryptogram.android.R;
import im.cryptogram.android.data.db.Message;
import im.cryptogram.android.ui.model.Item;
import im.cryptogram.android.ui.model.Message2;
import im.cryptogram.android.ui.model.TextItem;

/** Job 12: the toolbar shows name, last seen and avatar; the history a separator per new day. */
public class ChatHistoryTest extends ChatTestBase {
    @Test
    public void opensWithContactAndDatedHistory() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the separators name UTC days
        long day = 20_000 * DAY + DAY / 2; // noon, 4 October 2024
        storeIncoming(day, "a", Message.STATUS_SENT);
        // One minute after the first message and on the same day, so no separator comes between a
        // and b.
        storeIncoming(day + 60_000, "b", Message.STATUS_SENT);
        storeIncoming(day + DAY, "c", Message.STATUS_SENT);
        // Three days after the first message. The two days between hold no message, so they get no
        // separator.
        storeIncoming(day + 3 * DAY, "d", Message.STATUS_SENT);
        ChatActivity chat = openChat();
        TextView status = (TextView) chat.findViewById(R.id.toolbar_chat_status);
        // The status is filled in asynchronously, so the test polls until it reads online before
        // checking the other toolbar fields.
        until("last seen", () -> status.getText().toString().equals("online"));
        assertEquals("Alice", ((TextView) chat.findViewById(R.id.toolbar_chat_username)).getText().toString());
        ImageView avatar = (ImageView) chat.findViewById(R.id.toolbar_chat_avatar);
        // Width 8 matches the png(8, 6) avatar that the peer uploaded during the base class setup.
        assertEquals(8, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        List<String> rows = new ArrayList<>();
        for (Item item : items(chat)) {
            // A separator contributes its label and a message its text, which gives one flat list
            // to compare.
            rows.add(item instanceof TextItem ? ((TextItem) item).getText() : ((Message2) item).getText());
        }
        assertEquals(List.of("04 October", "a", "b", "05 October", "c", "07 October", "d"), rows);
    }
}
