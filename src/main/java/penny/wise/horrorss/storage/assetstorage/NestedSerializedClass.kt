package penny.wise.horrorss.storage.assetstorage

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields from the JSON keys below. A key missing from the keymap leaves its field
 * null despite the non-null type.
 */
data class NestedSerializedClass(
    // 14dt3 is the name
    @SerializedName("14dt3")
    val name: String,
    // 14dd4 is the second name
    @SerializedName("14dd4")
    val secondName: String,
    // 14di1 is the preview image
    @SerializedName("14di1")
    val imgSrc: String,
    // 14df2 is the source file
    @SerializedName("14df2")
    val fileSrc: String
)
