package im.cryptogram.android.ui.base;

import kotlin.jvm.internal.Intrinsics;
import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {

    private V view;

    /**
     * Each attach unsubscribes and replaces this container, so getSubscriptions and destroy act on
     * the one from the latest attach.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void attach(V view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
        subscriptions.unsubscribe();
        subscriptions = new CompositeSubscription();
    }

    protected final CompositeSubscription getSubscriptions() {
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
        subscriptions.unsubscribe();
    }
}
