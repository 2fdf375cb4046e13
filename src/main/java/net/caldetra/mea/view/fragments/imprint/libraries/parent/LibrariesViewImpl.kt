/*
 * A RecyclerView that serves as its own list view. initializeView gives it a vertical linear
 * layout with dividers and a LibrariesAdapter. A click travels from the adapter through
 * clickListener to viewListener.
 */
package net.caldetra.mea.view.fragments.imprint.libraries.parent

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.caldetra.mea.util.MeaColor

class LibrariesViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), ILibrariesView {
    private val colors: MeaColor = MeaColor.getInstance()
    override var viewListener: ILibrariesView.ILibrariesViewListener? = null

    override fun initializeView(items: List<Library>) {
        setBackgroundColor(colors.lighterBackgroundColor)

        // false selects the MeaColor palette and the localized header title in the adapter.
        val adapter = LibrariesAdapter(context, items, false)
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
        adapter.clickListener = clickListener
    }

    private val clickListener: LibrariesAdapter.LibraryClickListener = object : LibrariesAdapter.LibraryClickListener {
        override fun onLibraryClicked(library: Library) {
            // Clicks are dropped while no viewListener is set.
            viewListener?.onLibraryClicked(library)
        }
    }
}
