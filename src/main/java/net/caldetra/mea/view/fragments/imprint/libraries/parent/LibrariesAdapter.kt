/*
 * Feeds a RecyclerView with a header row followed by one row per library, all inflated from the
 * same item layout. Header and library rows share one view holder type, so each bind resets
 * whatever the other kind may have left on a recycled view: visibility, line limits and the click
 * handler. Text and icon colors are set once when a holder is created, while backgrounds are set
 * on every bind. Clicks on library rows go out through clickListener, and the header row has no
 * click handler.
 */
package net.caldetra.mea.view.fragments.imprint.libraries.parent

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.util.BaseColors
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

/**
 * isContainer selects the fixed BaseColors palette and the license text title; false selects the
 * MeaColor palette and the localized libraries title.
 */
class LibrariesAdapter(context: Context, private val items: List<Library>?, private val isContainer: Boolean) : RecyclerView.Adapter<LibrariesAdapter.LibraryViewHolder>() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val colors: MeaColor = MeaColor.getInstance()
    /**
     * Read when a row is clicked, not when it is bound, so it may be assigned after the adapter is
     * attached.
     */
    var clickListener: LibraryClickListener? = null

    interface LibraryClickListener {
        fun onLibraryClicked(library: Library)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryViewHolder {
        val view = inflater.inflate(R.layout.item_library, parent, false)
        return LibraryViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list gives no rows at all, not even a header. An empty list gives only the
        // header. Three libraries give four rows.
        return items?.size?.plus(1) ?: 0
    }

    override fun onBindViewHolder(holder: LibraryViewHolder, position: Int) {
        // position 0 is the header row, libraries follow shifted by one
        if (position == 0) {
            bindHeader(holder)
        } else {
            // Positions above 0 exist only when items is non-null, because getItemCount returns 0
            // otherwise.
            bindLibrary(holder, items!![position - 1])
        }
    }

    private fun bindHeader(holder: LibraryViewHolder) {
        val title: String = if (isContainer) Main.getContext().getString(R.string.license_text) else L.get(LKey.IMPRINT_LBL_LIBRARIES)
        val backgroundColor = if (isContainer) BaseColors.white else colors.backgroundColor

        holder.view.findViewById<MeaRegularTextView>(R.id.name).text = title
        // Single-line off first: turning it off resets the line limit, so the limit comes after.
        holder.view.findViewById<MeaRegularTextView>(R.id.name).isSingleLine = false
        holder.view.findViewById<MeaRegularTextView>(R.id.name).maxLines = 2
        holder.view.findViewById<ImageView>(R.id.arrowIcon).visibility = View.GONE
        holder.view.findViewById<MeaRegularTextView>(R.id.author).visibility = View.GONE
        // Clears any listener left over from when this recycled holder showed a library.
        holder.view.setOnClickListener(null)
        holder.view.setBackgroundColor(backgroundColor)
    }

    private fun bindLibrary(holder: LibraryViewHolder, library: Library) {
        val backgroundColor = if (isContainer) BaseColors.white else colors.lighterBackgroundColor

        // Restores the views that bindHeader hides, since the holder may last have shown the
        // header.
        holder.view.findViewById<ImageView>(R.id.arrowIcon).visibility = View.VISIBLE
        holder.view.findViewById<MeaRegularTextView>(R.id.author).visibility = View.VISIBLE

        holder.view.findViewById<MeaRegularTextView>(R.id.name).text = library.name
        holder.view.findViewById<MeaRegularTextView>(R.id.name).maxLines = 1
        holder.view.findViewById<MeaRegularTextView>(R.id.name).isSingleLine = true
        holder.view.findViewById<MeaRegularTextView>(R.id.author).text = library.author
        holder.view.setOnClickListener {
            clickListener?.onLibraryClicked(library)
        }
        holder.view.setBackgroundColor(backgroundColor)
    }

    /**
     * Colors depend only on isContainer, so they are applied once here rather than on every bind.
     */
    inner class LibraryViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        init {
            val fontColor = if (isContainer) BaseColors.fontColor else colors.fontColor
            val fontLightColor = if (isContainer) BaseColors.pebbleGrey else colors.lighterFontColor
            val linkColor = if (isContainer) BaseColors.meaBlue else colors.corporateLinkColor
            view.findViewById<MeaRegularTextView>(R.id.name).setTextColor(fontColor)
            view.findViewById<MeaRegularTextView>(R.id.author).setTextColor(fontLightColor)
            view.findViewById<ImageView>(R.id.arrowIcon).setColorFilter(linkColor)
        }
    }
}
