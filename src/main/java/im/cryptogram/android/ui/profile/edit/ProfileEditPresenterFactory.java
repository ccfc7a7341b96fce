/*
 * Creates a fresh ProfileEditPresenterImpl on each createPresenter call; newPresenter returns the
 * concrete type, and createPresenter widens it to Presenter.
 */
package im.cryptogram.android.ui.profile.edit;

import im.cryptogram.android.ui.base.Presenter;
import im.cryptogram.android.ui.base.PresenterFactory;

public final class ProfileEditPresenterFactory
  implements PresenterFactory
{
  ProfileEditPresenterFactory()
  {
  }

  @Override
  public Presenter createPresenter()
  {
    return (Presenter)newPresenter();
  }

  public ProfileEditPresenterImpl newPresenter()
  {
    return new ProfileEditPresenterImpl();
  }
}
