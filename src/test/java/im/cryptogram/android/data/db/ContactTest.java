/*
 * Checks Contact.getName's fallbacks: display name first, then username, then a fixed placeholder.
 * Values holding only whitespace, such as " " or a tab, count as unset.
 */
package im.cryptogram.android.data.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContactTest {

    @Test
    public void nameFallsBackFromDisplayNameToUsernameToPlaceholder() {
        Contact contact = new Contact();
        contact.setUsername("uma");
        contact.setDisplayName("Uma Thurman");
        assertEquals("Uma Thurman", contact.getName());
        contact.setDisplayName(" ");
        assertEquals("uma", contact.getName());
        contact.setUsername("\t");
        assertEquals("<Name not set>", contact.getName());
    }
}
