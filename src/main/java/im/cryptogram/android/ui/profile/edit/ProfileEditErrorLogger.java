package im.cryptogram.android.ui.profile.edit;

/**
 * Shared error callback for the profile load. It prints the stack trace and shows nothing to the
 * user.
 */
final class ProfileEditErrorLogger<T>
  implements rx.c.b_2<Throwable>
{
  public static final ProfileEditErrorLogger INSTANCE = new ProfileEditErrorLogger();

  @Override
  public final void a(Throwable it)
  {
    it.printStackTrace();
  }
}
