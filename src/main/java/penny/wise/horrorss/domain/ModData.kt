/*
 * Holds one item's id, two names, picture and file strings and a mutable liked flag, plus a
 * DiffUtil callback for list updates.
 */
package penny.wise.horrorss.domain

import androidx.recyclerview.widget.DiffUtil
import java.io.Serializable

// Data of an item
data class ModData(
    val id: Int,
    val name: String,
    val secondName: String,
    val picString: String,
    val fileString: String,
    var isLiked: Boolean = false
) : Serializable {
    companion object {
        val DIFFOBJ = object : DiffUtil.ItemCallback<ModData>() {
            override fun areItemsTheSame(
                oldItem: ModData,
                newItem: ModData
            ): Boolean {
                // Rows are matched by id alone, so an item whose name or liked flag changes keeps
                // its row.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: ModData,
                newItem: ModData
            ): Boolean {
                // Data class equality compares every constructor field, isLiked included, so a
                // changed like rebinds the row.
                return oldItem == newItem
            }

        }
    }
}
