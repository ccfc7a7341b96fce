/*
 * Screen with two switches for message and contact-request push notifications, backed by
 * NotificationSettingsPresenter. Each switch is found lazily: a kotlin.Lazy wraps a findCachedView
 * lookup, runs it on first access and keeps that result, so the first access must come after
 * setContentView in onCreate. A tap sends the switch's new checked state to the presenter, which
 * writes the settled values back through setNotificationSwitches. The toolbar up arrow simply
 * closes the screen.
 */
package im.cryptogram.android.ui.profile.settings;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import im.cryptogram.android.R;
import im.cryptogram.android.ui.base.BasePresenterActivity;
import im.cryptogram.android.ui.base.PresenterFactory;

import java.util.HashMap;

public final class NotificationSettingsActivity extends BasePresenterActivity<NotificationSettingsPresenter,NotificationSettingsView>
  implements NotificationSettingsView
{
  // Property metadata for the lazily looked-up switches
  private static final KProperty[] propertyRefs = { (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NotificationSettingsActivity.class), "notifMessages", "getNotifMessages()Landroid/support/v7/widget/SwitchCompat;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NotificationSettingsActivity.class), "notifRequests", "getNotifRequests()Landroid/support/v7/widget/SwitchCompat;")) };
  /**
   * Holds the message switch lookup; it runs on the first getNotifMessages call, and its result,
   * even null, is reused afterwards.
   */
  private final kotlin.Lazy notifMessagesLazy;
  private final kotlin.Lazy notifRequestsLazy;
  /**
   * Maps a boxed view id to its View; created on the first lookup.
   */
  private HashMap viewCache;

  /**
   * Only wraps the two lookups; nothing is searched here, because no layout is set while the
   * activity is being constructed.
   */
  public NotificationSettingsActivity()
  {
    final class NotifMessagesSwitch extends Lambda
      implements kotlin.jvm.functions.Function0
    {
      NotifMessagesSwitch()
      {
          super(0);
      }

      @Override
      public Object invoke()
      {
        return findSwitch();
      }

      public final SwitchCompat findSwitch()
      {
        return (SwitchCompat)NotificationSettingsActivity.this.findCachedView(R.id.settings_notification_messages);
      }
    }

    notifMessagesLazy = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0)new NotifMessagesSwitch());

    final class NotifRequestsSwitch extends Lambda
            implements kotlin.jvm.functions.Function0
    {
      NotifRequestsSwitch()
      {
          super(0);
      }

      @Override
      public Object invoke()
      {
          return findSwitch();
      }

      public final SwitchCompat findSwitch()
      {
          return (SwitchCompat)NotificationSettingsActivity.this.findCachedView(R.id.settings_notification_requests);
      }
    }

    notifRequestsLazy = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0)new NotifRequestsSwitch());
  }

  /**
   * Static accessor so the anonymous click listeners can reach the presenter; they skip the toggle
   * when it returns null.
   */
  public static final NotificationSettingsPresenter accessPresenter(NotificationSettingsActivity activity)
  {
    return (NotificationSettingsPresenter)activity.getPresenter();
  }

  /**
   * Calling setChecked from code does not fire the OnClickListeners set in onCreate, so applying
   * the server's values sends no new request.
   */
  @Override
  public void setNotificationSwitches(boolean notifMessages, boolean notifRequests)
  {
    getNotifMessages().setChecked(notifMessages);
    getNotifRequests().setChecked(notifRequests);
  }

  /**
   * Returns the stored View on a hit, otherwise calls findViewById and stores the result. A stored
   * null reads as a miss, so an absent id is searched again each time.
   */
  @Override
  public View findCachedView(int viewId)
  {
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
    // Must precede the first switch access, since the Lazy would otherwise keep the null that
    // findViewById returns without a layout.
    setContentView(R.layout.activity_notification_settings);
    setSupportActionBar(((Toolbar)findCachedView(R.id.toolbar)));
    android.support.v7.app.ActionBar localActionBar;
    if ((localActionBar = getSupportActionBar()) != null)
      localActionBar.setDisplayHomeAsUpEnabled(true);
    // A click toggles the switch before this listener runs, so isChecked already gives the new
    // state; turning it from off to on sends true.
    getNotifMessages().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        NotificationSettingsPresenter localNotificationSettingsPresenter;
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
    // Up in the toolbar closes the screen; nothing is pending, since each tap was already sent.
    case android.R.id.home:
      finish();
      bool = true;
    }
    return bool;
  }

  /**
   * Unwraps the message switch from its Lazy; getNotifRequests does the same for the
   * contact-request switch.
   */
  public final SwitchCompat getNotifMessages()
  {
    kotlin.Lazy lazySwitch = notifMessagesLazy;
      SwitchCompat switchCompat =  (SwitchCompat)lazySwitch.getValue();
    return switchCompat;
  }

  public final SwitchCompat getNotifRequests()
  {
    kotlin.Lazy lazySwitch = notifRequestsLazy;
      SwitchCompat switchCompat = (SwitchCompat)lazySwitch.getValue();
    return switchCompat;
  }
}
