/*
 * Presenter for the notification switches that keeps its view in a field, set by attach and
 * cleared by detach. attach shows the values stored in PreferenceStore at once. Each toggle sends
 * a request with just that one setting, and saveSettings applies the server's reply to both
 * PreferenceStore and the switches. A failed request is only logged, so the switch keeps its
 * tapped state while the stored value stays unchanged.
 */
package im.cryptogram.android.ui.profile.settings;

import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.model.ProfileUpdateRequest;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.data.repository.ProfileRepository;
import im.cryptogram.android.ui.base.Presenter;

public final class NotificationSettingsPresenterImpl
  implements Presenter<NotificationSettingsView>, NotificationSettingsPresenter
{
  private NotificationSettingsView view;

  /**
   * The reply's push flags, not the tapped value, become the stored and shown state, so the screen
   * matches what the server returned.
   */
  private final void saveSettings(ProfileUpdateRequest request)
  {
    ProfileRepository.INSTANCE.updateProfile(request).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((rx.functions.Action1)new rx.functions.Action1<UserProfile>()
    {
      @Override
      public final void call(UserProfile profile)
      {
        PreferenceStore.INSTANCE.setNotifMessages(profile.getPushMsg());
        PreferenceStore.INSTANCE.setNotifRequests(profile.getPushContactRequest());
        NotificationSettingsView localNotificationSettingsView1 = NotificationSettingsPresenterImpl.this.getView();
        if (localNotificationSettingsView1 != null)
          localNotificationSettingsView1.setNotificationSwitches(profile.getPushMsg(), profile.getPushContactRequest());
      }
    }
    , (rx.functions.Action1)NotificationSettingsErrorLogger.INSTANCE);
  }

  protected final NotificationSettingsView getView()
  {
    return view;
  }

  @Override
  public void attach(NotificationSettingsView view)
  {
    this.view = view;
    // Runs before any request, so the switches show the last stored values immediately.
    view.setNotificationSwitches(PreferenceStore.INSTANCE.isNotifMessages(), PreferenceStore.INSTANCE.isNotifRequests());
  }

  @Override
  public void onMessageNotificationToggled(boolean enable)
  {
    // Only the message push flag is set on this request.
    ProfileUpdateRequest request = new ProfileUpdateRequest(null, null, null, null, null, null, null, 127, null);
    request.setPushMsg(Boolean.valueOf(enable));
    saveSettings(request);
  }

  @Override
  public void onRequestNotificationToggled(boolean enable)
  {
    ProfileUpdateRequest request = new ProfileUpdateRequest(null, null, null, null, null, null, null, 127, null);
    request.setPushContactRequest(Boolean.valueOf(enable));
    saveSettings(request);
  }

  @Override
  public void detach()
  {
    view = (NotificationSettingsView)null;
  }

  @Override
  public void destroy()
  {
  }
}
