/*
 * Shows an exhibitor's document list and opens a document through Utils.openDocument when the view
 * reports a click on its id.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Document
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.DocumentsItemView

class DocumentsItem(val documents: List<Document>) : BaseExhibitorDetailItem<DocumentsItemView>(R.layout.item_exhibitor_documents) {

    override fun onCreateView(view: DocumentsItemView) {
        view.documents = documents
        view.onDocumentClicked { documentId: Long -> Utils.openDocument(documentId) }
    }

    /**
     * Empty: the documents and the click handler are set only in onCreateView, never on bind.
     */
    override fun onBindView(view: DocumentsItemView) {}

    override val itemId: Long
        get() = 10

    override val viewType: Int
        get() = TYPE_SINGLE_DOCS

    companion object

}
