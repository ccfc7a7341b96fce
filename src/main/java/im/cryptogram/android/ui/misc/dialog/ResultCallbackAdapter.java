/*
 * Wraps a one-argument Kotlin function as a BaseResultDialog.ResultCallback and passes each
 * delivered result straight to it.
 */
package im.cryptogram.android.ui.misc.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ResultCallbackAdapter<RESULT> implements BaseResultDialog.ResultCallback<RESULT> {

    ResultCallbackAdapter(Function1<? super RESULT, Unit> callback) {
        // The raw cast lets a function that accepts a supertype of RESULT be stored in the
        // narrower field type.
        this.callback = ((Function1) callback);
    }

    @SuppressWarnings("WeakerAccess")
    final Function1<RESULT, Unit> callback;

    @Override
    public void onResult(RESULT result) {
        callback.invoke(result);
    }
}
