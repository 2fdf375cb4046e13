/*
 * Declares a tag selection screen's contract: it takes offer and search tag lists, returns the
 * selected tag names, keeps saved and origin flags, shows errors and reports Next through its
 * listener.
 */
package net.caldetra.mea.view.fragments.profile.tags

import androidx.fragment.app.FragmentManager
import net.caldetra.mea.model.greenDao.Tag

interface ITagsView {
    var isSaved : Boolean

    var offerTagList : List<Tag>
    var searchTagList : List<Tag>

    var fromProfile : Boolean

    val selectedOfferTags : List<String>
    val selectedSearchTags :List<String>

    var viewListener : ITagsViewListener?

    fun initializeView(manager : FragmentManager)

    interface ITagsViewListener {
        fun onNextClicked()
    }

    fun showError(errorMsg : String)
    fun hideError()

}
