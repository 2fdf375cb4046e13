/*
 * Row offering sort options: it passes the option list to its view and forwards each selection to
 * the listener as a sort-changed event.
 */
package net.caldetra.mea.view.fragments.documents.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.documents.adapter.views.SortItemView

class SortItem(val options: List<String>) :
        BaseDocumentItem<SortItemView>(R.layout.item_document_sort) {

    companion object {
        const val CLICK_EVENT_SORT_CHANGED = "sortChanged"
    }

    override fun onBindView(view: SortItemView) {
        view.options = options
        view.onSortingSelected { uiType, data ->
            listener?.onItemClicked(CLICK_EVENT_SORT_CHANGED, uiType)
        }
    }

    override fun getViewType(): Int {
        return BaseDocumentItem.TYPE_SORT
    }

    override fun getItemId(): Long {
        return Long.MAX_VALUE - 1
    }

}
