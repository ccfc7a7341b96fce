/*
 * Presenter contract for one chat, with ChatMessagesView as its view, covering history paging,
 * sending text or attachments, progress display, scrolling and the chat's profile.
 */
package im.cryptogram.android.ui.chat;

import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.ui.base.PresenterContract;

public interface ChatView extends PresenterContract<ChatMessagesView> {
    void setChatId(long chatId);

    void getHistory(int offset);

    void sendText(String text);

    void sendAttachment(byte[] bitmap, String path);

    void showProgress();

    void hideProgress();

    void scrollToBottom();

    UserProfile getChat();

    public final class DefaultImpls {
        // Bit 0 of the mask selects the default offset of 1.
        public static void getHistory(ChatView chatView, int offset, int mask, Object marker) {
            // A non-null marker marks a super call with default arguments, which this target
            // rejects; otherwise mask 1 with offset 40 calls getHistory(1), and mask 0 passes 40
            // through.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getHistory");
            }
            chatView.getHistory((mask & 1) != 0 ? 1 : offset);
        }
    }
}
