/*
 * Reacts to a refreshed Firebase instance token by reading the current token and storing it in
 * PreferenceStore; a null token is only logged as absent and leaves the stored value as it was.
 */
package im.cryptogram.android.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import timber.log.Timber;

import im.cryptogram.android.data.PreferenceStore;

public final class FCMInstanceIdService extends FirebaseInstanceIdService {
    private final void saveToken(String token) {
        PreferenceStore.INSTANCE.setFcmToken(token);
    }

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Timber.tag("FCM").d("token present = " + (token != null));
        if (token != null) {
            this.saveToken(token);
        }

    }

}
