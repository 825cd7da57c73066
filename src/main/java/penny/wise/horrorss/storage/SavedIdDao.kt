/*
 * Room DAO that adds, removes and lists StoredItem rows, one per saved id, from coroutines.
 */
package penny.wise.horrorss.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SavedIdDao {

    /**
     * IGNORE turns adding an already stored id into a no-op.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addToStorage(si: StoredItem)

    @Delete
    suspend fun removeFromStorage(si: StoredItem)

    @Query("Select * From StoredItem")
    suspend fun getIdList(): List<StoredItem>

}
