package penny.wise.horrorss.storage.assetstorage

import com.google.gson.annotations.SerializedName

/**
 * Top-level keymap object. Item order is kept, and getAssetsList turns each position into an id.
 */
data class SerializedClass(
    // 14d_list is the list of items
    @SerializedName("14d_list")
    val itemsList: List<NestedSerializedClass>
)
