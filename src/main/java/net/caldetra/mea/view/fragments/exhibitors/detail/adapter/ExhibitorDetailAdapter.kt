/*
 * Feeds a RecyclerView from a list of detail items. It asks each item for its view type, stable id
 * and view holder, and passes the listener and fragment managers on to the items.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.BaseExhibitorDetailItem

// Each item creates its own view holder for the first item matching the requested view type
class ExhibitorDetailAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)

    var listener: BaseExhibitorDetailItem.ItemsListener? = null

    var fragmentManager: FragmentManager? = null
    var childFragmentManager: FragmentManager? = null

    init {
        // Stable ids come from each item's fixed itemId, so an id belongs to a kind of item rather
        // than to a position.
        setHasStableIds(true)
    }

    var items: List<BaseExhibitorDetailItem<*>>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * With no list set this returns 0, the image header type.
     */
    override fun getItemViewType(position: Int) = items?.get(position)?.viewType ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        items?.let {
            // When several items share a view type, the first of them builds the holder, so its
            // onCreateView data fills the view.
            for (item in it) {
                if (item.viewType == viewType) {
                    return item.onCreateHolder(parent = parent, inflater = layoutInflater, fragmentManager = fragmentManager, childFragmentManager = childFragmentManager)
                }
            }
        }
        // Reached when the list is null or no item has the requested type.
        val view = layoutInflater.inflate(R.layout.item_dummy, parent)
        return DummyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items?.let {
            // The listener is copied onto the item at every bind, so clicks reach whichever
            // listener the adapter holds at that moment.
            it[position].listener = this.listener
            it[position].internalOnBindView(holder)
        }
    }

    override fun getItemId(position: Int) = items?.let { it[position].itemId } ?: 0L

    inner class DummyViewHolder(var view: View) : RecyclerView.ViewHolder(view)

}
