/*
 * Grid layout manager whose span lookup gives each document tile one cell and every other row two
 * cells on phones or three on tablets. Tablet status is read once, when the manager is
 * constructed.
 */
package net.caldetra.mea.view.fragments.documents.adapter

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.documents.adapter.items.BaseDocumentItem

class DocumentsLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    /**
     * Read by adapter position, so this must hold the same list as the adapter; while it is null,
     * every position gets one cell.
     */
    var items: List<BaseDocumentItem<*>>? = null
    var isTablet: Boolean = false

    init {
        isTablet = Utils.isTablet(context)
        // Documents occupy a single cell; all other rows span the full width
        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return items?.get(position)?.let {
                    if (it.getViewType() != BaseDocumentItem.TYPE_DOCUMENT) {
                        if (isTablet) {
                            3
                        } else {
                            2
                        }
                    } else {
                        1
                    }
                } ?: 1
            }
        }
    }
}
