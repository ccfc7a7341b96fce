package im.cryptogram.android.ui.base;

/**
 * Extends the raw Presenter type, so attach takes any MvpView.
 */
public interface PresenterContract extends Presenter {
}
