/*
 * Creates a new NotificationSettingsPresenterImpl on each createPresenter call; newPresenter gives
 * the concrete type and createPresenter returns it as a plain Presenter.
 */
package im.cryptogram.android.ui.profile.settings;

import im.cryptogram.android.ui.base.Presenter;
import im.cryptogram.android.ui.base.PresenterFactory;

public final class NotificationSettingsPresenterFactory
  implements PresenterFactory
{
  NotificationSettingsPresenterFactory()
  {
  }

  @Override
  public Presenter createPresenter()
  {
    return (Presenter)newPresenter();
  }

  public NotificationSettingsPresenterImpl newPresenter()
  {
    return new NotificationSettingsPresenterImpl();
  }
}
