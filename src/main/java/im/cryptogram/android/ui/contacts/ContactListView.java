/*
 * Declares how a contact list is loaded and how messages at three levels are shown, for a contract
 * typed with ContactSearchView. DefaultImpls fills in the default argument of getContactList.
 */
package im.cryptogram.android.ui.contacts;

import im.cryptogram.android.ui.base.PresenterContract;

public interface ContactListView extends PresenterContract<ContactSearchView> {

    void getContactList(final boolean completer/* =false */);

    void showMessage(String msg);

    void showInfo(String hint);

    void showError(String msg);

    final class DefaultImpls {
        /**
         * When bit 0 of mask is set, completer is treated as omitted and false is passed. Any
         * non-null handler throws, because super calls with default arguments are rejected.
         */
        public static void getContactList$default(ContactListView view, boolean completer, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getContactList");
            }
            view.getContactList((mask & 1) != 0 ? false : completer);
        }
    }

}
