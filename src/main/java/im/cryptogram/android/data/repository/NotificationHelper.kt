/*
 * Posts a single app notification that opens SplashActivity when tapped. Every call reuses
 * notification id 0, so each new post replaces the one already shown. A null title falls back to
 * the app name, and null text falls back to a fixed line.
 */
package im.cryptogram.android.data.repository

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v7.app.NotificationCompat
import im.cryptogram.android.R
import im.cryptogram.android.ui.SplashActivity

object NotificationHelper {

    private val notificationId = 0

    private fun postNotification(context: Context, title: String?, text: String?, id: Int) {
        val intent = Intent(context, SplashActivity::class.java)
        // Tapping the notification starts SplashActivity in a new task and clears any existing
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notification = NotificationCompat.Builder(context)
                .setContentTitle(title ?: context.resources.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(text ?: "Time to find where to go!")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()

        notificationManager.notify(id, notification)
    }

    fun showNotification(ctx: Context, title: String?, text: String?) {
        postNotification(ctx, title, text, notificationId)
    }


}
