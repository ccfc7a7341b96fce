/*
 * Stateless shared error handler for notification setting updates; it only prints the failure's
 * stack trace.
 */
package im.cryptogram.android.ui.profile.settings;

final class NotificationSettingsErrorLogger<T>
  implements rx.functions.Action1<Throwable>
{
  public static final NotificationSettingsErrorLogger INSTANCE = new NotificationSettingsErrorLogger();

  @Override
  public final void call(Throwable it)
  {
    it.printStackTrace();
  }
}
