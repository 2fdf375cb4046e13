/*
 * Shows one Library, passed in the arguments Bundle by newInstance, in the detail layout in
 * container mode. onCreate reads the library, onCreateView inflates the layout as
 * LibraryDetailViewImpl and attaches the listener, and onViewCreated fills the view, so both the
 * library and the view exist by then. Link clicks open an ACTION_VIEW intent for the link, and
 * back clicks are passed to the current MainActivity's onBackPressed.
 */
package net.caldetra.mea.view.fragments.imprint.libraries.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.view.activities.MainActivity
import net.caldetra.mea.view.fragments.imprint.libraries.parent.Library

class LibraryDetailContainerFragment : Fragment() {

    private var library: Library? = null
    private var view: ILibraryDetailView? = null
    private val viewListener = object : ILibraryDetailView.ILibraryDetailViewListener {
        override fun onLinkClicked(link: String) {
            // If the fragment has no context, the safe call skips the click.
            context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }

        override fun onBackClicked() {
            (Controller.getInstance().currentActivity as MainActivity).onBackPressed()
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
        (inflater.inflate(R.layout.fragment_library_detail, container, false) as LibraryDetailViewImpl).run {
            view = this
            // Inside run this name means the view's property, and the qualified this supplies the
            // fragment's listener.
            viewListener = this@LibraryDetailContainerFragment.viewListener
            return this
        }
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // The !! assumes the fragment came from newInstance; without that argument it throws here.
        view?.initializeView(true, library = library!!)
    }

    companion object {
        private val TAG = LibraryDetailContainerFragment::class.java.simpleName

        /**
         * The key is built from the class name, e.g.
         * "LibraryDetailContainerFragment.args.library".
         */
        private val ARG_LIBRARY = TAG + ".args.library"

        /**
         * Fragment that handles and displays information about a library on the library details screen.
         *
         * @param library ui model for a library of the library screen.
         * @return A new instance of fragment LibraryDetailContainerFragment.
         */
        @JvmStatic
        fun newInstance(library: Library) = LibraryDetailContainerFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_LIBRARY, library)
            }
        }
    }
}
