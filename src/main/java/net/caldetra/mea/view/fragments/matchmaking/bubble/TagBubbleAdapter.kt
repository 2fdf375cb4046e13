package net.caldetra.mea.view.fragments.matchmaking.bubble

import com.kienht.bubblepicker.adapter.BubblePickerAdapter
import com.kienht.bubblepicker.model.PickerItem
import net.caldetra.mea.model.greenDao.Tag

/**
 * One bubble per tag, in the order of the names; its size is the tag's count times sizePerCount,
 * rounded. The bubbles are also put into out.
 */
class TagBubbleAdapter(tags: HashMap<Tag, Long>, out: ArrayList<PickerItem>, sizePerCount: Double) : BubblePickerAdapter {

    private val items: List<PickerItem> = tags.entries.sortedBy { it.key.name }.map {
        PickerItem(title = it.key.name, tagId = it.key.id, size = Math.round(it.value * sizePerCount).toInt())
    }

    init {
        out.addAll(items)
    }

    override val totalCount: Int
        get() = items.size

    override fun getItem(position: Int): PickerItem = items[position]
}
