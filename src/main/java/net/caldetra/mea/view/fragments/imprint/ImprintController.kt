/*
 * Maps imprint deep links and tab arguments to page IDs or tab positions, and builds the ordered
 * list of page IDs shown as tabs. buildTabList yields 0 and 1, then 2, 3 and 4 only when their
 * content or branding flag allows, and always ends with 5. evaluateDeeplink looks up a page ID in
 * such a list and returns its position, falling back to 0.
 */
package net.caldetra.mea.view.fragments.imprint

import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Utils

object ImprintController {

    /**
     * @return Index aus der NavigationTabs Liste
     */
    fun evaluateDeeplink(deeplink: String, navigationTabs: List<Int>): Int {
        // Splitting drops trailing empty segments, and only the second segment picks the page;
        // e.g. "imprint/cookies" with tabs [0,1,3,5] returns indexOf(3) = 2, and a missing page
        // returns 0.
        val deeplinkSplit = deeplink.split("/".toRegex()).dropLastWhile { it.isEmpty() }
        if (deeplinkSplit.size > 1) {
            // "policy" returns 1 without a lookup because buildTabList always puts page 1 at
            // position 1.
            when (deeplinkSplit[1]) {
                "terms" ->
                    return if (navigationTabs.contains(2)) navigationTabs.indexOf(2) else 0
                "policy" ->
                    return 1
                "cookies" ->
                    return if (navigationTabs.contains(3)) navigationTabs.indexOf( 3) else 0
                "realization" ->
                    return if (navigationTabs.contains(4)) navigationTabs.indexOf(4) else 0
                else ->
                    return 0
            }
        }
        return 0
    }

    /**
     * @return Seiten-ID des Tabs
     */
    fun evaluateTabArg(tabArg: String): Int {
        // Returns a page ID rather than a tab position; "realization" gives page 0 when branding
        // hides that page.
        when (tabArg) {
            "policy" ->
                return 1
            "terms" ->
                return 2
            "cookie" ->
                return 3
            "realization" ->
                return if (GlobalPreferences.getInstance().brandingShowRealization) 4 else 0
            else ->
                return 0
        }
    }

    fun buildTabList() : List<Int> {
        val tabList = mutableListOf<Int>()
        tabList.add(0)
        tabList.add(1)
        // Terms and cookie tabs are added only when their prepared content has non-empty text.
        if (Utils.prepareContent(GlobalPreferences.getInstance().terms).toString().isNotEmpty()) tabList.add(2)
        if (Utils.prepareContent(GlobalPreferences.getInstance().cookie).toString().isNotEmpty()) tabList.add(3)
        if (GlobalPreferences.getInstance().brandingShowRealization) tabList.add(4)
        tabList.add(5)
        return tabList
    }
}
