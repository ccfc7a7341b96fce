/*
 * Keeps one presenter in a support Loader. The first start, and any start after a reset, asks the
 * factory for a new presenter and delivers it, while later starts deliver the cached instance
 * again. A reset drops the cache, so the next start creates a fresh presenter.
 */
package im.cryptogram.android.ui.base;

import android.content.Context;
import android.support.v4.content.Loader;

import kotlin.jvm.internal.Intrinsics;

public final class PresenterLoader<P extends Presenter<?>> extends Loader<P> {

    private final PresenterFactory<P> presenterFactory;

    private P presenter;

    public PresenterLoader(Context context, PresenterFactory<? extends P> presenterFactory) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(presenterFactory, "presenterFactory");
        this.presenterFactory = (PresenterFactory<P>) presenterFactory;
    }

    @Override
    protected void onForceLoad() {
        presenter = presenterFactory.createPresenter();
        deliverResult(presenter);
    }

    @Override
    protected void onReset() {
        presenter = null;
    }

    @Override
    protected void onStartLoading() {
        if (presenter == null) {
            forceLoad();
        } else {
            deliverResult(presenter);
        }
    }
}
