/*
 * Hosts the imprint screen. It turns launch arguments or a deep link into a starting tab position,
 * inflates the tab-and-pager view, and keeps the screen title in step with the selected page. The
 * tab id list comes from ImprintController once per instance, and a selection is stored as a
 * position in that list. onCreate resolves the arguments, onCreateView attaches the page listener,
 * and onViewCreated builds the pager before applying the position, so the order of those lifecycle
 * steps matters. onStart sets the toolbar buttons according to whether the screen was opened from
 * a convention.
 */
package net.caldetra.mea.view.fragments.imprint.parent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.imprint.ImprintController

class ImprintFragment : MeaFragment() {



    /**
     * Read in onStart to choose between the menu button and a back button.
     */
    private var fromConvention: Boolean = false
    /**
     * Holds a position in navigationTabs, not a tab id; arguments, deep links and page changes
     * write it, and it reaches the view only in onViewCreated.
     */
    private var currentSelection: Int = 0
    private var imprintView: IImprintView? = null
    private val navigationTabs = ImprintController.buildTabList()
    private var titleName: String? = null

    /**
     * The pager's page-change callback passes the page position as pageId, so currentSelection
     * stays a position.
     */
    private val viewListener = object : IImprintView.IImprintViewListener {
        override fun onPageSelected(pageId: Int, pageTitle: String) {
            currentSelection = pageId
            title = pageTitle
        }
    }

    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            fromConvention = arguments!!.getBoolean(ARG_FROM_CONVENTION)
            // The string selection is mapped to a tab id by the controller, then to its position.
            val preSelectedPage = arguments!!.getString(ARG_PRE_SELECTION_STRING, null)
            if (preSelectedPage != null) {
                currentSelection = navigationTabs.indexOf(ImprintController.evaluateTabArg(preSelectedPage))
            }

            // This runs after the string selection, so when both arguments are present the integer
            // tab id wins.
            val preSelectedNavigationTab = arguments!!.getInt(ARG_PRE_SELECTION, -1)
            if (preSelectedNavigationTab != -1) {
                currentSelection = navigationTabs.indexOf(preSelectedNavigationTab)
            }
        }
        // Starting title; it is replaced by the page title whenever a page is selected.
        setTitle(L[LKey.IMPRINT_BTN_SEGMENTED_CONTROL_IMPRINT])
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's root must be an ImprintViewImpl, or this cast throws.
        imprintView = inflater.inflate(R.layout.fragment_imprint, container, false) as ImprintViewImpl
        // The listener is attached before initializeView so that the page callbacks registered
        // there reach the fragment.
        imprintView?.viewListener = viewListener
        return imprintView as ImprintViewImpl
    }

    override public fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (imprintView != null) {
            // This must run before tabSelection is set, because the setter looks up tab views that
            // exist only once the tab strip is bound to the pager.
            imprintView!!.initializeView(childFragmentManager, navigationTabs)
        }
        imprintView?.tabSelection = currentSelection
    }

    public override fun onStart() {
        super.onStart()


        // When opened outside a convention, the screen shows a back arrow that pops the back stack
        // instead of the menu button.
        if (!fromConvention) {
            disableMenuButton()
            enableLeftMultiPurposeButton(R.drawable.back_icon, View.OnClickListener { view -> fragmentManager!!.popBackStack() })
        } else {
            enableMenuButton()
        }
        // The slide-out menu stays disabled in both cases.
        mViewController!!.setSlideOutMenuEnabled(false)
        mPiwikTracker
                .trackScreenView("imprint", null, mActivity!!.applicationContext)
    }

    /**
     * Only stores the position; it reaches the view when onViewCreated applies currentSelection.
     * The link is always reported as handled.
     */
    override public fun initDeepLinkParams(query: String): Boolean {
        currentSelection = ImprintController.evaluateDeeplink(query, navigationTabs)
        return true
    }

    /**
     * The name is kept apart from the screen title, which page changes overwrite.
     */
    override public fun getName(): String? {
        return titleName
    }

    override public fun setName(name: String) {
        titleName = name
    }

    companion object {

        private val TAG = ImprintFragment::class.java.simpleName
        private val ARG_FROM_CONVENTION = TAG + ".args.fromConvention"
        private val ARG_PRE_SELECTION = TAG + ".args.preSelection"
        private val ARG_PRE_SELECTION_STRING = TAG + ".args.preSelectionString"

        @JvmStatic
        fun newInstance(fromConvention: Boolean): ImprintFragment {
            val fragment = ImprintFragment()
            val args = Bundle()
            args.putBoolean(ARG_FROM_CONVENTION, fromConvention)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newInstance(preSelectedPage: Int): ImprintFragment {
            val fragment = ImprintFragment()
            val args = Bundle()
            // The convention flag is not passed in here; it is set when a current convention
            // string is stored.
            args.putBoolean(ARG_FROM_CONVENTION, !fragment.mGlobalPreferences!!.currentConventionString!!.isEmpty())
            args.putInt(ARG_PRE_SELECTION, preSelectedPage)
            fragment.setArguments(args)
            return fragment
        }

        /**
         * The string key is mapped to a tab id by ImprintController.evaluateTabArg in onCreate.
         */
        @JvmStatic
        fun newInstance(preSelectedPage: String, fromConvention: Boolean): ImprintFragment {
            val fragment = ImprintFragment()
            val args = Bundle()
            args.putBoolean(ARG_FROM_CONVENTION, fromConvention)
            args.putString(ARG_PRE_SELECTION_STRING, preSelectedPage)
            fragment.setArguments(args)
            return fragment
        }
    }

}
