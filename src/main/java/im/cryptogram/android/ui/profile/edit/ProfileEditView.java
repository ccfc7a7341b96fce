/*
 * Callbacks the profile presenter drives: fill the form, show an error, finish after saving, or
 * return to splash.
 */
package im.cryptogram.android.ui.profile.edit;

import im.cryptogram.android.ui.base.MvpView;

public interface ProfileEditView extends MvpView
{
  public abstract void onProfileSaved();

  public abstract void showError(String msg);

  public abstract void showProfile(String username, String displayName, String email, String phone);

  public abstract void navigateToSplash();
}
