/*
 * Keeps the latest debug line in a BehaviorSubject seeded with an empty string. log emits the
 * activity's simple class name followed by a colon before each param, so MainActivity with "a" and
 * "b" gives "MainActivity:a:b". A null activity emits an empty string.
 */
package im.cryptogram.android.ui;

import android.app.Activity;

import rx.subjects.BehaviorSubject;

public final class DebugLog {
    public static final DebugLog INSTANCE;
    private static final BehaviorSubject<String> subject;

    private DebugLog() {
    }

    public final String getValue() {
        return subject.getValue();
    }

    public final void log(Activity activity, String... params) {
        if(activity != null) {
            String name = activity.getClass().getSimpleName();
            subject.onNext(name + kotlin.collections.ArraysKt.joinToString((Object[])params, (CharSequence)":", (CharSequence)":", "", -1, "...", null));
        } else {
            subject.onNext("");
        }

    }

    static {
        INSTANCE = new DebugLog();
        subject = BehaviorSubject.create("");
    }
}
