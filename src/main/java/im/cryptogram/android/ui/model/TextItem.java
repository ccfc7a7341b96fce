/*
 * Item that carries one string; a null text is rejected with an exception.
 */
package im.cryptogram.android.ui.model;

import kotlin.jvm.internal.Intrinsics;

public final class TextItem extends Item {
    private final String text;

    public TextItem(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }
}
