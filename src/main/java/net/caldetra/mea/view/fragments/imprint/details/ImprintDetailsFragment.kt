/*
 * Shows the imprint details layout for one page ID. newInstance stores the ID in the arguments,
 * and onCreate reads it back. onCreateView then inflates the layout as an ImprintDetailsViewImpl
 * and attaches the branding listener. onViewCreated passes the fragment manager and page ID to the
 * view, so the ID is already set by the time the view is initialized.
 */
package net.caldetra.mea.view.fragments.imprint.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.MeaFragment

class ImprintDetailsFragment : MeaFragment() {

    private var pageId: Int = 0
    private var titleName: String? = null
    private var detailsView: IImprintDetailsView? = null
    /**
     * Branding clicks hand the brand site URL to mViewController.changeFragment.
     */
    private val viewListener = object : IImprintDetailsView.IImprintDetailsViewListener {
        override fun onMeaBrandingClicked() {
            mViewController.changeFragment("https://www.brand-site.example", true, false, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Without arguments or this key, the page stays 0.
            pageId = it.getInt(ARG_PAGE_ID, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's root must be an ImprintDetailsViewImpl, or this cast throws
        // ClassCastException.
        detailsView = inflater.inflate(R.layout.fragment_imprint_details, container, false) as ImprintDetailsViewImpl
        detailsView?.viewListener = viewListener
        return detailsView as ImprintDetailsViewImpl
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        detailsView?.initializeView(fragmentManager!!, pageId)
    }

    override fun getName(): String? {
        return titleName
    }

    override fun setName(name: String) {
        this.titleName = name
    }

    companion object {

        private val TAG = ImprintDetailsFragment::class.java.simpleName
        /**
         * The argument key is built from the class's simple name, so newInstance and onCreate
         * share it.
         */
        private val ARG_PAGE_ID = TAG + ".args.fromConvention"

        @JvmStatic
        fun newInstance(pageId: Int): ImprintDetailsFragment {
            val fragment = ImprintDetailsFragment()
            val args = Bundle()
            args.putInt(ARG_PAGE_ID, pageId)
            fragment.arguments = args
            return fragment
        }
    }
}
