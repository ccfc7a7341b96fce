/*
 * Collects small UI helpers: inflating layouts, formatting dates and a last-seen label, switching
 * visibility, and showing an image from bytes with a fallback. Each $default variant applies a
 * default argument when the matching mask bit is set.
 */
package im.cryptogram.android.ui.misc;

import kotlin.ranges.RangesKt;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.cryptogram.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ViewUtils {

    /**
     * Just a shortcut for {@link android.view.LayoutInflater#inflate(int, ViewGroup, boolean)}
     */
    public static final View inflate(ViewGroup $receiver, int resId, boolean attachToRoot) {
        return LayoutInflater.from($receiver.getContext()).inflate(resId, $receiver, attachToRoot);
    }

    public static View inflate$default(ViewGroup $receiver, int resId, boolean attachToRoot, int mask, Object handler) {
        // Bit 1 of mask stands for the third parameter, so when it is set attachToRoot becomes
        // false.
        return inflate($receiver, resId, (mask & 2) != 0 ? false : attachToRoot);
    }

    public static final String formatDate(Date $receiver, String pattern) {
        // A new formatter is built on each call with the device's default locale, so month names
        // from patterns such as MMMM come out in that language.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format($receiver);
    }

    public static final String formatLastSeen(Date $receiver) {
        long now = (new Date()).getTime();
        long lastSeen = ($receiver.getTime());
        // Integer division truncates toward zero. 179 seconds ago gives 2. A time 30 seconds in
        // the future gives 0, and 90 seconds in the future gives -1.
        long minutesAgo = (((now - lastSeen) / 60000));
        // Results of 0 to 2 minutes read as online, 3 to 59 as "was N min ago". Anything else,
        // including an hour or more and negative values, falls back to the formatted time and day.
        return RangesKt.intRangeContains((kotlin.ranges.ClosedRange<Integer>) (new kotlin.ranges.IntRange(0, 2)), minutesAgo) ? "online"
                : RangesKt.intRangeContains((kotlin.ranges.ClosedRange<Integer>) (new kotlin.ranges.IntRange(3, 59)), minutesAgo) ? "was " + minutesAgo + " min ago" : "last seen at " + formatDate($receiver, "HH:mm, dd MMMM");
    }

    public static final void makeVisible(View $receiver) {
        $receiver.setVisibility(View.VISIBLE);
    }

    public static final void makeGone(View $receiver) {
        $receiver.setVisibility(View.GONE);
    }

    /**
     * Loads an image from a byte array with support of fallback image
     *
     * @param $receiver    ImageView to load image to
     * @param image        Bytes array of image
     * @param placeholderId Resource ID of fallback image
     */
    public static final void loadImage(ImageView $receiver, byte[] image, int placeholderId) {
        // The placeholder is chosen only for null or zero-length input; the bytes are not checked
        // in any other way before decoding.
        if (image != null && image.length != 0) {
            $receiver.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        } else {
            $receiver.setImageResource(placeholderId);
        }
    }

    public static void loadImage$default(ImageView $receiver, byte[] image, int placeholderId, int mask, Object handler) {
        // Bit 1 of mask stands for placeholderId and replaces it with the pic_dlg_guy_fawkes
        // drawable.
        loadImage($receiver, image, (mask & 2) != 0 ? R.drawable.pic_dlg_guy_fawkes : placeholderId);
    }
}
