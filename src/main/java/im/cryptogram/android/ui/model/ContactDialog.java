package im.cryptogram.android.ui.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog row that adds a display name to the shared dialog fields.
 */
public final class ContactDialog extends Dialog2 {
    private final String displayName;

    public ContactDialog(String id, String name, byte[] image, byte[] imageSmall, String displayName) {
        super(id, name, image, imageSmall);
        Intrinsics.b(id, "id");
        Intrinsics.b(name, "name");
        Intrinsics.b(image, "image");
        Intrinsics.b(imageSmall, "imageSmall");
        Intrinsics.b(displayName, "displayName");
        this.displayName = displayName;
    }

    public final String getDisplayName() {
        return this.displayName;
    }
}
