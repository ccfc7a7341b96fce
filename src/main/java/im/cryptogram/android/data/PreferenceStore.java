/*
 * Persists a small set of app settings in the app's default SharedPreferences through one
 * singleton: terms acceptance, a first-run flag, two RSA key strings, a user id, an FCM token and
 * two notification toggles. init must run first, because each accessor reads the static prefs
 * field and throws UninitializedPropertyAccessException while it is unset. Setters write with
 * apply, so later getters see the value at once while the disk write finishes in the background.
 * Missing keys read as defaults: empty strings for text, false for terms acceptance, and true for
 * the first-run and notification flags.
 */
package im.cryptogram.android.data;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preferences storage
 */
public final class PreferenceStore {
    private static final String prefix = "im.cryptogram.android";
    /**
     * Holds a preference key name, not a value; the static block sets it, and the getter and
     * setter for this setting both use it.
     */
    private static String tosAccepted;
    private static String firstRun;
    private static String rsaPrivateKey;
    private static String rsaPublicKey;
    private static String userId;
    private static String fcmToken;
    private static String notifMessages;
    private static String notifRequests;
    /**
     * Null until init runs; all accessors share this one reference.
     */
    private static SharedPreferences prefs;
    public static final PreferenceStore INSTANCE;

    /**
     * Supplies the default for callers that omit the argument: when bit 0 of mask is set, true is
     * stored whatever key holds, otherwise key is stored. For example, mask 1 with key false
     * stores true, and mask 0 with key false stores false. The last parameter is ignored.
     */
    public static void setTosAccepted$default(PreferenceStore store, boolean key, int mask, Object marker) {
        store.setTosAccepted((mask & 1) != 0 ? true : key);
    }

    public final void init(Context ctx) {
        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
        // Uses the application's default preferences file, which is shared with any other code
        // that opens that same file.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Intrinsics.checkExpressionValueIsNotNull(preferences, "PreferenceManager.getDefaultSharedPreferences(ctx)");
        prefs = preferences;
    }

    public final void setUserId(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences preferences = prefs;

        // Fails at once, naming the property "pref", when init has not run, instead of a
        // NullPointerException on the next line.
        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        // apply updates the in-memory copy at once and writes to disk asynchronously, returning no
        // success result.
        SharedPreferences.Editor editor = preferences.edit().putString(userId, key);
        editor.apply();
    }

    public final void setTosAccepted(boolean key) {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        SharedPreferences.Editor editor = preferences.edit().putBoolean(tosAccepted, key);
        editor.apply();
    }

    public final boolean isTosAccepted() {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }
        // A missing key reads as false, so a fresh install or a cleared store reports the terms as
        // not accepted.
        return preferences.getBoolean(tosAccepted, false);
    }

    public final void setFcmToken(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences preferences = prefs;
        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }
        SharedPreferences.Editor editor = preferences.edit().putString(fcmToken, key);
        editor.apply();
    }

    public final void setFirstRun(boolean key) {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        SharedPreferences.Editor editor = preferences.edit().putBoolean(firstRun, key);
        editor.apply();
    }

    public final boolean isFirstRun() {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        // Defaults to true, so a first run is assumed until setFirstRun(false) is stored; clear
        // brings this back.
        return preferences.getBoolean(firstRun, true);
    }

    public final String getUserId() {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        // An empty string, not null, means no user id has been stored.
        String value = preferences.getString(userId, "");
        return value;
    }

    public final void setRsaPrivateKey(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        SharedPreferences.Editor editor = preferences.edit().putString(rsaPrivateKey, key);
        editor.apply();
    }

    public final void setNotifMessages(boolean key) {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        SharedPreferences.Editor editor = preferences.edit().putBoolean(notifMessages, key);
        editor.apply();
    }

    public final String getFcmToken() {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        String value = preferences.getString(fcmToken, "");
        return value;
    }

    public final void setRsaPublicKey(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        SharedPreferences.Editor editor = preferences.edit().putString(rsaPublicKey, key);
        editor.apply();
    }

    public final void setNotifRequests(boolean key) {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        SharedPreferences.Editor editor = preferences.edit().putBoolean(notifRequests, key);
        editor.apply();
    }

    public final String getRsaPrivateKey() {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        // Returns the text exactly as given to setRsaPrivateKey, or an empty string when none has
        // been saved.
        String value = preferences.getString(rsaPrivateKey, "");
        return value;
    }

    public final String getRsaPublicKey() {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        String value = preferences.getString(rsaPublicKey, "");
        return value;
    }

    public final void clear() {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        // Removes every entry in the default preferences file, not only the keys named here.
        // Afterwards isFirstRun and both notification flags read true again and isTosAccepted
        // reads false.
        SharedPreferences.Editor editor = preferences.edit().clear();
        editor.apply();
    }

    public final boolean isNotifMessages() {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        // Message notifications count as on until setNotifMessages(false) is stored.
        return preferences.getBoolean(notifMessages, true);
    }

    public final boolean isNotifRequests() {
        SharedPreferences preferences = prefs;

        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        }

        // Request notifications also default to on, independent of the message toggle.
        return preferences.getBoolean(notifRequests, true);
    }

    private PreferenceStore() {
    }

    static {
        // Key names are assigned once at class load and never change afterwards, so values written
        // under them stay readable across launches.
        PreferenceStore instance = new PreferenceStore();
        INSTANCE = instance;
        tosAccepted = "tos_accepted";
        firstRun = "first_run";
        rsaPrivateKey = "rsa_private_key";
        rsaPublicKey = "rsa_public_key";
        userId = "user_id";
        fcmToken = "fcm_token";
        notifMessages = "notif_messages";
        notifRequests = "notif_requests";
    }
}
