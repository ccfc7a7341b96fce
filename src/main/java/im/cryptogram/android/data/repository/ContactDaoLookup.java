/*
 * Zero-argument Kotlin function that ContactRepository hands to LazyKt.lazy to fetch the contact
 * DAO on first use.
 */
package im.cryptogram.android.data.repository;

import com.j256.ormlite.dao.Dao;

import im.cryptogram.android.data.db.Contact;
import im.cryptogram.android.data.db.DatabaseHelper;
import im.cryptogram.android.data.db.DatabaseHelperHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Looks up the contact DAO from the current database helper.
final class ContactDaoLookup extends Lambda implements Function0 {

    public static final ContactDaoLookup INSTANCE;

    ContactDaoLookup() {
        super(0);
    }

    public final Dao<Contact, String> getDao()
    {
        final DatabaseHelper helper = DatabaseHelperHolder.instance.getHelper();
        // Yields null when DatabaseHelperHolder has no helper, that is before initHelper or after
        // releaseHelper.
        return helper != null ? helper.getContactDao() : null;
    }

    @Override
    public Object invoke() {
        return getDao();
    }

    static {
        INSTANCE = new ContactDaoLookup();
    }

}
