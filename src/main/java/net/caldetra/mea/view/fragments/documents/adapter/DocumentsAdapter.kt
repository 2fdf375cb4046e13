/*
 * Shows a mixed list of document rows in a RecyclerView by handing each row's view type, holder
 * creation, binding and stable id to its BaseDocumentItem. Assigning items refreshes the whole
 * list. At bind time the adapter copies its listener into the item, so click callbacks reach
 * whichever listener is current.
 */
package net.caldetra.mea.view.fragments.documents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.documents.adapter.items.BaseDocumentItem

class DocumentsAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<BaseDocumentItem<*>>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var listener: BaseDocumentItem.ItemsListener? = null

    var context: Context = context

    private val layoutInflater: LayoutInflater

    init {
        layoutInflater = LayoutInflater.from(context)
        // Stable ids come from each item's getItemId, so ids must differ across the items of one
        // list.
        setHasStableIds(true)
    }

    override fun getItemViewType(position: Int): Int {
        return items?.get(position)?.getViewType() ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The first item whose view type matches builds the holder for every row of that type.
        items?.forEach { item ->
            if (item.getViewType() == viewType) {
                return item.onCreateHolder(parent, layoutInflater)
            }
        }
        // Fallback when no item provides a holder for this view type
        return DummyViewHolder(layoutInflater.inflate(R.layout.item_dummy, parent, false))
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (items != null) {
            val item = items?.get(position)

            item?.listener = this.listener

            // A DummyViewHolder fails the item's holder cast, so it is left unbound.
            item?.internalOnBindView(holder)
        }

    }

    override fun getItemId(position: Int): Long {
        // Zero when no list is set.
        return items?.get(position)?.getItemId() ?: 0
    }

    inner class DummyViewHolder(var view: View) : RecyclerView.ViewHolder(view)
}
