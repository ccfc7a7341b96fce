/*
 * Lets the notification presenter set both switch states in one call.
 */
package im.cryptogram.android.ui.profile.settings;

import im.cryptogram.android.ui.base.MvpView;

public interface NotificationSettingsView extends MvpView
{
  public abstract void setNotificationSwitches(boolean notifMessages, boolean notifRequests);
}
