/*
 * Shows one imprint page, chosen by a page id passed in the arguments. The id is read in onCreate,
 * the layout is inflated and cast to ContainerImprintViewImpl, and once the view is initialised
 * with the fragment manager the matching page is displayed. Library clicks and back presses go to
 * ContainerImprintFragmentViewListener.
 */
package net.caldetra.mea.view.fragments.container.imprint

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.imprint.libraries.LibrariesController

class ContainerImprintFragment : Fragment() {

    private var view: IContainerImprintView? = null

    /**
     * Stays 0, which shows the imprint, when no arguments or no id were supplied.
     */
    private var pageId: Int = 0
    private val viewListener = ContainerImprintFragmentViewListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments

        if (bundle != null) {
            pageId = bundle.getInt(ARG_PAGE_ID, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.container_imprint_fragment, container, false) as ContainerImprintViewImpl
        view?.viewListener = viewListener

        return view as ContainerImprintViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)

        // The fragment is attached by onViewCreated, so the non-null assertion holds here.
        view?.initializeView(fragmentManager!!)
        handlePageId()
    }

    /**
     * Only ids 0, 1, 2 and 5 show a page. Any other id, such as 3, leaves the view as initialised.
     */
    private fun handlePageId() {
        when (pageId) {
             0 ->  view?.showImprint()
             1 -> view?.showPolicy()
             2 -> view?.showTerms()
             5 -> view?.showLibraries(LibrariesController.buildLibrariesList())
        }
    }

    companion object {
        private val TAG = ContainerImprintFragment::class.java.simpleName
        /**
         * The key is prefixed with the class name to keep it distinct within the arguments Bundle.
         */
        private val ARG_PAGE_ID = "$TAG.args.pageId"

        @JvmStatic
        fun newInstance(pageId: Int): ContainerImprintFragment {
            val fragment = ContainerImprintFragment()
            val args = Bundle()

            args.putInt(ARG_PAGE_ID, pageId)
            fragment.arguments = args
            return fragment
        }
    }
}
