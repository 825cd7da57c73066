/*
 * Room database, schema version 1, holding only StoredItem rows and exposing SavedIdDao through
 * provideDaoToMe.
 */
package penny.wise.horrorss.storage

import androidx.room.Database
import androidx.room.RoomDatabase

@Database( entities = [StoredItem::class],version = 1, exportSchema = true)
abstract class StoredDbProvider: RoomDatabase() {
    abstract fun provideDaoToMe(): SavedIdDao
}
