/*
 * Dialog entry showing a message text with a selection flag on top of Dialog2's fields; message
 * must be non-null, and selected is fixed at construction.
 */
package im.cryptogram.android.ui.model;

import kotlin.jvm.internal.Intrinsics;

public final class MessageDialog extends Dialog2 {
    private final String message;
    private final boolean selected;

    public MessageDialog(String id, String name, byte[] image, byte[] imageSmall, String message, boolean selected) {
        super(id, name, image, imageSmall);
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(image, "image");
        Intrinsics.checkParameterIsNotNull(imageSmall, "imageSmall");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.message = message;
        this.selected = selected;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean isSelected() {
        return this.selected;
    }
}
