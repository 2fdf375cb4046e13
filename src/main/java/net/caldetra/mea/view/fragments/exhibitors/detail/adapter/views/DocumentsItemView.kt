/*
 * Shows an exhibitor's documents as a list of clickable rows under a headline. Assigning
 * `documents` builds one row per document, appends the rows to the container and rewrites the
 * headline with the document count. Each row reports clicks through whatever listener
 * `onDocumentClicked` has installed at the moment of the tap. The container and headline are
 * looked up by id, so the layout must contain both before either property is set.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.android.Main
import kotlinx.coroutines.experimental.launch

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Document
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.documents.DocumentsController
import net.caldetra.mea.view.fragments.documents.views.DocumentView
import net.caldetra.mea.view.listeners.IdLngListener

import org.jetbrains.anko.sdk25.coroutines.onClick

class DocumentsItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr)
{
    private val colors = MeaColor.getInstance()
    var listener: IdLngListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The setter looks up the headline by id, so it needs the inflated layout to be present.
     */
    var showHeadline: Boolean = true
        set(value) {
            field = value
            findViewById<ItemHeadlineView>(R.id.itemHeadline).visibility = when(showHeadline) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }

    /**
     * Each assignment appends new rows; rows added by an earlier assignment stay in the container.
     */
    var documents: List<Document> = arrayListOf()
        set(value) {
            field = value
            addDocuments(value)
        }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<LinearLayout>(R.id.documentsContainer).setBackgroundColor( colors.lighterBackgroundColor)
        // This generic label is replaced by the count label once documents are added.
        findViewById<ItemHeadlineView>(R.id.itemHeadline).setText(L.get(LKey.EXHIBITOR_LBL_DOCUMENTS))
    }

    /**
     * Wraps the lambda in an IdLngListener and replaces any listener set before.
     */
    fun onDocumentClicked(handler: (Long) -> Unit) {
        this.listener = object : IdLngListener {
            override fun onClick(id: Long) {
                handler(id)
            }
        }
    }

    // Views are inflated in the background and attached on the main thread
    private fun addDocuments(documents: List<Document>) {
        GlobalScope.launch {
            val viewList = arrayListOf<DocumentView>()

            documents.forEachIndexed { index, document ->
                val documentView = inflater.inflate(R.layout.widget_document, this@DocumentsItemView, false) as DocumentView

                documentView.title = document.document_name
                documentView.details = DocumentsController.generateDocumentMeta(document)

                // Only the last row hides its divider; with three documents, that is index 2.
                if (documents.size - 1 == index) {
                    documentView.dividerVisible = false
                }

                documentView.onClick {
                    // `listener` is read at tap time, so a handler set after `documents` still
                    // receives clicks.
                    listener?.onClick(document.id)
                }
                viewList.add(documentView)
            }

            GlobalScope.launch(Dispatchers.Main) {
                viewList.forEach {
                    findViewById<LinearLayout>(R.id.documentsContainer).addView(it)
                }

                // The "%@" placeholder in the label is replaced by the count; four documents put
                // "4" there.
                findViewById<ItemHeadlineView>(R.id.itemHeadline).setText(L.get(LKey.ED_LBL_FILES).replace("%@", documents.size.toString()))
            }
        }
    }

}
