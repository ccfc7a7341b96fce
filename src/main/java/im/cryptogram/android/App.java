/*
 * Starts shared services when the process begins (preferences, database helper, a static
 * application context) and, on onTerminate, disconnects the socket manager and releases the
 * database helper. Other code reads the context through Companion.
 */
package im.cryptogram.android;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.app.Application;
import android.content.Context;

import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.db.DatabaseHelperHolder;
import im.cryptogram.android.data.network.WebSocketManager2;

public final class App extends Application {
    /**
     * Stays null until onCreate runs, so a read made before then gets null.
     */
    private static Context context;
    public static final Companion Companion = new Companion(null);

    public static final Context getContext() {
        return context;
    }

    public static final void setContext(Context value) {
        context = value;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences come first because every PreferenceStore accessor throws until init has
        // stored its backing preferences.
        PreferenceStore.INSTANCE.init(getApplicationContext());
        DatabaseHelperHolder.instance.initHelper(getApplicationContext());
        App.Companion.setContext(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        timber.log.Timber.d("APP_onTerminate", new Object[0]);
        WebSocketManager2.INSTANCE.disconnect();
        DatabaseHelperHolder.instance.releaseHelper();
        super.onTerminate();
    }

    public static final class Companion {

        public final Context getContext() {
            return App.getContext();
        }

        public final void setContext(Context value) {
            App.setContext(value);
        }

        private Companion() {
        }

        /**
         * The marker argument is ignored; it only gives a public route to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
