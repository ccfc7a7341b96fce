/*
 * Checks that clicking the chat toolbar starts ProfileActivity, and that the activity built from
 * that intent shows the peer's profile. The test first waits for the toolbar status text, taking
 * it as the sign that the contact's profile has loaded before the click.
 */
package im.cryptogram.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import im.cryptogram.android.R;
import im.cryptogram.android.ui.profile.ProfileActivity;

/** Job 18: tapping the chat's toolbar opens the contact's profile. */
public class ChatProfileTest extends ChatTestBase {
    @Test
    public void toolbarOpensTheContactsProfile() {
        ChatActivity chat = openChat();
        TextView status = (TextView) chat.findViewById(R.id.toolbar_chat_status);
        until("profile loaded", () -> status.getText().length() > 0);
        chat.findViewById(R.id.toolbar_chat_layout).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        // Child 1 of the display-name group holds the value; the test reads it by position.
        TextView name = (TextView) ((ViewGroup) profile.findViewById(R.id.profile_display_name)).getChildAt(1);
        until("contact's profile shown", () -> name.getText().toString().equals("Alice"));
        // A contact's profile is shown without the edit button.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_edit_btn).getVisibility());
    }
}
