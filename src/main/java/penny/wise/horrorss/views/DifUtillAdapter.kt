/*
 * Shows a list of ModData rows in a RecyclerView, diffing submitted lists with ModData.DIFFOBJ.
 * Each row inflates listitem_layout. Its holder fills in the two texts, the liked checkbox and an
 * image resolved by AssetUtill from picString. Row clicks and checkbox clicks go to two optional
 * callbacks set by the owner.
 */
package penny.wise.horrorss.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import penny.wise.horrorss.R
import penny.wise.horrorss.domain.ModData
import penny.wise.horrorss.storage.assetstorage.AssetUtill

class DifUtillAdapter: ListAdapter<ModData, DifUtillAdapter.ModViewHolderOne>(ModData.DIFFOBJ) {
    /**
     * This stays null until the owner assigns it, and the safe call turns row clicks into no-ops
     * until then.
     */
    var itemClicked: ((ModData) -> Unit)? = null
    /**
     * This receives the ModData captured at bind time, not the checkbox's new checked state.
     */
    var modFaveClicked: ((ModData) -> Unit)? = null

    inner class ModViewHolderOne(private val vRef: View) : RecyclerView.ViewHolder(vRef) {

        fun showData(md: ModData) = with(vRef) {
            findViewById<TextView>(R.id.listheader).text = md.name
            findViewById<TextView>(R.id.listsecondrow).text = md.secondName
            // The checked state is set from the model on every bind, so a recycled row never keeps
            // the previous item's tick.
            findViewById<CheckBox>(R.id.listitemselectbox).isChecked = md.isLiked
            findViewById<ShapeableImageView>(R.id.listitemimage).setImageDrawable(
                AssetUtill.getDrawableRes(itemView.context, md.picString)
            )
        }

        /**
         * Listeners are replaced on every bind, because a recycled holder would otherwise report
         * the item it showed before.
         */
        fun attachClicks(md: ModData) {
            itemView.setOnClickListener {
                itemClicked?.invoke(md)
            }

            vRef.findViewById<CheckBox>(R.id.listitemselectbox).setOnClickListener {
                modFaveClicked?.invoke(md)
            }
        }
    }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ModViewHolderOne {
            return ModViewHolderOne(
                LayoutInflater.from(parent.context).inflate(R.layout.listitem_layout, parent, false)
            )
        }

        override fun onBindViewHolder(
            holder: ModViewHolderOne,
            position: Int
        ) {
            getItem(position)
                .also {
                    holder.showData(it)
                }

            getItem(position).also {
                holder.attachClicks(it)
            }
        }
    }
