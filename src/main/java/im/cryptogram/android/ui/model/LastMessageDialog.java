/*
 * Dialog list entry that previews the latest message: a time string, message text with a prefix, a
 * count, and pinned and muted flags, on top of Dialog2's id, name and images. All strings and
 * arrays must be non-null. The second constructor lets callers leave out pinned and muted through
 * a bit mask.
 */
package im.cryptogram.android.ui.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LastMessageDialog extends Dialog2 {
    private final String time;

    private final String message;

    private final String messagePrefix;

    /**
     * Stored as given, with no range check; as a long it holds counts above Integer.MAX_VALUE.
     */
    private final long count;

    private final boolean pinned;

    private final boolean muted;

    public LastMessageDialog(String id, String name, byte[] image, byte[] imageSmall, String time, String message, String messagePrefix, long count, boolean pinned, boolean muted) {
        super(id, name, image, imageSmall);
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(image, "image");
        Intrinsics.checkParameterIsNotNull(imageSmall, "imageSmall");
        Intrinsics.checkParameterIsNotNull(time, "time");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(messagePrefix, "messagePrefix");
        this.time = time;
        this.message = message;
        this.messagePrefix = messagePrefix;
        this.count = count;
        this.pinned = pinned;
        this.muted = muted;
    }

    // Bits 0x100 and 0x200 of the mask default pinned and muted to false.
    public LastMessageDialog(String id, String name, byte[] image, byte[] imageSmall, String time, String message, String messagePrefix, long count, boolean pinned, boolean muted, int mask, DefaultConstructorMarker marker) {
        // Only bits 0x100 and 0x200 are read, and the marker is ignored; e.g. mask 0x300 with
        // pinned and muted both true gives false for both, while mask 0x100 keeps muted true.
        this(id, name, image, imageSmall, time, message, messagePrefix, count, (mask & 256) != 0 ? false : pinned, (mask & 512) != 0 ? false : muted);
    }

    public final String getTime() {
        return this.time;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getMessagePrefix() {
        return this.messagePrefix;
    }

    public final long getCount() {
        return this.count;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public final boolean isMuted() {
        return this.muted;
    }
}
