/*
 * Provides a labelled sort spinner. onFinishInflate styles the label and arrow, builds an
 * ArrayAdapter over options and wires the spinner so that each selection is forwarded to the
 * listener with its position and text. Tapping anywhere on the view opens the spinner. Options may
 * be set before or after inflation: before it, the adapter does not exist yet, and the stored list
 * is picked up when the adapter is built.
 */
package net.caldetra.mea.view.fragments.documents.adapter.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintLayout
import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import org.jetbrains.anko.sdk25.coroutines.onClick

class SortItemView constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ConstraintLayout(context, attrs, defStyleAttr){

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0){}
    constructor(context: Context) : this(context, null)

    /**
     * Null until onFinishInflate, so options assigned earlier only update the field.
     */
    private var adapter: ArrayAdapter<String>? = null
    private val colors: MeaColor = MeaColor.getInstance()
    var listener: SortingSelectedListener? = null

    var options: List<String> = mutableListOf()
        set(value) {
            field = value
            adapter?.clear()
            adapter?.addAll(value)
            adapter?.notifyDataSetChanged()
        }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<ImageView>(R.id.spinnerArrow).drawable.setColorFilter(colors.getLighterFontColor(), PorterDuff.Mode.SRC_ATOP)

        // Makes the whole row a tap target by forwarding clicks to the spinner, which opens its
        // drop-down.
        onClick { findViewById<Spinner>(R.id.sortSpinner).performClick() }

        findViewById<MeaRegularTextView>(R.id.sortLabel).setText(L.get(LKey.WOI_LBL_SORT))
        findViewById<MeaRegularTextView>(R.id.sortLabel).typeface = TypeFaces.bold
        findViewById<MeaRegularTextView>(R.id.sortLabel).setTextColor(colors.getLighterFontColor())

        /* Spinner setup */
        adapter = ArrayAdapter<String>(Main.getContext(), R.layout.item_sort_spinner_active, options)
        // The selected item is drawn with item_sort_spinner_active, and the rows in the open list
        // with item_sort_spinner.
        adapter?.setDropDownViewResource(R.layout.item_sort_spinner)
        findViewById<Spinner>(R.id.sortSpinner).adapter = adapter

        findViewById<Spinner>(R.id.sortSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The name comes from options at the same index as the adapter row. Android's
                // Spinner also reports its initial selection, so the listener can fire once
                // without user action.
                listener?.onSelect(position, options.get(position))
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }

        }
    }

    /**
     * Wraps the lambda in a SortingSelectedListener and replaces any listener set before.
     */
    fun onSortingSelected(handler: (Int, String) -> Unit){
        listener = object : SortingSelectedListener{
            override fun onSelect(position: Int, name: String) {
                handler(position, name)
            }

        }
    }

    interface SortingSelectedListener{
        fun onSelect(position: Int, name: String)
    }
}
