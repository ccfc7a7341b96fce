/*
 * Dialog entry for a contact, adding a non-null display name to the id, name and images that
 * Dialog2 holds.
 */
package im.cryptogram.android.ui.model;

import kotlin.jvm.internal.Intrinsics;

public final class ContactDialog extends Dialog2 {
    private final String displayName;

    public ContactDialog(String id, String name, byte[] image, byte[] imageSmall, String displayName) {
        super(id, name, image, imageSmall);
        // Only displayName is new here; the other four values were already checked by Dialog2's
        // constructor.
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(image, "image");
        Intrinsics.checkParameterIsNotNull(imageSmall, "imageSmall");
        Intrinsics.checkParameterIsNotNull(displayName, "displayName");
        this.displayName = displayName;
    }

    public final String getDisplayName() {
        return this.displayName;
    }
}
