/*
 * A Room DAO for the storedId table, which holds one integer id per row. Adding a row uses
 * insert-or-replace, removing a row deletes by id, and the list call reads every row. Each method
 * is a suspend function that receives a Continuation and returns whatever CoroutinesRoom.execute
 * returns. Both writes run inside a transaction on the shared RoomDatabase. The read runs without
 * a transaction and frees its query object when it finishes.
 */
package penny.wise.horrorss.storage;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SavedIdDao_Impl implements SavedIdDao {
    private final RoomDatabase db;
    /**
     * Both adapters are built once in the constructor, and every add or remove call reuses them.
     */
    private final EntityDeletionOrUpdateAdapter<StoredItem> __deletionAdapterOfStoredItem;
    private final EntityInsertionAdapter<StoredItem> __insertionAdapterOfStoredItem;

    public SavedIdDao_Impl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.__insertionAdapterOfStoredItem = new EntityInsertionAdapter<StoredItem>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, StoredItem storedItem) {
                // SQLite parameters are numbered from 1, so this fills the only placeholder with
                // the item's id.
                supportSQLiteStatement.bindLong(1, storedItem.getId());
            }

            @Override
            public String createQuery() {
                // Because of OR REPLACE, adding an id that is already stored replaces that row
                // instead of failing, so one id never ends up in two rows.
                return "INSERT OR REPLACE INTO `storedId` (`id`) VALUES (?)";
            }
        };
        this.__deletionAdapterOfStoredItem = new EntityDeletionOrUpdateAdapter<StoredItem>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, StoredItem storedItem) {
                supportSQLiteStatement.bindLong(1, storedItem.getId());
            }

            @Override
            public String createQuery() {
                // Deleting an id that is not stored changes zero rows and does not throw.
                return "DELETE FROM `storedId` WHERE `id` = ?";
            }
        };
    }

    @Override
    public Object addToStorage(final StoredItem storedItem, Continuation<? super Unit> continuation) {
        // The true flag is Room's inTransaction argument for this write.
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SavedIdDao_Impl.this.db.beginTransaction();
                try {
                    SavedIdDao_Impl.this.__insertionAdapterOfStoredItem.insert(storedItem);
                    SavedIdDao_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // endTransaction runs in finally. If insert throws, setTransactionSuccessful
                    // is skipped and the insert is rolled back.
                    SavedIdDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object removeFromStorage(final StoredItem storedItem, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SavedIdDao_Impl.this.db.beginTransaction();
                try {
                    // handle reports how many rows were deleted, and that count is ignored here.
                    SavedIdDao_Impl.this.__deletionAdapterOfStoredItem.handle(storedItem);
                    SavedIdDao_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SavedIdDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getIdList(Continuation<? super List<StoredItem>> continuation) {
        // The query has zero bind arguments. It is acquired outside the callable and released in
        // the callable's finally block, after the cursor is closed.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM storedId", 0);
        return CoroutinesRoom.execute(this.db, false, new Callable<List<StoredItem>>() {
            @Override
            public List<StoredItem> call() throws Exception {
                Cursor cursor = DBUtil.query(SavedIdDao_Impl.this.db, statement, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    // The list is sized to the row count. An empty table gives an empty list,
                    // never null.
                    ArrayList<StoredItem> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new StoredItem(cursor.getInt(columnIndexOrThrow)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }
}
