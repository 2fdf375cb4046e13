/*
 * Base for detail rows. An item inflates its layout into a view of type T and hands the fragment
 * managers to views that declare they take them. It then runs its creation hook and wraps the view
 * in a holder. On each bind the adapter passes the holder back so the item can call onBindView.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

// Inflates its layout and hands the fragment managers to views that need them
abstract class BaseExhibitorDetailItem<T : View>(@param:LayoutRes val layoutRes: Int) {

    abstract val viewType: Int
    abstract val itemId: Long
    var listener: ItemsListener? = null

    fun onCreateHolder(parent: ViewGroup, inflater: LayoutInflater, fragmentManager: FragmentManager?, childFragmentManager: FragmentManager?): BaseDocumentViewHolder {
        // The layout is inflated without attaching to the parent. The cast to T is unchecked, so
        // the layout's root view must be of that type.
        val view = inflater.inflate(layoutRes, parent, false) as T
        if (fragmentManager != null && view is IFragmentManageable) {
            view.fragmentManager = fragmentManager
        }

        if (childFragmentManager != null && view is IChildFragmentManageable) {
            view.childFragmentManager = childFragmentManager
        }

        // Runs after the managers are assigned, so onCreateView can already use them.
        onCreateView(view)
        return BaseDocumentViewHolder(view)
    }

    fun internalOnBindView(holder: RecyclerView.ViewHolder) {
        // Other kinds of holder, such as the adapter's dummy holder, are skipped.
        if (holder is BaseExhibitorDetailItem<*>.BaseDocumentViewHolder) {
            val view = holder.view as T
            onBindView(view)
        }
    }

    open fun onCreateView(view: T) {}
    abstract fun onBindView(view: T)

    inner class BaseDocumentViewHolder(var view: T) : RecyclerView.ViewHolder(view)

    interface ItemsListener {
        fun onItemClicked(type: String, data: Any? = null)
    }


    companion object {
        /**
         * These values serve as RecyclerView view types. Several items reuse the same number as
         * their itemId.
         */
        const val TYPE_IMAGE_HEADER = 0
        const val TYPE_LOCATION = 1
        const val TYPE_CATEGORIES = 2
        const val TYPE_LOCATION_AND_CATEGORIES = 3
        const val TYPE_ACTIONS = 4
        const val TYPE_TABBED_INFOS = 5
        const val TYPE_GOODS_GROUPS = 6
        const val TYPE_EVENTS = 7
        const val TYPE_PERSONS = 8
        const val TYPE_ADRESS = 9
        const val TYPE_SINGLE_DOCS = 10
        const val TYPE_SINGLE_DESCR = 11
        const val TYPE_SINGLE_PRODUCTS = 12
    }
}
