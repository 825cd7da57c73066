/*
 * Keeps the saved mod ids for the UI: saving or deleting a mod writes through the DAO on the IO
 * dispatcher, then rereads all stored ids into liveFaveIndexes.
 */
package penny.wise.horrorss.views

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import penny.wise.horrorss.domain.ModData
import penny.wise.horrorss.storage.SavedIdDao
import penny.wise.horrorss.storage.StoredItem

class ModsViewModel(private val dao: SavedIdDao) : ViewModel() {
    /**
     * Holds StoredItem ids; it is declared above init, so it exists before the first refresh.
     */
    val liveFaveIndexes: MutableLiveData<List<Int>> = MutableLiveData<List<Int>>()
    fun saveItem(md: ModData) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                dao.addToStorage(StoredItem(md.id))
                // The refresh starts only after the write returns, so the reread includes the
                // change.
                updateFromDb()
            }
        }
    }

    fun deleteItem(md: ModData) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                dao.removeFromStorage(StoredItem(md.id))
                updateFromDb()
            }
        }
    }

    init {
        updateFromDb()
    }

    fun updateFromDb() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // postValue is used because this runs off the main thread.
                liveFaveIndexes.postValue(dao.getIdList().map { it.id })
            }
        }
    }
}
