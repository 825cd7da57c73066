package penny.wise.horrorss.storage.assetstorage

import android.content.Context
import android.graphics.drawable.Drawable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import penny.wise.horrorss.Hyzzeila
import penny.wise.horrorss.domain.ModData
import java.io.File

class AssetUtill {
    companion object {
        // Fetch a drawable from an asset
        fun getDrawableRes(ctx: Context, drawableName: String): Drawable {
            // Create an input stream to read the asset file
            return ctx.assets.open("${Hyzzeila.ASSETFOLDERNAME}${drawableName}").use {
                // Create a Drawable from the input stream
                Drawable.createFromStream(it, null)
            }
        }

        // Copy an asset file to a file of the same name in the external files directory
        suspend fun getFileRes(ctx: Context, fileName: String): File {
            // Create a File object of that name in the app's external files directory
            val copiedFile =
                File(ctx.getExternalFilesDir(null), fileName)
            // Ensure the file exists
            copiedFile.createNewFile()
            // Copy the asset into that file
            ctx.assets.open("${Hyzzeila.ASSETFOLDERNAME}${fileName}").use { inputStream ->
                copiedFile.outputStream().use { fileOutputStream ->
                    inputStream.copyTo(fileOutputStream)
                }
            }
            // Every call for the same asset writes over the same file, such as "mod.zip", so
            // repeated downloads keep one copy of each mod.
            return copiedFile
        }

        /**
         * Ids are list positions: the first entry gets 0, the third gets 2. Reordering or removing
         * keymap entries shifts the ids, so ids saved in StoredItem then point at other items.
         */
        suspend fun getAssetsList(ctx: Context): List<ModData> {
            // Read the asset key map and build the mod list from it
            val gson = Gson()
            // Read that file
            val json = ctx.assets.open(Hyzzeila.ASSETS_KEYMAP).bufferedReader().use { it.readText() }
            val listType = object : TypeToken<SerializedClass>() {}.type
            // Map each entry to a ModData, using its position as id
            return gson.fromJson<SerializedClass>(json, listType).let { lst ->
                lst.itemsList.mapIndexed { i, nsc ->
                    ModData(i, nsc.name, nsc.secondName, nsc.imgSrc, nsc.fileSrc, false)
                }
            }
        }
    }
}
