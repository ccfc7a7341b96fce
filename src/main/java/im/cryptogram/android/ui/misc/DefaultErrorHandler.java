/*
 * Provides one shared one-argument function that does nothing, used as the starting error callback
 * so an error can be passed on before a real handler is set.
 */
package im.cryptogram.android.ui.misc;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DefaultErrorHandler extends Lambda implements Function1 {

    DefaultErrorHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object message) {
        // The cast means a non-String argument raises ClassCastException. Unit is returned to meet
        // the Function1 contract.
        handleError((String) message);
        return Unit.INSTANCE;
    }

    // Ignores the error by default
    public final void handleError(String it) {
    }

    public static final DefaultErrorHandler INSTANCE = new DefaultErrorHandler();
}
