package im.cryptogram.android.ui.profile.edit;

/**
 * Shared error callback for the profile load. It prints the stack trace and shows nothing to the
 * user.
 */
final class ProfileEditErrorLogger<T>
  implements rx.functions.Action1<Throwable>
{
  public static final ProfileEditErrorLogger INSTANCE = new ProfileEditErrorLogger();

  @Override
  public final void call(Throwable it)
  {
    it.printStackTrace();
  }
}
