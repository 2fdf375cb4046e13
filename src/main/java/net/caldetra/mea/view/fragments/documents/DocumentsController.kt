package net.caldetra.mea.view.fragments.documents

import java.util.Date
import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.Main
import net.caldetra.mea.constants.Format
import net.caldetra.mea.database.customQueries.DocumentQueries
import net.caldetra.mea.model.greenDao.Document
import net.caldetra.mea.model.refac.documents.EDocumentDisplay
import net.caldetra.mea.util.extensions.compareByDescending
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.documents.adapter.items.BaseDocumentItem
import net.caldetra.mea.view.fragments.documents.adapter.items.DocumentItem
import net.caldetra.mea.view.fragments.documents.adapter.items.EmptyDocumentsItem
import net.caldetra.mea.view.fragments.documents.adapter.items.SortItem

/**
 * Singleton that keeps the documents from the last load and the item list built from them;
 * loadSortedList, searchDocument and clearSearch all work on that state, so they do nothing until
 * loadDocuments has finished at least once, and nothing again after clear().
 */
object DocumentsController {

    const val DEEPLINK_DISPLAY = "document-list"
    const val DEEPLINK_SINGLE_DOCUMENT = ""

    const val SORT_STANDARD = 0
    const val SORT_ALPHABETICALLY = 1
    const val SORT_NEWEST = 2
    const val SORT_SIZE = 3

    /**
     * Labels are resolved once, when the object is first used, and their order matches the SORT_*
     * values 0 to 3, so a label's index is the sort type passed to loadSortedList.
     */
    private val sortOptions = arrayListOf(
            L.get(LKey.DOCS_LBL_SORT_DEFAULT),
            L.get(LKey.DOCS_LBL_SORT_ALPHABETICAL),
            L.get(LKey.DOCS_LBL_SORT_NEWEST),
            L.get(LKey.DOCS_LBL_SORT_SIZE)
    )

    /**
     * Always stored in the standard order after a load; re-sorting builds a new list without
     * changing this field.
     */
    var documents: List<Document>? = null
    /**
     * The most recently built item list, in the active sort order, which search filters and
     * clearSearch hands back.
     */
    private var listContents: List<BaseDocumentItem<*>>? = null

    fun clear() {
        listContents = null
        documents = null
    }

    fun loadDocuments(display: EDocumentDisplay, handler: (List<BaseDocumentItem<*>>) -> (Unit)) {
        GlobalScope.launch {
            documents = loadDocumentsByDisplay(display)
            // The standard order is by document_position, then name, then timestamp.
            documents = sort(documents!!, SORT_STANDARD)

            listContents = createListFromData(documents!!)

            // The handler runs on the main dispatcher, unless clear() ran meanwhile.
            GlobalScope.launch(Dispatchers.Main){
                listContents?.let(handler)
            }
        }
    }

    fun loadSortedList(sortType: Int, handler: (List<BaseDocumentItem<*>>) -> (Unit)) {
        GlobalScope.launch {
            // Sorts a copy of the loaded documents, so choosing another sort later always starts
            // from the standard order.
            documents?.let { docs ->
                var list = sort(docs, sortType)

                listContents = createListFromData(list)

                GlobalScope.launch(Dispatchers.Main){
                    listContents?.let(handler)
                }
            }
        }
    }

    fun searchDocument(searchQuery: String, handler: (List<BaseDocumentItem<*>>) -> (Unit)) {
        GlobalScope.launch {
            // Filtering runs over the current listContents, so results keep the active sort order.
            // The SortItem header is always kept and EmptyDocumentsItem is always dropped. If
            // nothing is loaded yet or clear() ran, the handler is not called.
            val list = listContents?.filter {
                return@filter when(it) {
                    is SortItem -> true
                    is DocumentItem -> it.model.document_name.contains(searchQuery, true)
                    else -> false
                }
            }

            GlobalScope.launch(Dispatchers.Main){
                list?.let(handler)
            }
        }
    }

    /**
     * Runs on the caller's thread and restores the unfiltered list; with nothing loaded yet or
     * after clear(), the handler is not called.
     */
    fun clearSearch(handler: (List<BaseDocumentItem<*>>) -> (Unit)) {
        listContents?.let(handler)
    }

    fun generateDocumentMeta(doc: Document): String{
        // Size is divided by 1000 twice, so document_size 250000 gives f = 0.25 and takes the KB
        // branch as 250 KB, while 1500000 gives 1.5 and shows as 1.5 MB.
        val f: Float = doc.document_size / 1000f / 1000f
        val format = Format.ORIGIN_DATE_FORMAT

        return if(f < 1) {
            "${Math.round(doc.document_size!! / 1000f).toString()} KB - ${Format.convert(format.format(Date(doc.document_ts!! * 1000)), Format.eDateTimeFormats.date)}" // In KB
        } else {
            // String.format uses the default locale, so the decimal separator can be a comma, as
            // in 1,5 MB.
            val mbValue = String.format("%.1f", f)
            "$mbValue MB - ${Format.convert(format.format(Date(doc.document_ts!! * 1000)), Format.eDateTimeFormats.date)}"
        }
    }


    internal fun createListFromData(docs: List<Document>): List<BaseDocumentItem<*>> {
        val list = ArrayList<BaseDocumentItem<*>>()

        // defined empty view into list
        if (docs.isNotEmpty()) {
            // A non-empty input always puts the SortItem header first.
            list.add(SortItem(sortOptions))
            // Documents whose file is null, blank or the literal text "null" are dropped; if every
            // document is dropped, the list holds only the SortItem and no EmptyDocumentsItem.
            list.addAll(docs.filter {
                !it.document_file.isNullOrBlank() && it.document_file != "null"
            }.map { DocumentItem(it) })
        } else {
            list.add(EmptyDocumentsItem())
        }

        return list
    }


    /**
     * Any sortType not listed below, including SORT_STANDARD, falls through to the position-based
     * order; later selectors only break ties left by earlier ones.
     */
    internal fun sort(documents: List<Document>, sortType: Int) = when (sortType) {
        SORT_ALPHABETICALLY -> {
            documents.sortedWith(
                    compareBy(
                            { a -> a.document_name },
                            { a -> a.document_ts } // backup sort
                    )
            )
        }

        // Puts the newest timestamps first, with name as the tie-breaker.
        SORT_NEWEST -> {
            documents.sortedWith(
                    compareByDescending(
                            { a -> a.document_ts },
                            { a -> a.document_name } // backup sort
                    )
            )
        }

        // Orders from the smallest size to the largest, then by name and timestamp.
        SORT_SIZE -> {
            documents.sortedWith(
                    compareBy(
                            { a -> a.document_size },
                            { a -> a.document_name }, // backup sort
                            { a -> a.document_ts }
                    )
            )
        }

        else -> {
            documents.sortedWith(
                    compareBy(
                            { a -> a.document_position },
                            { a -> a.document_name }, // backup sort
                            { a -> a.document_ts }
                    )
            )
        }
    }

    /**
     * Each branch asserts non-null, so a query returning null throws inside the loading coroutine,
     * and the handler is then never called.
     */
    internal fun loadDocumentsByDisplay(display: EDocumentDisplay): List<Document> = when (display) {
        EDocumentDisplay.ALL -> DocumentQueries.getInstance().documentsList!!
        EDocumentDisplay.GENERAL -> DocumentQueries.getInstance().generalDocuments!!
        EDocumentDisplay.LINKED -> DocumentQueries.getInstance().linkedDocuments!!
    }
}
