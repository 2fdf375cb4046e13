/*
 * Shows the detail page of one exhibitor whose id arrives in the fragment arguments. onCreate
 * reads the id. onCreateView inflates the detail view only once and wires the click listener into
 * it. onViewCreated initializes that view and asks the controller for the list items and the
 * exhibitor entity. Clicks from the view come back through viewListener and act on the loaded
 * exhibitor: toggling the favorite, opening the web link or following the location deep link. Back
 * navigation falls back to the exhibitor overview when nothing is on the back stack.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Exhibitor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment

class ExhibitorDetailFragment : MeaFragment() {
    /**
     * Stays null when the fragment has no arguments, and then no data is loaded.
     */
    private var exhibitorId: Long? = null

    /**
     * Filled by the controller callback; until then the website and location clicks do nothing
     * because of the safe calls.
     */
    private var exhibitor: Exhibitor? = null

    /**
     * Kept across onCreateView calls so that a recreated fragment view reuses the same, already
     * initialized layout.
     */
    private var ui: IExhibitorDetailView? = null

    override fun getName(): String? {
        return ""
    }

    override fun setName(name: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // If the bundle lacks the key, getLong yields 0 rather than null.
            exhibitorId = it.getLong(ARG_EXHIBITOR_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (ui == null) {
            ui = inflater.inflate(R.layout.fragment_exhibitor_detail, container, false) as ExhibitorDetailViewImpl
            ui?.viewListener = viewListener
        }
        return ui?.viewImpl
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returns early when the reused view was already initialized, so initialization and
        // loading run once; a missing ui throws instead.
        if (ui?.viewInitialized ?: throw NullPointerException()) return

        ui?.initializeView(fragmentManager ?: throw NullPointerException(), childFragmentManager)

        if(exhibitorId != null) {
            // The callback stores both the display items and the entity that the click handlers
            // need later.
            ExhibitorDetailController.buildExhibitorDetail(exhibitorId!!) { data, loadedExhibitor ->
                ui?.exhibitorData = data
                exhibitor = loadedExhibitor
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // With id 42 the screen is tracked as "exhibitor-detail/42"; a null id gives
        // "exhibitor-detail/null".
        mPiwikTracker.trackScreenView("exhibitor-detail/$exhibitorId", "", mActivity.applicationContext)

        enableBackButton()
        setTitle(L.get(LKey.EXHIBITOR_LBL_EXHIBITOR))
    }

    override fun handleBackButton() {
        // with an empty back stack there is nothing to pop, so open the exhibitor overview directly
        if(fragmentManager!!.backStackEntryCount == 0) {
            mViewController.changeFragment(ExhibitorsFragment.newInstance(null, null, true, false), false, false)
        } else {
            super.handleBackButton()
        }
    }

    companion object {
        private const val ARG_EXHIBITOR_ID = "args.exhibitorId"
        private val TAG = ExhibitorDetailFragment::class.java.simpleName

        /**
         * The id travels in the arguments bundle so that onCreate can read it back.
         */
        @JvmStatic
        fun newInstance(exhibitorId: Long): ExhibitorDetailFragment {
            return ExhibitorDetailFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_EXHIBITOR_ID, exhibitorId)
                }
            }
        }
    }

    private val viewListener = object : IExhibitorDetailView.IExhibitorDetailViewListener {
        // The type strings come from the view's item listener, and unknown types are ignored. The
        // favorite branch casts data to Boolean, so any other payload throws ClassCastException.
        override fun onItemClicked(type: String, data: Any?) {
            when (type) {
                "exhibitorClick.favorite" -> ExhibitorDetailController.changeFavoriteState(data as Boolean, exhibitor, context!!) { ui?.notifyDatasetChanged() }
                "exhibitorClick.website" -> exhibitor?.apply { mViewController.changeFragment(weblink, false, false, true) }
                "exhibitorClick.location" -> exhibitor?.apply { mViewController.deepLinkNavigation(deeplink) }
            }
        }
    }
}
