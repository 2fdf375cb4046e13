package net.caldetra.mea.util

import android.view.ViewGroup
import android.widget.TextView
import com.ogaclejapan.smarttablayout.SmartTabLayout

/** Helpers for SmartTabLayout tab strips. */
object SmartTabUtil {

    /** Gives every tab title of the strip the app's font; call after setViewPager made the tabs. */
    @JvmStatic
    fun setTypeface(tabLayout: SmartTabLayout) {
        val strip = tabLayout.getChildAt(0) as? ViewGroup ?: return
        for (i in 0 until strip.childCount) {
            (strip.getChildAt(i) as? TextView)?.typeface = TypeFaces.medium
        }
    }
}
