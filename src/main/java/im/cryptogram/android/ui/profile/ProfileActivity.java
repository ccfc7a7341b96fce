/*
 * Profile screen that acts as the view for a ProfilePresenter. The presenter is built from the
 * optional "profile" intent extra and pushes data back through showProfile, setButtonsVisible and
 * showError. Picking a photo shows the bitmap at once and hands its bytes to the presenter for
 * upload. The edit button opens the edit screen with request code 777, and a RESULT_OK for that
 * code makes the presenter reload. Every view lookup goes through a lazily created id-to-View
 * cache.
 */
package im.cryptogram.android.ui.profile;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import im.cryptogram.android.R;
import im.cryptogram.android.data.repository.QrCodeHelper;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.ui.base.BasePresenterActivity;
import im.cryptogram.android.ui.base.PresenterFactory;
import im.cryptogram.android.ui.misc.PhotoPickerHelper;
import im.cryptogram.android.ui.misc.ViewUtils;
import im.cryptogram.android.ui.misc.widget.ValueTextView;
import im.cryptogram.android.ui.profile.edit.ProfileEditActivity;
import im.cryptogram.android.ui.profile.settings.NotificationSettingsActivity;

import java.io.Serializable;
import java.util.HashMap;

public final class ProfileActivity extends BasePresenterActivity<ProfilePresenter, ProfileView> implements ProfileView {

    /**
     * Maps view ids to looked-up Views. It is created on the first lookup.
     */
    private HashMap _$_findViewCache;
    private PhotoPickerHelper photoPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        setSupportActionBar((Toolbar) _$_findCachedViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The helper is created before its two callbacks are registered below. The photo button
        // and onActivityResult both rely on this field.
        photoPicker = new PhotoPickerHelper(this);
        PhotoPickerHelper photoPickerHelper = photoPicker;
        if (photoPickerHelper != null) {
            // Receives the picked image as a bitmap, its bytes and a path. The path is checked for
            // null and otherwise unused. Unit is returned because Function3 must return a value.
            final class OnPhotoSelected extends Lambda implements Function3 {
                OnPhotoSelected() {
                    super(3);
                }

                @Override
                public Object invoke(Object bitmap, Object bytes, Object path) {
                    onPhotoSelected((Bitmap) bitmap, (byte[]) bytes, (String) path);
                    return Unit.INSTANCE;
                }

                public final void onPhotoSelected(Bitmap bitmap, byte[] bytes, String path) {
                    Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
                    Intrinsics.checkParameterIsNotNull(bytes, "bytes");
                    Intrinsics.checkParameterIsNotNull(path, "path");
                    ((CircleImageView) ProfileActivity.this._$_findCachedViewById(R.id.profile_avatar_img)).setImageBitmap(bitmap);
                    ProfilePresenter presenter = getPresenter();
                    if (presenter != null) {
                        presenter.uploadAvatar(bytes);
                    }
                }
            }
            photoPickerHelper.setOnImageReady(new OnPhotoSelected());
        }
        photoPickerHelper = photoPicker;
        if (photoPickerHelper != null) {
            // The message passed in is checked for null but not shown; the user always sees the
            // generic err_unknown text.
            final class OnPhotoError extends Lambda implements Function1 {
                OnPhotoError() {
                    super(1);
                }

                @Override
                public Object invoke(Object message) {
                    showPhotoError((String) message);
                    return Unit.INSTANCE;
                }

                public final void showPhotoError(String it) {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    Toast.makeText(ProfileActivity.this, R.string.err_unknown, Toast.LENGTH_SHORT).show();
                }
            }
            photoPickerHelper.setOnError(new OnPhotoError());
        }

        ((ImageButton) _$_findCachedViewById(R.id.profile_edit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Code 777 is matched in onActivityResult to reload the profile after a successful
                // edit.
                ProfileActivity.this.startActivityForResult(new Intent(ProfileActivity.this, ProfileEditActivity.class), 777);
            }
        });
        ((ImageButton) _$_findCachedViewById(R.id.profile_photo_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoPickerHelper picker = photoPicker;
                if (picker != null) {
                    picker.showPhotoSourceDialog();
                }
            }
        });
        ((TextView) _$_findCachedViewById(R.id.profile_notifications)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProfileActivity.this.startActivity(new Intent(ProfileActivity.this, NotificationSettingsActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the picker, whatever its request code. The edit-screen code is also
        // checked below.
        PhotoPickerHelper photoPickerHelper = photoPicker;
        if (photoPickerHelper != null) {
            photoPickerHelper.onActivityResult(requestCode, resultCode, data);
        }
        // The profile was edited successfully, so load it again.
        if (requestCode == 777 && resultCode == RESULT_OK) {
            ProfilePresenter presenter = getPresenter();
            if (presenter != null) {
                presenter.reloadProfile();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showProfile(String username, String displayName, String email, String phone, byte[] avatar, String status) {
        Intrinsics.checkParameterIsNotNull(username, "username");
        Intrinsics.checkParameterIsNotNull(displayName, "displayName");
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        Intrinsics.checkParameterIsNotNull(avatar, "avatar");
        Intrinsics.checkParameterIsNotNull(status, "status");
        ((TextView) _$_findCachedViewById(R.id.profile_username)).setText(username);
        ((ValueTextView) _$_findCachedViewById(R.id.profile_display_name)).setValueText(displayName);
        ((ValueTextView) _$_findCachedViewById(R.id.profile_email)).setValueText(email);
        ((ValueTextView) _$_findCachedViewById(R.id.profile_phone)).setValueText(phone);
        ((TextView) _$_findCachedViewById(R.id.profile_status)).setText(status);
        ViewUtils.loadImage((CircleImageView) _$_findCachedViewById(R.id.profile_avatar_img), avatar, R.drawable.pic_dlg_guy_fawkes);
    }

    @Override
    public void setButtonsVisible(boolean visible) {
        // The values 0 and 8 are View.VISIBLE and View.GONE. For example, with visible false, i
        // stays 8 through both branches, so the QR label and the notification container are hidden
        // as well as the two buttons.
        int i = 8;
        ((ImageButton) _$_findCachedViewById(R.id.profile_photo_btn)).setVisibility(visible ? 0 : 8);
        ((ImageButton) _$_findCachedViewById(R.id.profile_edit_btn)).setVisibility(visible ? 0 : 8);
        TextView textView = (TextView) _$_findCachedViewById(R.id.profile_qr_label);
        if (visible) {
            i = 0;
        } else {
            i = 8;
        }
        textView.setVisibility(i);
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.profile_notif_container);
        if (visible) {
            i = 0;
        }
        linearLayout.setVisibility(i);
        if (visible) {
            // The QR bitmap is only built when the controls are shown, which is the own-profile
            // case.
            Bitmap profileQr = QrCodeHelper.INSTANCE.buildProfileQr();
            ((ImageView) _$_findCachedViewById(R.id.profile_qr_img)).setImageBitmap(profileQr);
        }
    }

    @Override
    public void showError(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public PresenterFactory<ProfilePresenter> createPresenterFactory() {
        return new PresenterFactory<ProfilePresenter>() {
            @Override
            public ProfilePresenterImpl createPresenter() {
                // A missing extra, or one that is not a UserProfile, gives the presenter a null
                // profile, which it treats as the user's own profile.
                Serializable serializableExtra = ProfileActivity.this.getIntent().getSerializableExtra("profile");
                return new ProfilePresenterImpl(serializableExtra instanceof UserProfile ? (UserProfile) serializableExtra : null);
            }
        };
    }

    @Override
    public void onPresenterAttached() {
    }

    /**
     * The map is created on first use. A cache miss calls findViewById and stores the result. A
     * null result is stored too, but get then returns null again, so that id is looked up anew on
     * every call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
