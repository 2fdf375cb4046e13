/*
 * Contract between the libraries list view and its owner: the owner supplies the rows and is told
 * which library was clicked.
 */
package net.caldetra.mea.view.fragments.imprint.libraries.parent

interface ILibrariesView {
    var viewListener: ILibrariesViewListener?

    fun initializeView(items: List<Library>)

    interface ILibrariesViewListener {
        fun onLibraryClicked(library: Library)
    }
}
