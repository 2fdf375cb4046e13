/*
 * Hosts the libraries list screen. It inflates a LibrariesViewImpl and, once the view exists,
 * fills it with the list from LibrariesController. When a row is clicked, it asks ViewController
 * to change to a LibraryDetailFragment for that library.
 */
package net.caldetra.mea.view.fragments.imprint.libraries.parent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.imprint.libraries.LibrariesController
import net.caldetra.mea.view.fragments.imprint.libraries.detail.LibraryDetailFragment

class LibrariesFragment : MeaFragment() {
    private var view: ILibrariesView? = null
    private var titleName: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's root must be a LibrariesViewImpl, or this cast throws.
        val rootView = inflater.inflate(R.layout.fragment_libraries, container, false) as LibrariesViewImpl
        view = rootView
        // viewListener is a property initialized at construction, so it is already set here even
        // though it is declared further down.
        view?.viewListener = viewListener

        return rootView
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        view?.initializeView(LibrariesController.buildLibrariesList())
    }

    override fun getName(): String? {
        // Null until setName is called.
        return titleName
    }

    override fun setName(name: String) {
        titleName = name
    }

    private val viewListener = object : ILibrariesView.ILibrariesViewListener {
        override fun onLibraryClicked(library: Library) {
            ViewController.getInstance().changeFragment(LibraryDetailFragment.newInstance(library), true, true)
        }
    }

    companion object {
        private val TAG = LibrariesFragment::class.java.simpleName

        @JvmStatic
        fun newInstance() : LibrariesFragment {
            // Arguments start empty, and nothing in this class reads them.
            val args = Bundle()
            val fragment = LibrariesFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
