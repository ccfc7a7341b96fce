/*
 * Gives dialog fragments one way to report a typed result or a cancellation to a function the
 * caller supplies, then close. The setters wrap Kotlin functions in ResultCallback adapters.
 * Subclasses call deliverResult or notifyCancelled from their buttons; each fires its callback
 * first and dismisses afterwards.
 */
package im.cryptogram.android.ui.misc.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.support.v4.app.DialogFragment;

import java.util.HashMap;

public abstract class BaseResultDialog<RESULT> extends DialogFragment {

    protected final void deliverResult(RESULT res) {
        // With no callback set, the result is dropped, but dismiss() still runs.
        if (resultCallback != null) {
            resultCallback.onResult(res);
        }
        dismiss();
    }

    protected final void notifyCancelled() {
        if (cancelCallback != null) {
            // Passing null works because CancelCallbackAdapter never reads its argument.
            cancelCallback.onResult(null);
        }
        dismiss();
    }

    public final void setResultCallback(Function1<? super RESULT, Unit> f) {
        // Each call replaces any earlier callback, so only one result listener is kept.
        this.resultCallback = new ResultCallbackAdapter<>(f);
    }

    public final void setCancelCallback(Function0<Unit> f) {
        this.cancelCallback = new CancelCallbackAdapter(f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    public void _$_clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDetach() {
        // Only the result callback is cleared on detach. Results are dropped until
        // setResultCallback is called again, while cancellations are still reported.
        resultCallback = null;
        super.onDetach();
    }

    private HashMap viewCache;

    private ResultCallback<RESULT> resultCallback;
    private ResultCallback<Unit> cancelCallback;

    public interface  ResultCallback<RESULT> {
        void onResult(RESULT result);
    }
}
