/*
 * Lists tags in a RecyclerView, each row showing the tag's name and its count. Assigning tagsMap
 * copies its keys into tagsList and refreshes the whole list. Rows are bound by indexing tagsList
 * and then reading the count from tagsMap. Row clicks reach the handler given to onItemClicked.
 */
package net.caldetra.mea.view.fragments.matchmaking.bubble.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.jetbrains.anko.sdk25.coroutines.onClick

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Tag
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class TagDistributionAdapter(context: Context) : RecyclerView.Adapter<TagDistributionAdapter.TagViewHolder>() {

    var tagsList: List<Tag> = ArrayList()

    var tagsMap: HashMap<Tag, Long> = HashMap()
        set(value) {
            field = value
            // Row order follows the HashMap's key iteration, which is unspecified, so the order
            // can change between assignments.
            tagsList = ArrayList(value.keys)

            this.notifyDataSetChanged()
        }


    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(layoutInflater.inflate(R.layout.item_mm_tag, parent,false))
    }

    override fun getItemCount(): Int {
        // This matches tagsList's size because the setter builds tagsList from the same keys.
        return tagsMap.count()
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tagsList[position]
        // The lookup uses the Tag's equals and hashCode.
        val tagDistributionNumber = tagsMap[tag]

        // The click handler is attached again on every bind, so a recycled row reports the tag it
        // currently shows.
        holder.view.onClick {
            itemClickListener?.onTagClicked(tag)
        }

        holder.view.findViewById<MeaRegularTextView>(R.id.tagName).text = tag.name
        holder.view.findViewById<MeaRegularTextView>(R.id.tagDistribution).text = tagDistributionNumber.toString()
    }

    /**
     * Stays null until onItemClicked is called, and until then clicks do nothing.
     */
    private var itemClickListener: TagClickListener? = null

    interface TagClickListener {
        fun onTagClicked(tag: Tag)
    }

    /**
     * A later call replaces the earlier handler.
     */
    fun onItemClicked(handler: (tag: Tag) -> Unit) {
        itemClickListener = object : TagDistributionAdapter.TagClickListener{
            override fun onTagClicked(tag: Tag) {
                handler.invoke(tag)
            }

        }
    }
    inner class TagViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Text colours are set once, when the holder is created, not on each bind.
            view.findViewById<MeaRegularTextView>(R.id.tagName)
                    .setTextColor(MeaColor.getInstance().fontColor)
            view.findViewById<MeaRegularTextView>(R.id.tagDistribution)
                    .setTextColor(MeaColor.getInstance().fontColor)
        }
    }
}
