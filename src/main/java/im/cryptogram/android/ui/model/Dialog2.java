/*
 * Abstract list item for a dialog, holding an id, a name and large and small image bytes. Every
 * constructor argument must be non-null and is kept for the object's lifetime.
 */
package im.cryptogram.android.ui.model;

import kotlin.jvm.internal.Intrinsics;

public abstract class Dialog2 extends Item {
    private final String id;

    private final String name;

    private final byte[] image;

    private final byte[] imageSmall;

    public Dialog2(String id, String name, byte[] image, byte[] imageSmall) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(image, "image");
        Intrinsics.checkParameterIsNotNull(imageSmall, "imageSmall");
        this.id = id;
        this.name = name;
        // The arrays are stored by reference, so later writes by the caller, or through getImage
        // and getImageSmall, show up in this item.
        this.image = image;
        this.imageSmall = imageSmall;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final byte[] getImage() {
        return this.image;
    }

    public final byte[] getImageSmall() {
        return this.imageSmall;
    }
}
