package im.cryptogram.android.ui.base;

import kotlin.jvm.internal.Intrinsics;
import rx.h.b_2;

public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {

    private V view;

    /**
     * Each attach replaces this container, so getSubscriptions and destroy act on the one from the
     * latest attach.
     */
    private b_2 subscriptions = new b_2();

    @Override
    public void attach(V view) {
        Intrinsics.b(view, "view");
        this.view = view;
        subscriptions = new b_2();
    }

    protected final b_2 getSubscriptions() {
        return subscriptions;
    }

    @Override
    public void detach() {
        // getView returns null after detach and before the first attach.
        view = null;
    }

    protected final V getView() {
        return view;
    }

    @Override
    public void destroy() {
        subscriptions.c();
    }
}
