/*
 * View contract for the chat message list: it can add, update and refresh messages on top of the
 * item list and the empty state.
 */
package im.cryptogram.android.ui.chat;

import im.cryptogram.android.ui.base.ItemListView;
import im.cryptogram.android.ui.model.Message2;

public interface ChatMessagesView extends ItemListView {
    void addMessage(Message2 message);

    void addDialog(String chatId, String accessHash, byte[] path);

    void updateMessage(Message2 message);

    void refresh();
}
