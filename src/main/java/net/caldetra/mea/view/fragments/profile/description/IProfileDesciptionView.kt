/*
 * Interface for the profile text editor view: it holds the current text, gives the text back as
 * HTML, and needs a fragment manager to initialize.
 */
package net.caldetra.mea.view.fragments.profile.description

import androidx.fragment.app.FragmentManager

interface IProfileDesciptionView {

    var currentText: String?
    val HTML: String
    var viewListener: IProfileDescriptionViewListener?

    interface IProfileDescriptionViewListener {

    }

    fun initializeView(manager: FragmentManager)

}
