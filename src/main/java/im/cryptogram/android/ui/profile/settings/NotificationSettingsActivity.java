package im.cryptogram.android.ui.profile.settings;

import a.c.b.h;
import a.c.b.k;
import a.c.b.m;
import a.e.e;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import im.cryptogram.android.Ids;
import im.cryptogram.android.R;
import im.cryptogram.android.ui.base.BasePresenterActivity;
import im.cryptogram.android.ui.base.PresenterFactory;

import java.util.HashMap;

/**
 * Screen with one switch for message notifications and one for contact-request notifications. Each
 * tap goes straight to the presenter.
 */
public final class NotificationSettingsActivity extends BasePresenterActivity<NotificationSettingsPresenter,NotificationSettingsView>
  implements NotificationSettingsView
{
  // Property metadata for the lazily looked-up switches
  private static final e[] propertyRefs = { (e)m.a(new k(m.a(NotificationSettingsActivity.class), "notifMessages", "getNotifMessages()Landroid/support/v7/widget/SwitchCompat;")), (e)m.a(new k(m.a(NotificationSettingsActivity.class), "notifRequests", "getNotifRequests()Landroid/support/v7/widget/SwitchCompat;")) };
  /**
   * The getters resolve the switches through findCachedView, so call them only after
   * setContentView in onCreate.
   */
  private final a.b_2 notifMessagesLazy;
  private final a.b_2 notifRequestsLazy;
  private HashMap viewCache;

  public NotificationSettingsActivity()
  {
    // Supplier that finds the messages switch through findCachedView when it is first needed.
    final class NotifMessagesSwitch extends h
      implements a.c.a.a_2
    {
      NotifMessagesSwitch()
      {
          super(0);
      }

      @Override
      public Object a()
      {
        return findSwitch();
      }

      public final SwitchCompat findSwitch()
      {
        return (SwitchCompat)NotificationSettingsActivity.this.findCachedView(Ids.ViewIds.settings_notification_messages);
      }
    }

    notifMessagesLazy = a.c_2.a((a.c.a.a_2)new NotifMessagesSwitch());

    // Supplier that finds the requests switch through findCachedView when it is first needed.
    final class NotifRequestsSwitch extends h
            implements a.c.a.a_2
    {
      NotifRequestsSwitch()
      {
          super(0);
      }

      @Override
      public Object a()
      {
          return findSwitch();
      }

      public final SwitchCompat findSwitch()
      {
          return (SwitchCompat)NotificationSettingsActivity.this.findCachedView(Ids.ViewIds.settings_notification_requests);
      }
    }

    notifRequestsLazy = a.c_2.a((a.c.a.a_2)new NotifRequestsSwitch());
  }

  public static final NotificationSettingsPresenter accessPresenter(NotificationSettingsActivity activity)
  {
    return (NotificationSettingsPresenter)activity.getPresenter();
  }

  @Override
  public void setNotificationSwitches(boolean notifMessages, boolean notifRequests)
  {
    getNotifMessages().setChecked(notifMessages);
    getNotifRequests().setChecked(notifRequests);
  }

  @Override
  public View findCachedView(int viewId)
  {
    // A null result is stored but never counts as a hit, so a missing id is searched again on
    // every call.
    if (viewCache == null)
      viewCache = new HashMap();
    View localView;
    if ((localView = (View)viewCache.get(Integer.valueOf(viewId))) == null)
    {
      localView = findViewById(viewId);
      viewCache.put(Integer.valueOf(viewId), localView);
    }
    return localView;
  }

  @Override
  public PresenterFactory<NotificationSettingsPresenter> createPresenterFactory()
  {
    return (PresenterFactory)new NotificationSettingsPresenterFactory();
  }

  @Override
  public void onPresenterAttached()
  {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification_settings);
    a(((Toolbar)findCachedView(Ids.ViewIds.toolbar)));
    android.support.v7.a.a_2 localActionBar;
    if ((localActionBar = g()) != null)
      localActionBar.a(true);
    // The switch toggles itself before the click listener runs, so isChecked() already returns the
    // new state.
    getNotifMessages().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        NotificationSettingsPresenter localNotificationSettingsPresenter;
        // With no presenter, the switch still flips on screen but nothing is saved.
        if ((localNotificationSettingsPresenter = NotificationSettingsActivity.accessPresenter(NotificationSettingsActivity.this)) != null)
          localNotificationSettingsPresenter.onMessageNotificationToggled(getNotifMessages().isChecked());
      }
    });
    getNotifRequests().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        NotificationSettingsPresenter localNotificationSettingsPresenter;
        if ((localNotificationSettingsPresenter = NotificationSettingsActivity.accessPresenter(NotificationSettingsActivity.this)) != null)
          localNotificationSettingsPresenter.onRequestNotificationToggled(getNotifRequests().isChecked());
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean bool;
    switch (item.getItemId())
    {
    default:
      bool = super.onOptionsItemSelected(item);
      break;
    // Only the up arrow is handled here. It closes the screen.
    case android.R.id.home:
      finish();
      bool = true;
    }
    return bool;
  }

  public final SwitchCompat getNotifMessages()
  {
    a.b_2 lazySwitch = notifMessagesLazy;
      SwitchCompat switchCompat =  (SwitchCompat)lazySwitch.a();
    return switchCompat;
  }

  public final SwitchCompat getNotifRequests()
  {
    a.b_2 lazySwitch = notifRequestsLazy;
      SwitchCompat switchCompat = (SwitchCompat)lazySwitch.a();
    return switchCompat;
  }
}
