package im.cryptogram.android.ui.profile.edit;

/**
 * Shared error callback for the profile load and delete. It prints the stack trace and shows the
 * message on the presenter's view, if one is attached.
 */
final class ProfileEditErrorLogger<T>
  implements rx.functions.Action1<Throwable>
{
  private final ProfileEditPresenterImpl presenter;

  ProfileEditErrorLogger(ProfileEditPresenterImpl presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public final void call(Throwable it)
  {
    it.printStackTrace();
    ProfileEditView localProfileEditView = ProfileEditPresenterImpl.accessView(presenter);
    if (localProfileEditView != null)
      localProfileEditView.showError(it.getMessage() != null ? it.getMessage() : "Unknown Error");
  }
}
