package penny.wise.horrorss.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

// Only store id to storage in the DB
@Entity
data class StoredItem(
    @PrimaryKey val id: Int
)
