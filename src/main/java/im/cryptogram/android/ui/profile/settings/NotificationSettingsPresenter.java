/*
 * Actions the notification settings screen sends its presenter, one per switch, each with the
 * switch's new state.
 */
package im.cryptogram.android.ui.profile.settings;

import im.cryptogram.android.ui.base.Presenter;

public interface NotificationSettingsPresenter extends Presenter<NotificationSettingsView>
{
  public abstract void onMessageNotificationToggled(boolean enable);

  public abstract void onRequestNotificationToggled(boolean enable);
}
