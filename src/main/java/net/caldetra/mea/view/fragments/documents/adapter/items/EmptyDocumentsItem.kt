/*
 * Row with a static layout and nothing to bind; its fixed id, Long.MAX_VALUE - 2, differs from
 * SortItem's, so both can share a list with stable ids.
 */
package net.caldetra.mea.view.fragments.documents.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.documents.adapter.views.EmptyDocumentsItemView

class EmptyDocumentsItem : BaseDocumentItem<EmptyDocumentsItemView>(R.layout.item_document_empty) {

    companion object {}

    override fun onBindView(view: EmptyDocumentsItemView) {

    }

    override fun getViewType(): Int {
        return BaseDocumentItem.TYPE_EMPTY
    }

    override fun getItemId(): Long {
        return Long.MAX_VALUE - 2
    }

}
