package im.cryptogram.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.cryptogram.android.testing.Stand;
import im.cryptogram.android.ui.contacts.ContactListActivity;

/**
 * The README's start command (mvn -B test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false):
 * Robolectric launches the manifest's launcher activity with App against the server stand-in
 * (its own, unless -Dcryptogram.server names a running one), presses Start on the start screen
 * and prints what each screen it reaches shows, up to the contact list. Not a *Test, so the
 * default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() throws Exception {
        if (System.getProperty("cryptogram.server") == null) {
            Stand.server();
        }
        System.out.println("Server: " + System.getProperty("cryptogram.server"));
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("-> press Start");
        screen.findViewById(R.id.start_btn).performClick();
        while (!(screen instanceof ContactListActivity)) {
            Activity current = screen;
            Stand.until("the next screen",
                    () -> shadowOf(current).peekNextStartedActivity() != null || current.isFinishing());
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                fail(current.getClass().getSimpleName() + " closed: " + ShadowToast.getTextOfLatestToast());
            }
            screen = show(next);
        }
    }

    /** Starts the screen the intent names, lets it settle and prints what it shows. */
    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        long settled = System.currentTimeMillis() + 1000;
        Stand.until("the screen to settle", () -> System.currentTimeMillis() > settled);
        System.out.println("== " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            print(dialog.getWindow().getDecorView(), "     ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }

    /** The texts of the visible views, buttons and fields included, in screen order. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
