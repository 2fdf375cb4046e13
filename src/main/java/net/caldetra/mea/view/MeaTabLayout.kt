/*
 * A tab bar whose labels and content views come from a pluggable adapter. Assigning an adapter
 * rebuilds both arrays and the label row, then activates the first tab. Clicking a label, or
 * calling activateTab, swaps the one content view in the frame and gives that label the active
 * background. Both backgrounds are loaded once and recoloured in init, and every inactive label
 * shares the same drawable instance.
 */
package net.caldetra.mea.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.jvm.JvmOverloads

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor

import org.jetbrains.anko.sdk25.coroutines.onClick

class MeaTabLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * getTabCount sizes the arrays and getTabName labels each tab, while getTab is only called the
     * first time a position is activated.
     */
    abstract class TabAdapter {
        abstract fun getTab(position: Int): View
        abstract fun getTabName(position: Int): String
        abstract fun getTabCount(): Int
    }

    /**
     * Every assignment rebuilds the tabs, but assigning null skips initTabs' body, so the old
     * views stay on screen.
     */
    var adapter: TabAdapter? = null
        set(value) {
            field = value
            initTabs()
        }

    private var amountOfTabs = 0
    private var tabsContainer: Array<TextView?>? = null
    /**
     * A single instance is set on every active or inactive label, so recolouring it changes them
     * all at once.
     */
    private var activeShape = resources.getDrawable(R.drawable.tab_active) as LayerDrawable
    private var inactiveShape = resources.getDrawable(R.drawable.tab_inactive) as LayerDrawable
    private var tabViewContainer: Array<View?>? = null

    private val colors = MeaColor.getInstance()
    private val inflater: LayoutInflater

    /**
     * The widget_tab_layout layout must provide tabContainer and tabContentContainer, which the
     * methods below look up by id.
     */
    init {
        inflater = LayoutInflater.from(context)

        val borderTopActive = activeShape.findDrawableByLayerId(R.id.mm_tab_active_1) as GradientDrawable
        borderTopActive.setColor(colors.separatorColor)
        val backgroundActive = activeShape.findDrawableByLayerId(R.id.mm_tab_active_2) as GradientDrawable
        backgroundActive.setColor(colors.lighterBackgroundColor)

        val borderTopInActive = inactiveShape.findDrawableByLayerId(R.id.mm_tab_inactive_1) as GradientDrawable
        borderTopInActive.setColor(colors.separatorColor)
        val backgroundInactive = inactiveShape.findDrawableByLayerId(R.id.mm_tab_inactive_2) as GradientDrawable
        backgroundInactive.setColor(colors.backgroundColor)

        inflater.inflate(R.layout.widget_tab_layout, this, true)
    }

    private fun initTabs() {
        adapter?.let { ada ->
            amountOfTabs = ada.getTabCount()
            tabViewContainer = arrayOfNulls<View?>(amountOfTabs)
            tabsContainer = arrayOfNulls<TextView?>(amountOfTabs)
            // the tabs and content of an earlier adapter go, so only this adapter's tabs show
            this.findViewById<LinearLayout>(R.id.tabContainer).removeAllViews()
            this.findViewById<FrameLayout>(R.id.tabContentContainer).removeAllViews()

            (0 until amountOfTabs).forEach { position ->
                createTab(ada.getTabName(position), position)
            }

            // The first tab is shown by default; with no tabs there is none to show.
            if (amountOfTabs > 0) activateTab(0)
        }
    }

    private fun createTab(tabName: String, pos: Int) {
        // Passing false leaves the view unattached, so its layout params can be replaced before it
        // is added to the row.
        val tab = inflater.inflate(R.layout.widget_tab_layout_item, this, false) as TextView

        tab.text = tabName
        tab.background = inactiveShape

        tab.onClick {
            activateTab(pos)
        }

        // tabs share the available width equally
        val weight = 1F / amountOfTabs
        // With 4 tabs each label gets weight 0.25; amountOfTabs is at least 1 here because the
        // loop only runs for positions below it.
        tab.layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, weight)
        this.findViewById<LinearLayout>(R.id.tabContainer).addView(tab)
        tabsContainer?.set(pos, tab)
    }

    private fun resetBackgrounds() {
        tabsContainer?.forEach {
            it?.background = inactiveShape
        }
    }

    /**
     * The position must lie in 0 until the tab count or the array access throws; before an adapter
     * is set nothing happens.
     */
    fun activateTab(position: Int) {
        adapter?.let { ada ->
            val view = tabsContainer?.get(position)
            // content views are requested from the adapter once and then cached
            val tabView = tabViewContainer?.get(position) ?: ada.getTab(position).also {
                tabViewContainer?.set(position, it)
            }

            findViewById<FrameLayout>(R.id.tabContentContainer).apply {
                // Detaching the previous view first lets a cached view be re-added later without
                // already having a parent.
                removeAllViews()
                addView(tabView)
            }

            // Resetting every label before marking one leaves exactly one label with the active
            // background.
            resetBackgrounds()
            view?.background = activeShape
        }
    }
}
