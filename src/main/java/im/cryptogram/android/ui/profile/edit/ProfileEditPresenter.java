/*
 * Actions the profile edit screen sends its presenter: save the four form fields or delete the
 * profile.
 */
package im.cryptogram.android.ui.profile.edit;

import im.cryptogram.android.ui.base.Presenter;

public interface ProfileEditPresenter extends Presenter<ProfileEditView>
{
  public abstract void deleteProfile();

  public abstract void saveProfile(String username, String displayName, String email, String phone);
}
