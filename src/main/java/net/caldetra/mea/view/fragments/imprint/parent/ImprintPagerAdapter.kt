/*
 * Supplies the imprint pager with one page per entry of navigationTabs. Each position is mapped to
 * its tab id to pick the page fragment and the localized tab title.
 */
package net.caldetra.mea.view.fragments.imprint.parent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.imprint.details.ImprintDetailsFragment
import net.caldetra.mea.view.fragments.imprint.libraries.parent.LibrariesFragment

class ImprintPagerAdapter(fm: FragmentManager, private var navigationTabs: List<Int>) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        // Positions run from 0 to size minus 1 and index straight into navigationTabs.
        return navigationTabs.size
    }

    override fun getItem(position: Int): Fragment {
        // tab id 5 is the libraries page, every other id is a details page
        return if (navigationTabs[position] == 5) {
            LibrariesFragment.newInstance()
        } else {
            ImprintDetailsFragment.newInstance(navigationTabs[position])
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // An id with no case leaves the title empty, so the result is never null.
        var title = ""
        when(navigationTabs[position]) {
            0 -> title = L[LKey.IMPRINT_BTN_SEGMENTED_CONTROL_IMPRINT]
            1 -> title = L[LKey.IMPRINT_BTN_SEGMENTED_CONTROL_POLICY]
            2 -> title = L[LKey.IMPRINT_BTN_SEGMENTED_CONTROL_TERMS]
            3 -> title = L[LKey.IMPRINT_BTN_SEGMENTED_CONTROL_COOKIES]
            4 -> title = L[LKey.IMPRINT_BTN_SEGMENTED_CONTROL_REALIZATION]
            5 -> title = L[LKey.IMPRINT_BTN_SEGMENTED_CONTROL_LIBRARIES]
        }

        return title
    }
}
