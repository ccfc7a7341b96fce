/*
 * Opens the app's SQLite database through ORMLite and builds its contacts and messages tables.
 * Android calls onCreate for a new file, and onUpgrade or onDowngrade when the stored version
 * differs from dbVersion; both version paths drop and rebuild the tables, so their rows are lost.
 * The getters hand out typed DAOs for Contact and Message, and checked SQLExceptions leave as
 * unchecked throws.
 */
package im.cryptogram.android.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final DatabaseHelperCompanion companion;

    private static String dbName = "cryptogramm.db";

    /**
     * Changing this number makes the next open run onUpgrade or onDowngrade, which wipes both
     * tables.
     */
    private static int dbVersion = 5;

    public static final String getDbName() {
        return dbName;
    }

    public static final int getDbVersion() {
        return dbVersion;
    }

    /**
     * With dropTables true, each drop ignores errors, so a missing table does not stop the
     * rebuild; here SQLException is wrapped in RuntimeException rather than rethrown as is.
     */
    private final void recreateTables(ConnectionSource connectionSource, boolean dropTables) {
        try {
            if (dropTables) {
                TableUtils.dropTable(connectionSource, Contact.class, true);
                TableUtils.dropTable(connectionSource, Message.class, true);
            }
            TableUtils.createTable(connectionSource, Contact.class);
            TableUtils.createTable(connectionSource, Message.class);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        this.recreateTables(connectionSource, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        recreateTables(connectionSource, true);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Goes through ORMLite's three-argument onUpgrade, which supplies the connection source,
        // so a downgrade also drops and rebuilds both tables.
        this.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Deletes every row of both tables but keeps the schema.
     */
    public final void clearTables() {
        try {
            TableUtils.clearTable(this.getConnectionSource(), Contact.class);
            TableUtils.clearTable(this.getConnectionSource(), Message.class);
        } catch (final SQLException e) {
            throw sneakyThrow(e);
        }
    }

    public final Dao<Contact, String> getContactDao() {
        try {
            Dao<Contact, String> dao = this.getDao(Contact.class);
            return dao;
        } catch (final SQLException e) {
            throw sneakyThrow(e);
        }
    }

    public final Dao<Message, Long> getMessageDao() {
        try {
            Dao<Message, Long> dao = this.getDao(Message.class);
            return dao;
        } catch (final SQLException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is erased, so the original exception is thrown unchanged; the return type only
        // lets callers write throw so the compiler accepts the path.
        throw (T) thrown;
    }

    public static final class DatabaseHelperCompanion {

        public final String getDbName()
        {
            return DatabaseHelper.getDbName();
        }

        public final int getDbVersion() {
            return DatabaseHelper.getDbVersion();
        }

        public DatabaseHelperCompanion(DefaultConstructorMarker initializer) {
            this();
        }

        private DatabaseHelperCompanion() {}
    }

    static {
        companion = new DatabaseHelperCompanion(null);
    }

    public DatabaseHelper(final Context context) {
        super(context, companion.getDbName(), null, companion.getDbVersion());
    }
}
