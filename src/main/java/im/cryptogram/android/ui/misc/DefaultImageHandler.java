/*
 * Supplies one shared three-argument function that does nothing. PhotoPickerHelper installs it as
 * its image callback until setOnImageReady replaces it, so an image can arrive with no listener
 * attached.
 */
package im.cryptogram.android.ui.misc;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import android.graphics.Bitmap;

final class DefaultImageHandler extends Lambda implements Function3 {

    DefaultImageHandler() {
        super(3);
    }

    @Override
    public Object invoke(Object bitmap, Object bytes, Object path) {
        // Arguments are cast to bitmap, bytes and path in that order, which matches the order
        // PhotoPickerHelper uses when it invokes the callback.
        handleImage((Bitmap) bitmap, (byte[]) bytes, (String) path);
        return Unit.INSTANCE;
    }

    // Ignores the picked image by default
    public final void handleImage(Bitmap bitmap, byte[] bytes, String path) {
    }

    public static final DefaultImageHandler INSTANCE = new DefaultImageHandler();
}
