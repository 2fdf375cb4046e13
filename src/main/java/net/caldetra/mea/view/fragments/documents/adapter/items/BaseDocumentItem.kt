/*
 * Base for rows in the documents list. Each subclass supplies its layout, view type and stable id,
 * and binds its own typed view, while this class inflates the holder and routes binding to the
 * subclass.
 */
package net.caldetra.mea.view.fragments.documents.adapter.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseDocumentItem<T : View>(@LayoutRes val layoutRes: Int) {
    companion object {
        const val TYPE_SORT = 0
        const val TYPE_DOCUMENT = 1
        const val TYPE_EMPTY = 2
    }

    var listener: ItemsListener? = null

    abstract fun onBindView(view: T)

    fun onCreateHolder(parent: ViewGroup, inflater: LayoutInflater) : BaseDocumentViewHolder {
        // The layout's root view must be a T, or this cast throws.
        return BaseDocumentViewHolder((inflater.inflate(layoutRes, parent, false) as T))
    }

    fun internalOnBindView(holder: RecyclerView.ViewHolder) {
        (holder as? BaseDocumentItem<T>.BaseDocumentViewHolder)?.let {
            onBindView(it.view)
        }
    }

    abstract fun getViewType(): Int
    abstract fun getItemId(): Long

    inner class BaseDocumentViewHolder(var view: T) : RecyclerView.ViewHolder(view)

    interface ItemsListener {
        fun onItemClicked(type: String, data: Any? = null)
    }
}
