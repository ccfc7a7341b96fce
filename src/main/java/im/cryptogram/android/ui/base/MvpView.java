/*
 * Minimal view contract: every view a presenter drives must be able to finish.
 */
package im.cryptogram.android.ui.base;

public interface MvpView {
    void finish();
}
