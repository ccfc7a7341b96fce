/*
 * Presenter lifecycle: attach a view, detach it, and destroy it when done.
 */
package im.cryptogram.android.ui.base;

public interface Presenter<V extends MvpView> {

    void attach(V view);

    void detach();

    void destroy();
}
