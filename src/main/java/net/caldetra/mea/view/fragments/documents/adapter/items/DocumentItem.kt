/*
 * Turns a stored Document into a grid tile showing its type, its name and a size-and-date line,
 * and reports taps with the document attached.
 */
package net.caldetra.mea.view.fragments.documents.adapter.items

import java.util.Date

import net.caldetra.mea.R
import net.caldetra.mea.constants.Format
import net.caldetra.mea.model.greenDao.Document
import net.caldetra.mea.view.fragments.documents.adapter.views.DocumentTileItemView

class DocumentItem(val model: Document) :
        BaseDocumentItem<DocumentTileItemView>(R.layout.item_document) {

    companion object {
        const val CLICK_EVENT_DOCUMENT = "openDocument"
    }

    override fun onBindView(view: DocumentTileItemView) {
        view.fileType = model.document_type
        view.name = model.document_name
        view.meta = createMeta(model)

        view.onBackgroundClicked {
            listener?.onItemClicked(CLICK_EVENT_DOCUMENT, model)
        }
    }

    override fun getViewType(): Int {
        return BaseDocumentItem.TYPE_DOCUMENT
    }

    override fun getItemId(): Long {
        // The document's own id serves as the stable RecyclerView id.
        return model.id
    }

    private fun createMeta(doc: Document): String {
        // Bytes divided by 1000 twice gives decimal megabytes, so 2500000 becomes 2.5 and shows as
        // "2.5 MB".
        val calc = doc.document_size.toFloat() / 1000 / 1000

        if (calc < 1) {
            // Below 1 MB the size is rounded to kilobytes, so 350000 bytes gives "350 KB";
            // document_ts counts seconds, so it is multiplied by 1000 for Date.
            return Math
                    .round(doc.document_size!!.toFloat() / 1000)
                    .toString() + " KB | " + Format
                    .convert(Format.ORIGIN_DATE_FORMAT.format(Date(doc.document_ts!! * 1000)), Format.eDateTimeFormats.date)
        }
        return String.format("%.1f", calc) + " MB | " + Format
                .convert(Format.ORIGIN_DATE_FORMAT.format(Date(doc.document_ts!! * 1000)), Format.eDateTimeFormats.date)

    }

}
