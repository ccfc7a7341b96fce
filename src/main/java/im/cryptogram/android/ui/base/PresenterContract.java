package im.cryptogram.android.ui.base;

/**
 * A Presenter for the view type V.
 */
public interface PresenterContract<V extends MvpView> extends Presenter<V> {
}
