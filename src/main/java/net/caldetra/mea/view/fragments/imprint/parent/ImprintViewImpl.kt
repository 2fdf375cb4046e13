/*
 * Implements IImprintView as a ConstraintLayout holding a SmartTabLayout tab strip bound to a
 * ViewPager. initializeView must be called first. It installs the ImprintPagerAdapter, styles the
 * strip and registers a page-change listener that recolors the tab labels and forwards the
 * position and title to viewListener. tabSelection then selects a tab by position and relies on
 * the tab views created during that binding.
 */
package net.caldetra.mea.view.fragments.imprint.parent

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.SmartTabUtil

class ImprintViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), IImprintView {

    private val colors: MeaColor = MeaColor.getInstance()

    override var viewListener: IImprintView.IImprintViewListener? = null
    override var tabSelection: Int = 0
        set(value) {
            field = value
            // Clicking the tab view moves the pager as a user tap would; the labels are also
            // recolored directly.
            findViewById<SmartTabLayout>(R.id.imprintTabs).getTabAt(value).callOnClick()
            changeTextColor(findViewById<SmartTabLayout>(R.id.imprintTabs), value)
        }



    override fun initializeView(manager: FragmentManager, navigationTabs: List<Int>) {
        setBackgroundColor(colors.backgroundColor)
        val pagerAdapter = ImprintPagerAdapter(manager, navigationTabs)

        findViewById<ViewPager>(R.id.imprintViewPager).adapter = pagerAdapter
        findViewById<SmartTabLayout>(R.id.imprintTabs).setBackgroundColor(colors.lighterBackgroundColor)
        findViewById<SmartTabLayout>(R.id.imprintTabs).setViewPager(findViewById<ViewPager>(R.id.imprintViewPager))
        findViewById<SmartTabLayout>(R.id.imprintTabs).setDividerColors(colors.separatorColor)
        findViewById<SmartTabLayout>(R.id.imprintTabs).setSelectedIndicatorColors(colors.corporateBackgroundColor)
        findViewById<SmartTabLayout>(R.id.imprintTabs).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                changeTextColor(findViewById<SmartTabLayout>(R.id.imprintTabs), position)

                viewListener?.also {
                    // The title cannot be null here, because getPageTitle falls back to an empty
                    // string. This runs for both taps and swipes.
                    val pageTitle = pagerAdapter.getPageTitle(position)!!
                    it.onPageSelected(position, pageTitle.toString())
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // The first label starts highlighted; a later tabSelection assignment replaces this.
        changeTextColor(findViewById<SmartTabLayout>(R.id.imprintTabs), 0)
        SmartTabUtil.setTypeface(findViewById<SmartTabLayout>(R.id.imprintTabs))
    }

    private fun changeTextColor(tabStrip: SmartTabLayout, position: Int) {
        // Assumes the strip's first child is a LinearLayout holding one TextView per tab, in page
        // order.
        val layout = tabStrip.getChildAt(0) as LinearLayout
        for (i in 0 until layout.childCount) {
            val textView = layout.getChildAt(i) as TextView

            if (i == position) {
                textView.setTextColor(colors.fontColor)
            } else {
                // An unselected label gets the font color passed through changeColorSaturation
                // with 0.25f.
                textView.setTextColor(colors.changeColorSaturation(colors.fontColor, 0.25f))
            }
        }
    }

    companion object
}
