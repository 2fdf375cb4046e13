/*
 * Lists sponsors from SponsorQueries, sorted by position, as slider rows built with
 * DashboardSliderRecyclerViewAdapter's Holder outside a RecyclerView. The category filter arrives
 * as JSON array text. The back or menu button depends on whether the dashboard opened the screen.
 */
package net.caldetra.mea.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import net.caldetra.mea.R
import net.caldetra.mea.database.customQueries.SponsorQueries
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.adapter.DashboardSliderRecyclerViewAdapter
import org.json.JSONArray

/**
 * The sponsors of the categories (a JSON array of ids; all sponsors without one), each opening its
 * link: an app link in the app, any other in the web view.
 */
class SponsorsFragment() : MeaFragment() {

    /**
     * These values live only in fields, so a recreated fragment falls back to these defaults.
     */
    private var fromDashboard = false
    private var categoryIds = "[]"
    private var name = "sponsors"

    constructor(fromDashboard: Boolean) : this() {
        this.fromDashboard = fromDashboard
    }

    constructor(fromDashboard: Boolean, categoryIds: String) : this(fromDashboard) {
        this.categoryIds = categoryIds
    }

    override fun getName() = name

    override fun setName(name: String?) {
        this.name = name ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        // The text is parsed as JSON: "[3,7]" gives the ids 3 and 7, and malformed text throws.
        val ids = JSONArray(categoryIds)
        // The sort is set on the shared SponsorQueries instance before the query and stays set
        // afterwards.
        SponsorQueries.getInstance().setSort(SponsorQueries.eSponsorSort.position)
        for (sponsor in SponsorQueries.getInstance().getSponsorsByCategories((0 until ids.length()).map { ids.getLong(it) })) {
            val row = DashboardSliderRecyclerViewAdapter.Holder(list)
            val link = sponsor.link
            // Rows get no click listener when the link is null, empty or the literal text "null".
            row.bind(sponsor.pic, R.drawable.sponsoren_placeholder, sponsor.title, if (link.isNullOrEmpty() || link == "null") null else View.OnClickListener {
                // Links starting with the app's custom scheme, from the string resources, go to
                // deep-link navigation.
                if (link.startsWith(getString(R.string.custom_schema))) {
                    mViewController.deepLinkNavigation(link)
                } else {
                    mViewController.changeFragment(WebViewFragment(link, true), true, true)
                }
            })
            // Each row spans the list's width.
            list.addView(row.itemView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        return ScrollView(requireContext()).apply { addView(list) }
    }

    override fun onStart() {
        super.onStart()
        setTitle(L.get(LKey.SPONSORS_NAV_ITEM_TITLE))
        if (fromDashboard) enableBackButton() else enableMenuButton()
    }
}
