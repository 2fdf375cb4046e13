/*
 * Handles the imprint view's actions: it opens a link through ViewController, opens a library's
 * detail fragment, and passes back presses to the current activity.
 */
package net.caldetra.mea.view.fragments.container.imprint

import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.view.activities.MainActivity
import net.caldetra.mea.view.fragments.imprint.libraries.detail.LibraryDetailContainerFragment
import net.caldetra.mea.view.fragments.imprint.libraries.parent.Library

class ContainerImprintFragmentViewListener : IContainerImprintView.IContainerImprintViewListener {

    override fun onMeaBrandingClicked() {
        // This overload of changeFragment takes a URL string rather than a fragment.
        ViewController.getInstance().changeFragment("https://www.branding.example", true, false, false)
    }

    override fun onBackPressed() {
        val currentActivity = Controller.getInstance().currentActivity

        (currentActivity as MainActivity).onBackPressed()
    }

    override fun onLibraryClicked(library: Library) {
        ViewController.getInstance().changeFragment(LibraryDetailContainerFragment.newInstance(library), true, true)
    }
}
