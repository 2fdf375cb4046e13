/*
 * A list-item view with an optional headline and one body text view that shows either plain text
 * or text whose links open through LinkToWebView. It implements IFragmentManageable so a
 * fragmentManager can be handed in for that link handling. Setters write straight to child views,
 * so they only work after inflation.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import net.caldetra.mea.R
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.LinkToWebView
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.IFragmentManageable

class TextItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), IFragmentManageable {

    override var fragmentManager: FragmentManager? = null

    var showHeadline = true
        set(value) {
            field = value
            // GONE, so a hidden headline leaves no gap above the text.
            findViewById<ItemHeadlineView>(R.id.itemHeadline).visibility = if (value) View.VISIBLE else View.GONE
        }

    var headline = ""
        set(value) {
            field = value
            findViewById<ItemHeadlineView>(R.id.itemHeadline).text = value
        }

    /**
     * text and htmlText write to the same view; whichever is set last is shown, and setting text
     * leaves an earlier movement method in place.
     */
    var text = ""
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.itemText).text = value
        }

    var htmlText: CharSequence = ""
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.itemText).text = value
            // LinkToWebView receives fragmentManager and the current convention string at
            // assignment time, so fragmentManager must be set before htmlText for it to be passed
            // along.
            findViewById<MeaRegularTextView>(R.id.itemText).movementMethod = LinkToWebView(fragmentManager, "Exhibitor Description Link Click. Convention: ${GlobalPreferences.getInstance().getCurrentConventionString()}")
        }

    private val colors = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()
        setBackgroundColor(colors.lighterBackgroundColor)
        // Colors are applied after inflation because the child text view does not exist before
        // then.
        findViewById<MeaRegularTextView>(R.id.itemText).setTextColor(colors.fontColor)
    }

    companion object

}
