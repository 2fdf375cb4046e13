/*
 * Shows an exhibitor's description, products and documents as tabs. onCreateView copies the four
 * values to the view, routes document clicks to Utils.openDocument and builds the tabs, while
 * onBindView does nothing.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Document
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.InfoTabsItemView

class InfoTabsItem(
    val exhibitorId: Long,
    val description: String?,
    val products: String? ,
    val documents: List<Document>?

): BaseExhibitorDetailItem<InfoTabsItemView>(R.layout.item_exhibitor_info_tabs) {

    override fun onCreateView(view: InfoTabsItemView) {
        view.exhibitorId = exhibitorId
        view.description = description
        view.products = products
        view.documents = (documents)
        view.onDocumentClicked{ documentId: Long -> Utils.openDocument(documentId) }
        // Called last, so the exhibitor id, texts, documents and click handler are already set
        // when the tabs are built.
        view.initTabs()
    }

    override fun onBindView(view: InfoTabsItemView) {
    }

    override val itemId: Long
        get() = 5

    override val viewType: Int
        get() = TYPE_TABBED_INFOS

    companion object

}
