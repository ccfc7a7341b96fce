/*
 * Presenter for the profile screen, holding the profile it was given, which may be null. On attach
 * it compares that profile's id with the stored user id. For the user's own profile it shows the
 * edit controls and fetches a fresh copy through ProfileRepository. For any other profile it hides
 * them and binds the given profile as is. Results and errors are delivered on the main thread, and
 * errors go to showError with "Unknown Error" as the fallback text.
 */
package im.cryptogram.android.ui.profile;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.model.ProfileUpdateRequest;
import im.cryptogram.android.data.network.model.UserProfile;
import im.cryptogram.android.data.repository.ProfileRepository;
import im.cryptogram.android.ui.base.BasePresenter;
import im.cryptogram.android.ui.misc.ViewUtils;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;

public final class ProfilePresenterImpl extends BasePresenter<ProfileView> implements ProfilePresenter {

    /**
     * Null when the screen was opened without a profile. Replaced by each profile that
     * reloadProfile fetches.
     */
    private UserProfile profile;

    public ProfilePresenterImpl(UserProfile profile) {
        this.profile = profile;
    }

    public final void setProfile(UserProfile userProfile) {
        this.profile = userProfile;
    }

    /**
     * These static helpers let the anonymous callbacks below reach the private binding method and
     * the attached view.
     */
    public static final Unit access$bindProfile(ProfilePresenterImpl $this, UserProfile profile) {
        return $this.pushProfileToView(profile);
    }

    public static final ProfileView access$getView(ProfilePresenterImpl $this) {
        return (ProfileView) $this.getView();
    }

    // Without a profile, or with the current user's one, this is the own profile.
    private final boolean isOwnProfile() {
        if (this.profile != null) {
            Object id;
            UserProfile userProfile = this.profile;
            if (userProfile != null) {
                id = userProfile.getId();
            } else {
                id = null;
            }
            if (!Intrinsics.areEqual(id, (Object) PreferenceStore.INSTANCE.getUserId())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void attach(ProfileView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.attach(view);
        if (isOwnProfile()) {
            view.setButtonsVisible(true);
            reloadProfile();
            return;
        }
        view.setButtonsVisible(false);
        UserProfile userProfile = this.profile;
        if (userProfile == null) {
            Intrinsics.throwNpe();
        }
        pushProfileToView(userProfile);
    }

    /**
     * Returns null and does nothing when no view is attached, so data arriving after detach is
     * dropped. A missing last-seen date, or a null from formatLastSeen, becomes an empty status
     * string.
     */
    private final Unit pushProfileToView(UserProfile profile) {
        ProfileView view = (ProfileView) getView();
        Unit result;
        if (view != null) {
            String username = profile.getUsername();
            String displayName = profile.getDisplayName();
            String email = profile.getEmail();
            String phone = profile.getPhone();
            byte[] avatar = profile.getAvatar128();
            Date date = profile.getLastSeenAt();
            String statusText;
            if (date == null || (statusText = ViewUtils.formatLastSeen(date)) == null) {
                statusText = "";
            }
            view.showProfile(username, displayName, email, phone, avatar, statusText);
            result = Unit.INSTANCE;
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public void reloadProfile() {
        // Always fetches the current user's profile, whatever profile is held. The held profile is
        // then replaced, so its id matches the current user.
        String currentId = PreferenceStore.INSTANCE.getUserId();
        ProfileRepository profileRepository = ProfileRepository.INSTANCE;
        Intrinsics.checkExpressionValueIsNotNull(currentId, "currentId");
        // The profile is stored in doOnNext before the subscriber binds it. A later isOwnProfile
        // check therefore sees the reloaded profile.
        profileRepository.getProfile(currentId).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<UserProfile>() {
            @Override
            public final void call(UserProfile userProfile) {
                ProfilePresenterImpl.this.setProfile(userProfile);
            }
        }).subscribe(new Action1<UserProfile>() {
            @Override
            public final void call(UserProfile profile) {
                ProfilePresenterImpl profilePresenterImpl = ProfilePresenterImpl.this;
                Intrinsics.checkExpressionValueIsNotNull(profile, "profile");
                ProfilePresenterImpl.access$bindProfile(profilePresenterImpl, profile);
            }
        }, new Action1<Throwable>() {
            @Override
            public final void call(Throwable e) {
                // The view may already be detached by the time the error arrives.
                ProfileView view = ProfilePresenterImpl.access$getView(ProfilePresenterImpl.this);
                if (view != null) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = "Unknown Error";
                    }
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void uploadAvatar(byte[] array) {
        Intrinsics.checkParameterIsNotNull(array, "array");
        // For another user's profile nothing is sent.
        if (isOwnProfile()) {
            // All fields keep their defaults; only the avatar is sent.
            ProfileUpdateRequest profileUpdateRequest = new ProfileUpdateRequest(null, null, null, null, null, null, null, 127, null);
            profileUpdateRequest.setAvatar(array);
            // Only a failed upload is reported to the view.
            ProfileRepository.INSTANCE.updateProfile(profileUpdateRequest).observeOn(AndroidSchedulers.mainThread()).subscribe(Actions.empty(), new Action1<Throwable>() {
                @Override
                public final void call(Throwable e) {
                    ProfileView view = ProfilePresenterImpl.access$getView(ProfilePresenterImpl.this);
                    if (view != null) {
                        String message = e.getMessage();
                        view.showError(message != null ? message : "Unknown Error");
                    }
                }
            });
        }
    }
}
