/*
 * Adapts a no-argument Kotlin function to the ResultCallback interface, so BaseResultDialog can
 * fire cancellations the same way it fires results.
 */
package im.cryptogram.android.ui.misc.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CancelCallbackAdapter implements BaseResultDialog.ResultCallback<Unit> {
    @SuppressWarnings("WeakerAccess")
    final Function0<Unit> callback;

    CancelCallbackAdapter(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Unit result) {
        // The Unit argument is ignored, so callers may pass null.
        callback.invoke();
    }

}
