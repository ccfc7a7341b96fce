/*
 * Checks ViewUtils.formatLastSeen first against ages measured back from the current clock, then
 * against one fixed instant rendered under a pinned UTC zone and English locale.
 */
package im.cryptogram.android.ui.misc;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/** Last seen: "online" up to 2 minutes, then minutes ago up to 59, then the time and day. */
public class ViewUtilsTest {
    @Test
    public void lastSeenIsOnlineThenMinutesAgoThenTimeAndDay() {
        long now = System.currentTimeMillis();
        // 170 seconds (2 min 50 s) still reads online while 181 seconds reads 3 min, so the switch
        // from online to minutes falls between those two ages.
        assertEquals("online", ViewUtils.formatLastSeen(new Date(now - 170_000)));
        assertEquals("was 3 min ago", ViewUtils.formatLastSeen(new Date(now - 181_000)));
        assertEquals("was 59 min ago", ViewUtils.formatLastSeen(new Date(now - 3_541_000)));
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // The absolute form depends on the JVM's default zone and locale, so both are pinned here
        // and restored in the finally block, leaving later tests in the same JVM unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.ENGLISH);
        try {
            assertEquals("last seen at 08:05, 04 October", ViewUtils.formatLastSeen(new Date(1_728_029_100_000L)));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }
}
