/*
 * Screen for editing the current user's username, display name, email and phone through
 * ProfileEditPresenter. The presenter fills the four text fields via showProfile. The Save menu
 * action reads them back as strings and passes them to saveProfile, and the delete button opens a
 * confirmation dialog whose callback calls deleteProfile. Outcomes come back through the
 * ProfileEditView methods: a save closes the screen with RESULT_OK, a deletion restarts at
 * SplashActivity in a new task, and an error shows as a short toast. Every view lookup goes
 * through findCachedView, which memoizes findViewById per id.
 */
package im.cryptogram.android.ui.profile.edit;

import kotlin.jvm.internal.Lambda;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import im.cryptogram.android.R;
import im.cryptogram.android.ui.SplashActivity;
import im.cryptogram.android.ui.base.BasePresenterActivity;
import im.cryptogram.android.ui.base.PresenterFactory;
import im.cryptogram.android.ui.misc.dialog.ConfirmDialog;

import java.util.HashMap;

public final class ProfileEditActivity extends BasePresenterActivity<ProfileEditPresenter,ProfileEditView>
  implements ProfileEditView

{
  /**
   * Maps a boxed view id to the View found for it; created on the first findCachedView call.
   */
  private HashMap viewCache;

  /**
   * Static accessor so the nested delete callback can reach the presenter; the callback
   * null-checks what it returns.
   */
  public static final ProfileEditPresenter accessPresenter(ProfileEditActivity activity)
  {
    return (ProfileEditPresenter)activity.getPresenter();
  }

  @Override
  public void onProfileSaved()
  {
    // RESULT_OK tells the launching activity that the profile was saved before this screen closes.
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void showError(String msg)
  {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void showProfile(String username, String displayName, String email, String phone)
  {
    ((TextInputEditText)findCachedView(R.id.profile_edit_username)).setText((CharSequence)username);
    ((TextInputEditText)findCachedView(R.id.profile_edit_display_name)).setText((CharSequence)displayName);
    ((TextInputEditText)findCachedView(R.id.profile_edit_email)).setText((CharSequence)email);
    ((TextInputEditText)findCachedView(R.id.profile_edit_phone)).setText((CharSequence)phone);
    // An existing username can no longer be changed
    if (((CharSequence)username).length() > 0)
      ((TextInputEditText)findCachedView(R.id.profile_edit_username)).setEnabled(false);
  }

  /**
   * A hit returns the stored View, and a miss calls findViewById and stores the result. Because a
   * stored null reads the same as a miss, an id absent from the layout is searched again on every
   * call.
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
  public void navigateToSplash()
  {
    Intent localIntent = new Intent((Context)this, SplashActivity.class);
    // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the splash screen
    // cannot return to this editor.
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(localIntent);
    finish();
  }

  @Override
  public PresenterFactory<ProfileEditPresenter> createPresenterFactory()
  {
    return (PresenterFactory)new ProfileEditPresenterFactory();
  }

  /**
   * Nothing to do here; the profile load starts in the presenter's attach.
   */
  @Override
  public void onPresenterAttached()
  {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout must be set before the first findCachedView call, or every lookup would find
    // nothing.
    setContentView(R.layout.activity_profile_edit);
    setSupportActionBar(((Toolbar)findCachedView(R.id.toolbar)));
    android.support.v7.app.ActionBar localActionBar;
    // The up arrow is enabled only when getSupportActionBar() returns non-null.
    if ((localActionBar = getSupportActionBar()) != null)
      localActionBar.setDisplayHomeAsUpEnabled(true);
    ((Button)findCachedView(R.id.profile_edit_btn_delete)).setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View it)
      {
        // Builds a confirmation dialog with the delete title and the cannot-be-undone warning; it
        // is shown below under the tag confirmDialog.
        ConfirmDialog localConfirmDialog = ConfirmDialog.ConfirmDialogFactory.newInstance$default(ConfirmDialog.FACTORY, (Context)ProfileEditActivity.this, R.string.profile_edit_dialog_delete_title, R.string.common_warning_undone, 0, 8, null);

        final class DeleteConfirmedCallback extends Lambda
          implements kotlin.jvm.functions.Function1
        {
          DeleteConfirmedCallback()
          {
            super(1);
          }

          @Override
          public Object invoke(Object result)
          {
            // The dialog reports a Boolean; once it is unboxed, onConfirmed asks the attached
            // presenter, if any, to delete the profile.
            onConfirmed(((Boolean)result).booleanValue());
            return kotlin.Unit.INSTANCE;
          }

          public final void onConfirmed(boolean it)
          {
            ProfileEditPresenter localProfileEditPresenter = ProfileEditActivity.accessPresenter(ProfileEditActivity.this);
            if (localProfileEditPresenter != null)
              localProfileEditPresenter.deleteProfile();
          }
        }

        localConfirmDialog.setResultCallback((kotlin.jvm.functions.Function1)new DeleteConfirmedCallback());
        localConfirmDialog.show(getSupportFragmentManager(), "confirmDialog");
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_edit, menu);
    return true;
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
    // The toolbar up arrow closes the screen without saving the fields.
    case android.R.id.home:
      finish();
      bool = true;
      break;
    // Sends the current text of all four fields, empty ones included; the item counts as handled
    // even when no presenter is attached.
    case R.id.action_save:
      ProfileEditPresenter localProfileEditPresenter;
      if ((localProfileEditPresenter = (ProfileEditPresenter)getPresenter()) != null)
        localProfileEditPresenter.saveProfile(((TextInputEditText)findCachedView(R.id.profile_edit_username)).getText().toString(), ((TextInputEditText)findCachedView(R.id.profile_edit_display_name)).getText().toString(), ((TextInputEditText)findCachedView(R.id.profile_edit_email)).getText().toString(), ((TextInputEditText)findCachedView(R.id.profile_edit_phone)).getText().toString());
      bool = true;
    }
    return bool;
  }
}
