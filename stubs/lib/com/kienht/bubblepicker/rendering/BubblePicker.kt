// Stand-in for Bubble-Picker (com.kienht.bubblepicker, not served by any registry): only the
// members the app calls. Instead of the animated bubble physics it shows a plain list of round,
// tappable bubbles whose size follows each item's size; a tap selects or deselects the bubble
// and tells the listener.
package com.kienht.bubblepicker.rendering

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.kienht.bubblepicker.BubblePickerListener
import com.kienht.bubblepicker.adapter.BubblePickerAdapter
import com.kienht.bubblepicker.model.PickerItem

class BubblePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var listener: BubblePickerListener? = null
    private var sizes: Map<Long, Int> = emptyMap()
    private var running = true

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    var adapter: BubblePickerAdapter? = null
        set(value) {
            field = value
            showBubbles()
        }

    /** The bubbles' sizes, by the items' ids. */
    fun setBubbleSizes(items: List<PickerItem>) {
        sizes = items.associate { it.tagId to it.size }
        showBubbles()
    }

    /** The list has no animation: the bubbles are always in place. */
    fun setCenterImmediately(centerImmediately: Boolean) {}

    fun setListener(listener: BubblePickerListener?) {
        this.listener = listener
    }

    fun onResume() {
        running = true
    }

    fun onPause() {
        running = false
    }

    private fun showBubbles() {
        removeAllViews()
        val adapter = adapter ?: return
        for (position in 0 until adapter.totalCount) {
            val item = adapter.getItem(position)
            val size = sizes[item.tagId] ?: item.size
            val diameter = dp(48 + 4 * size)
            val bubble = TextView(context)
            bubble.text = item.title
            bubble.gravity = Gravity.CENTER
            bubble.setTextColor(Color.WHITE)
            bubble.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor("#3F51B5"))
            }
            bubble.setOnClickListener {
                if (!running) return@setOnClickListener
                item.isSelected = !item.isSelected
                bubble.alpha = if (item.isSelected) 0.6f else 1f
                if (item.isSelected) listener?.onBubbleSelected(item) else listener?.onBubbleDeselected(item)
            }
            addView(bubble, LayoutParams(diameter, diameter).apply { topMargin = dp(8) })
        }
    }

    private fun dp(value: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
