package net.caldetra.mea.view.fragments.imprint.libraries.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.imprint.libraries.parent.Library

/**
 * Fragment that handles and displays information about a library on the library details screen.
 */
class LibraryDetailFragment : MeaFragment() {

    private var library: Library? = null
    private var view: ILibraryDetailView? = null
    /**
     * Links open through the hosting activity. Back clicks are ignored here: with isContainer
     * false, the view hides the container title bar and wires no back button.
     */
    private val viewListener = object : ILibraryDetailView.ILibraryDetailViewListener {
        override fun onLinkClicked(link: String) {
            mActivity.run {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
        }

        override fun onBackClicked() {
            /* no action */
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            library = it.getParcelable(ARG_LIBRARY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        (inflater.inflate(R.layout.fragment_library_detail, container, false)
                as LibraryDetailViewImpl).run {
            view = this
            viewListener = this@LibraryDetailFragment.viewListener
            return this
        }
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // Needs the library stored by newInstance. Passing false selects MeaColor theme colors and
        // localized labels.
        view?.initializeView(isContainer = false, library = library!!)
    }

    override fun onStart() {
        super.onStart()
        // Back button and title are applied in onStart, so they are set again each time the
        // fragment starts.
        enableBackButton()
        setTitle(library?.name)
    }

    /**
     * The name comes from the library and is null if none was passed. setName does nothing, so the
     * name cannot be replaced.
     */
    override fun getName() = library?.run {
        name
    }

    override fun setName(name: String) {
        /* no action */
    }

    companion object {
        private val TAG = LibraryDetailFragment::class.java.simpleName

        private val ARG_LIBRARY = "$TAG.args.library"

        /**
         * Fragment that handles and displays information about a library on the library details screen.
         *
         * @param library ui model for a library of the library screen.
         * @return A new instance of fragment LibraryDetailFragment.
         */
        @JvmStatic
        fun newInstance(library: Library) = LibraryDetailFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_LIBRARY, library)
            }
        }
    }
}
