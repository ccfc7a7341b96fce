/*
 * Contract for the profile screen's presenter: reload the own profile and upload avatars.
 */
package im.cryptogram.android.ui.profile;

import im.cryptogram.android.ui.base.Presenter;

public interface ProfilePresenter extends Presenter<ProfileView> {

    void reloadProfile();

    void uploadAvatar(byte[] avatar);
}
