/*
 * Presenter for the profile edit screen: attach loads the profile for the user id in
 * PreferenceStore, saveProfile sends an update and deleteProfile removes the profile, each through
 * ProfileRepository. Every result is observed on the Android main thread, so view calls run on the
 * UI thread. Each callback rereads the view through accessView and does nothing when it is null.
 * Load and delete failures share ProfileEditErrorLogger, which prints the stack trace and shows
 * the message, while save failures only show the message.
 */
package im.cryptogram.android.ui.profile.edit;

import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.model.ProfileUpdateRequest;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.data.repository.ProfileRepository;
import im.cryptogram.android.ui.base.BasePresenter;

public final class ProfileEditPresenterImpl extends BasePresenter<ProfileEditView>
  implements ProfileEditPresenter
{
  /**
   * Static accessor that the anonymous callbacks and ProfileEditErrorLogger use to reach the
   * current view.
   */
  public static final ProfileEditView accessView(ProfileEditPresenterImpl presenter)
  {
    return (ProfileEditView)presenter.getView();
  }

  @Override
  public void deleteProfile()
  {
    // Any value the delete emits leads to navigateToSplash; errors go to the shared logger.
    ProfileRepository.INSTANCE.deleteProfile().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((rx.functions.Action1)new rx.functions.Action1<Boolean>()
    {
      @Override
      public final void call(Boolean deleted)
      {
        ProfileEditView localProfileEditView = ProfileEditPresenterImpl.accessView(ProfileEditPresenterImpl.this);
        if (localProfileEditView != null)
          localProfileEditView.navigateToSplash();
      }
    }, new ProfileEditErrorLogger(this));
  }

  @Override
  public void attach(ProfileEditView view)
  {
    super.attach(view);
    ProfileRepository localProfileRepository = ProfileRepository.INSTANCE;
    String str = PreferenceStore.INSTANCE.getUserId();
    // A load failure is shown, and the form keeps its layout defaults.
    localProfileRepository.getProfile(str).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((rx.functions.Action1)new rx.functions.Action1<UserProfile>()
    {
      @Override
      public final void call(UserProfile profile)
      {
        ProfileEditView localProfileEditView = ProfileEditPresenterImpl.accessView(ProfileEditPresenterImpl.this);
        if (localProfileEditView != null)
          localProfileEditView.showProfile(profile.getUsername(), profile.getDisplayName(), profile.getEmail(), profile.getPhone());
      }
    }
    , new ProfileEditErrorLogger(this));
  }

  @Override
  public void saveProfile(String username, String displayName, String email, String phone)
  {
    // Only the four form fields are set on the request, and the strings go out exactly as typed,
    // empty ones included.
    ProfileUpdateRequest request = new ProfileUpdateRequest(null, null, null, null, null, null, null, 127, null);
    request.setUsername(username);
    request.setDisplayName(displayName);
    request.setEmail(email);
    request.setPhone(phone);
    ProfileRepository.INSTANCE.updateProfile(request).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((rx.functions.Action1)new rx.functions.Action1<UserProfile>()
    {
      @Override
      public final void call(UserProfile profile)
      {
        ProfileEditView localProfileEditView = ProfileEditPresenterImpl.accessView(ProfileEditPresenterImpl.this);
        if (localProfileEditView != null)
          localProfileEditView.onProfileSaved();
      }
    }
    , (rx.functions.Action1)new rx.functions.Action1<Throwable>()
    {
      @Override
      public final void call(Throwable throwable)
      {
        ProfileEditView localProfileEditView = ProfileEditPresenterImpl.accessView(ProfileEditPresenterImpl.this);
        if (localProfileEditView != null)
        {
            String message;
            // A Throwable with no message still produces a toast, reading Unknown Error.
            if((message = throwable.getMessage()) == null)
              message = "Unknown Error";

          localProfileEditView.showError(message);
        }
      }
    });
  }
}
