package im.cryptogram.android.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PreferenceStore (set up by App): its defaults, one key per setting, and clear. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    private final PreferenceStore prefs = PreferenceStore.INSTANCE;

    /** Every setting, in one order: tos, first run, user id, keys, token, the two notification flags. */
    private List<Object> all() {
        return Arrays.asList(prefs.isTosAccepted(), prefs.isFirstRun(), prefs.getUserId(), prefs.getRsaPrivateKey(),
                prefs.getRsaPublicKey(), prefs.getFcmToken(), prefs.isNotifMessages(), prefs.isNotifRequests());
    }

    @Test
    public void defaultsThenEachSettingKeepsItsOwnValueAndClearRestoresDefaults() {
        List<Object> defaults = Arrays.asList(false, true, "", "", "", "", true, true);
        assertEquals(defaults, all());

        prefs.setTosAccepted(true);
        prefs.setFirstRun(false);
        prefs.setUserId("user");
        prefs.setRsaPrivateKey("private");
        prefs.setRsaPublicKey("public");
        prefs.setFcmToken("token");
        prefs.setNotifMessages(false);
        prefs.setNotifRequests(false);
        assertEquals(Arrays.asList(true, false, "user", "private", "public", "token", false, false), all());

        prefs.clear();
        assertEquals(defaults, all());
    }
}
