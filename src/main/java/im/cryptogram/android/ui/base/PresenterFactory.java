/*
 * Creates presenters on demand; PresenterLoader calls it when it has none cached.
 */
package im.cryptogram.android.ui.base;

public interface PresenterFactory<P extends Presenter<?>> {
    P createPresenter();
}
