/*
 * Lists the calls that show contacts being added or removed, search results, an empty state and
 * search progress, on top of ItemListView. Both visibility toggles default to true. The static
 * helpers in DefaultImpls supply that true when a caller leaves the flag out.
 */
package im.cryptogram.android.ui.contacts;

import im.cryptogram.android.ui.base.ItemListView;
import im.cryptogram.android.ui.model.ContactDialog;
import im.cryptogram.android.ui.model.Dialog2;

import java.util.List;

public interface ContactSearchView extends ItemListView {

    void addContact(Dialog2 contact);

    void removeContact(Dialog2 contact);

    void showSearchResults(List<ContactDialog> contacts);

    void showEmptyState(boolean show);

    void showSearchResultView(boolean show/* =true */);

    void showSearchProgress(boolean show/* =true */);

    final class DefaultImpls {
        /**
         * When bit 0 of mask is set, the given show value is ignored and true is passed, so
         * leaving the flag out displays the result view. A non-null handler throws.
         */
        public static void showSearchResultView$default(ContactSearchView view, boolean show, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showSearchResultView");
            }
            view.showSearchResultView((mask & 1) != 0 ? true : show);
        }

        /**
         * Same rule as for the result view: mask bit 0 turns the flag into true, which starts the
         * progress display.
         */
        public static void showSearchProgress$default(ContactSearchView view, boolean show, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showSearchProgress");
            }
            view.showSearchProgress((mask & 1) != 0 ? true : show);
        }
    }

}
