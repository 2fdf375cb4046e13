/*
 * Shows a list of documents for one display mode and hands user actions to DocumentsController.
 * The mode is read from the fragment arguments in onCreate. The inflated layout root serves as
 * IDocumentsView: it gets the ViewListener in onCreateView, is initialized in onViewCreated, and
 * is then filled by loadDocuments. Every controller callback (load, search, clear search, sort)
 * writes its result into ui.documents. initDeepLinkParams parses a deep link, and any document it
 * finds is opened at the next onStart through openDocument.
 */
package net.caldetra.mea.view.fragments.documents

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Document
import net.caldetra.mea.model.refac.documents.EDocumentDisplay
import net.caldetra.mea.view.fragments.CachedPdfFragment
import net.caldetra.mea.view.fragments.MeaFragment

class DocumentsFragment : MeaFragment() {
    private var mDeepLinkDocument: Document? = null
    private var titleName: String? = null
    var ui: IDocumentsView? = null

    private var display = EDocumentDisplay.ALL
    private val queryListener = QueryListener()
    private val viewListener = ViewListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            display = getSerializable(ARG_DOCUMENT_DISPLAY) as EDocumentDisplay? ?: EDocumentDisplay.ALL
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_documents, container, false)
        // The layout root must be a DocumentsViewImpl, or this cast throws ClassCastException.
        ui = view as DocumentsViewImpl
        ui?.viewListener = viewListener

        return ui?.viewImpl
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initializeView must run first, because it creates the adapter and grid manager that the
        // documents setter fills; items delivered before then would never reach the adapter.
        ui?.initializeView()
        DocumentsController.loadDocuments(display) { ui?.documents = it }
    }

    override fun onStart() {
        super.onStart()
        mPiwikTracker.trackScreenView("documents", null, mActivity.applicationContext)
        enableMenuButton()
        setTitle(titleName)
        enableSaveRecyclerViewPosition(ui?.recyclerView)
        enableSearchButtonTitlebar(queryListener,null, StartSearchNotifier())
        // The document is cleared after it opens, so a later onStart does not open it again.
        mDeepLinkDocument?.let { openDocument(it); mDeepLinkDocument = null }
    }

    override fun onDestroy() {
        DocumentsController.clear()
        super.onDestroy()
    }

    override fun initDeepLinkParams(query: String): Boolean {
        // Trailing empty segments are dropped, so "document/42/" gives ["document", "42"]; the id
        // then becomes 42 and is loaded through documentDao.
        val queryArray = query.split(Regex("/")).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The second path segment carries the document id
        return if (queryArray.size > 1 && queryArray[0] != "document-list") {
            val documentId = try {
                queryArray[1].toLong()
            } catch (e: Exception) {
                // A second segment that is not a number rejects the whole link.
                return false
            }
            mDeepLinkDocument = mDaoSession.documentDao.load(documentId)
            true
        } else {
            // "document-list/<display>": linked, general or all
            if (queryArray.size > 1) arguments?.putSerializable(ARG_DOCUMENT_DISPLAY, EDocumentDisplay.convert(queryArray[1]))
            true
        }
    }

    override fun getName(): String? = titleName
    override fun setName(name: String) {
        titleName = name
    }

    /**
     * Replaces the main container with a CachedPdfFragment for this id and adds the change to the
     * back stack, so Back returns to the list; fragmentManager!! throws if the fragment is not
     * attached.
     */
    internal fun openDocument(document: Document) {
        fragmentManager!!.beginTransaction()
            .replace(R.id.mainView, CachedPdfFragment.newInstance(document.id, ""))
            .addToBackStack("DOCUMENT")
            .commit()
    }

    private inner class QueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String?): Boolean {
            // Null or empty text restores the unfiltered list; any other text starts a search.
            if (TextUtils.isEmpty(newText)) {
                DocumentsController.clearSearch { ui?.documents = it }
            } else {
                DocumentsController.searchDocument(newText!!) {
                    ui?.documents = it
                }
            }
            return true
        }

        /**
         * Returning false leaves submit handling to SearchView's default action, since filtering
         * already happens on each text change.
         */
        override fun onQueryTextSubmit(query: String?): Boolean = false
    }

    private inner class ViewListener : IDocumentsView.IDocumentsViewListener {
        override fun onDocumentClicked(document: Document) {
            openDocument(document)
        }

        override fun onSortingChanged(id: Int) {
            DocumentsController.loadSortedList(id) { ui?.documents = it }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(display: EDocumentDisplay): DocumentsFragment {
            return DocumentsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_DOCUMENT_DISPLAY, display)
                }
            }
        }

        private val TAG = DocumentsFragment::class.java.simpleName
        /**
         * Evaluates to "DocumentsFragment.args.documentDisplay"; newInstance, onCreate and
         * initDeepLinkParams all use this key.
         */
        private val ARG_DOCUMENT_DISPLAY = "$TAG.args.documentDisplay"
    }
}
