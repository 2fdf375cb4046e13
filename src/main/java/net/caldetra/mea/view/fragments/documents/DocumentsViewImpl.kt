/*
 * Root layout of the documents screen and its IDocumentsView implementation. initializeView builds
 * a grid whose column count depends on the device type, plus a DocumentsAdapter, and connects both
 * to the documentsList RecyclerView. Each assignment to documents goes to both the adapter and the
 * grid manager. Item clicks come back as type strings and are turned into IDocumentsViewListener
 * calls.
 */
package net.caldetra.mea.view.fragments.documents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Document
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.documents.adapter.DocumentsAdapter
import net.caldetra.mea.view.fragments.documents.adapter.DocumentsLayoutManager
import net.caldetra.mea.view.fragments.documents.adapter.items.BaseDocumentItem
import net.caldetra.mea.view.fragments.documents.adapter.items.DocumentItem
import net.caldetra.mea.view.fragments.documents.adapter.items.SortItem

class DocumentsViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), IDocumentsView {
    override var viewImpl: View? = null
        get() = this
        set(value) {
            field = value
        }

    override var recyclerView: RecyclerView? = null
        get() = findViewById(R.id.documentsList)
        set(value) {
            field = value
        }

    override var documents: List<BaseDocumentItem<*>> = ArrayList()
        set(value) {
            field = value
            // Both receive the same list; before initializeView they are null, and only the field
            // is updated.
            adapter?.items = field
            gridManager?.items = field
        }

    override var viewListener: IDocumentsView.IDocumentsViewListener? = null

    private val colors = MeaColor.getInstance()

    private var adapter: DocumentsAdapter? = null

    private var gridManager: DocumentsLayoutManager? = null

    override fun initializeView() {
        setBackgroundColor(colors.backgroundColor)

        // Three columns on tablets, two otherwise.
        val columns = if (Utils.isTablet(context)) 3 else 2
        gridManager = DocumentsLayoutManager(context, columns)
        adapter = DocumentsAdapter(context)
        val recyclerView: RecyclerView = findViewById(R.id.documentsList)
        recyclerView.layoutManager = gridManager
        recyclerView.adapter = adapter
        adapter?.listener = adapterListener
    }

    /**
     * Built at construction, so it already exists when initializeView attaches it to the adapter.
     */
    private val adapterListener = object : BaseDocumentItem.ItemsListener {
        override fun onItemClicked(type: String, data: Any?) {
            when (type) {
                DocumentItem.CLICK_EVENT_DOCUMENT -> {
                    // data is cast to match the event type: a Document for a click, an Int sort id
                    // for a sort change; other types are ignored.
                    viewListener?.onDocumentClicked(data as Document)
                }
                SortItem.CLICK_EVENT_SORT_CHANGED -> {
                    viewListener?.onSortingChanged(data as Int)
                }
            }

        }
    }

    companion object
}
