/*
 * Screen-side callbacks a profile presenter uses to display fields, toggle own-profile controls,
 * and report errors.
 */
package im.cryptogram.android.ui.profile;

import im.cryptogram.android.ui.base.MvpView;

public interface ProfileView extends MvpView {

    void setButtonsVisible(boolean visible);

    void showError(String message);

    void showProfile(String username, String displayName, String email, String phone, byte[] avatar, String status);
}
