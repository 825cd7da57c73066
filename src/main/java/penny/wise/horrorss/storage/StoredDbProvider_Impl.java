/*
 * A Room database for the single storedId table. createOpenHelper builds the SQLite helper from
 * the configured factory and wires in a RoomOpenHelper delegate at schema version 8. That delegate
 * creates, drops and validates the table, and passes create, open and destructive-migration events
 * on to any registered callbacks. createInvalidationTracker watches storedId. clearAllTables
 * empties storedId, then runs a WAL checkpoint and a VACUUM. provideDaoToMe lazily creates one
 * SavedIdDao_Impl and shares it.
 */
package penny.wise.horrorss.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class StoredDbProvider_Impl extends StoredDbProvider {
    /**
     * This field is volatile so the unlocked read in provideDaoToMe sees a fully built DAO once
     * another thread has published it.
     */
    private volatile SavedIdDao _savedIdDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The 8 is the schema version. The first hash string passed after the delegate is the same
        // one that createAllTables writes into room_master_table.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // id is the NOT NULL primary key, so each id can occupy only one row, which the
                // DAO's INSERT OR REPLACE depends on.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `storedId` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '459ee9ad2d6c4abe48dec14dd77c5695')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `storedId`");
                // mCallbacks can be null when no callbacks were registered, so each loop that
                // notifies callbacks checks for that first.
                if (StoredDbProvider_Impl.this.mCallbacks != null) {
                    int size = StoredDbProvider_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        StoredDbProvider_Impl.this.mCallbacks.get(i).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (StoredDbProvider_Impl.this.mCallbacks != null) {
                    int size = StoredDbProvider_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        StoredDbProvider_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The database is stored and the invalidation tracker is set up before the
                // callbacks run, so they see a ready database.
                StoredDbProvider_Impl.this.mDatabase = supportSQLiteDatabase;
                StoredDbProvider_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (StoredDbProvider_Impl.this.mCallbacks != null) {
                    int size = StoredDbProvider_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        StoredDbProvider_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                HashMap<String, TableInfo.Column> columns = new HashMap<>(1);
                // The expected column is named id, has type INTEGER, is not null, is in primary
                // key position 1, and has no default value.
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> indices = new HashSet<>(0);
                TableInfo tableInfo = new TableInfo("storedId", columns, foreignKeys, indices);
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "storedId");
                // A false result carries a message showing the expected and found tables side by
                // side, and Room will not open a database that fails this check.
                if (tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "storedId(penny.wise.horrorss.storage.StoredItem).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
            }
        }, "459ee9ad2d6c4abe48dec14dd77c5695", "df4811dbcdfe2ea7dce7d7ac6ae02740");
        // RoomOpenHelper is set as the callback, so creating, upgrading and opening the file all
        // go through the delegate above.
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(roomOpenHelper).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no views or shadow tables, so only storedId is tracked, and observers of that
        // table are told when it changes.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "storedId");
    }

    @Override
    public void clearAllTables() {
        // This runs blocking disk work, so calling it from the main thread trips the assertion.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `storedId`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a FULL checkpoint copies the write-ahead log into the
            // main file. VACUUM runs only when no outer transaction is still open, because SQLite
            // rejects VACUUM inside a transaction.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SavedIdDao provideDaoToMe() {
        SavedIdDao savedIdDao;
        // This is a fast path that takes no lock. The second null check inside synchronized makes
        // sure that threads racing here create only one instance.
        if (this._savedIdDao != null) {
            return this._savedIdDao;
        }
        synchronized (this) {
            if (this._savedIdDao == null) {
                this._savedIdDao = new SavedIdDao_Impl(this);
            }
            savedIdDao = this._savedIdDao;
        }
        return savedIdDao;
    }
}
