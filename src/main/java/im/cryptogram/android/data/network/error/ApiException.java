/*
 * Checked exception that carries an integer code along with its message text.
 */
package im.cryptogram.android.data.network.error;

public final class ApiException extends Exception {
    private final int code;

    public ApiException(int i, String str) {
        super(str);
        this.code = i;
    }
}
