package im.cryptogram.android.data.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public final class DatabaseHelperHolder {

    public static DatabaseHelperHolder instance;

    /**
     * Null before initHelper and after releaseHelper.
     */
    private static DatabaseHelper helper;

    /**
     *  Returns the current helper instance.
     *  @return a nullable value of [DatabaseHelper].
     */
    public final DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Creates the database helper.
     * @param context context to use to open or create the database.
     */
    public final void initHelper(final Context context) {
        // OpenHelperManager counts these calls; each should be matched by one releaseHelper.
        helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * Releases the helper.
     */
    public final void releaseHelper() {
        OpenHelperManager.releaseHelper();
        // Cleared on every release, even if other users of OpenHelperManager still hold the
        // helper.
        helper = null;
    }

    static {
        new DatabaseHelperHolder();
    }

    private DatabaseHelperHolder() {
        instance = this;
    }
}
