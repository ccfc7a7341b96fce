/*
 * One chat message: an id, a display time string, a numeric timestamp, text, an image path,
 * whether it is the user's own, and its list position. Position is the only field that can change
 * after construction, through setPosition.
 */
package im.cryptogram.android.ui.model;

import kotlin.jvm.internal.Intrinsics;

public final class Message2 extends Item {
    private final long id;

    /**
     * Unlike the other fields this is not final; setPosition overwrites it with any int, negative
     * values included.
     */
    private int position;

    private final String time;

    private final long timestamp;

    private final String text;

    private final String imagePath;

    private final boolean own;

    /**
     * time, text and imagePath must be non-null; id and timestamp are primitives and accept any
     * value.
     */
    public Message2(long id, String time, long timestamp, String text, String imagePath, boolean own, int position) {
        Intrinsics.checkParameterIsNotNull(time, "time");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(imagePath, "imagePath");
        this.id = id;
        this.time = time;
        this.timestamp = timestamp;
        this.text = text;
        this.imagePath = imagePath;
        this.own = own;
        this.position = position;
    }

    public final long getId() {
        return this.id;
    }

    public final void setPosition(int i) {
        this.position = i;
    }

    public final String getTime() {
        return this.time;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getText() {
        return this.text;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final boolean isOwn() {
        return this.own;
    }

    public final int getPosition() {
        return this.position;
    }
}
