/*
 * Contract between DocumentsFragment and its layout root: the fragment supplies the listener and
 * the items, and the view reports clicks and sort changes.
 */
package net.caldetra.mea.view.fragments.documents

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.caldetra.mea.model.greenDao.Document
import net.caldetra.mea.view.fragments.documents.adapter.items.BaseDocumentItem

interface IDocumentsView {
    var viewImpl: View?

    var documents: List<BaseDocumentItem<*>>

    var recyclerView: RecyclerView?

    var viewListener: IDocumentsViewListener?

    fun initializeView()

    /**
     * Implemented by DocumentsFragment.ViewListener.
     */
    interface IDocumentsViewListener {
        fun onSortingChanged(id: Int)
        fun onDocumentClicked(document: Document)
    }
}
