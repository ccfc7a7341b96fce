/*
 * Turns incoming Firebase data messages into a local notification built from their "title" and
 * "message" entries, logging each data key first; a notification block in the message is only
 * logged.
 */
package im.cryptogram.android.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import timber.log.Timber;

import im.cryptogram.android.data.repository.NotificationHelper;

import java.util.Iterator;
import java.util.Map;

public final class FCMMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Timber.tag("FCM").d("Message RECIEVED");
        Map<String, String> map;
        int size;
        // A null message or a null data map counts as size zero, so the notification step is
        // skipped instead of failing.
        if (message != null && (map = message.getData()) != null) {
            size = map.size();
        } else {
            size = 0;
        }

        if (size > 0) {
            Map<String, String> data = message.getData();

            Iterator<String> keys = data.keySet().iterator();
            while (keys.hasNext()) {
                Timber.d("field: " + keys.next(), new Object[0]);
            }

            // A missing "title" or "message" key passes null to showNotification.
            NotificationHelper.INSTANCE.showNotification((Context) this, data.get("title"), data.get("message"));
        }

        if ((message != null ? message.getNotification() : null) != null) {
            Timber.tag("FCM").d("Message Notification Body: " + message.getNotification().getBody());
        }
    }
}
