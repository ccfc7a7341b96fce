package im.cryptogram.android.ui.base;

/**
 * A screen that shows either its content or a placeholder in its place.
 */
public interface BaseView extends MvpView {
    void showContent();

    void showPlaceholder();
}
