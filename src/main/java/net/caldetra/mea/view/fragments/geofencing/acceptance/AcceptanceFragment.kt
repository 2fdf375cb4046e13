/*
 * Shows the first step of the geofencing onboarding, a safety-notice screen, and moves on to
 * PermissionsFragment once the user accepts. onCreateView inflates the layout as an
 * AcceptanceViewImpl and gives it viewListener. onViewCreated then fills in the view. onStart sets
 * up the title bar for step 0 of 4, with the onboarding dropdown and a close button that goes
 * back.
 */
package net.caldetra.mea.view.fragments.geofencing.acceptance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.geofencing.acceptance.IAcceptanceView.IAcceptanceViewListener
import net.caldetra.mea.view.fragments.geofencing.permissions.PermissionsFragment

class AcceptanceFragment: MeaFragment() {
    private var view: IAcceptanceView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast requires the layout's root element to be an AcceptanceViewImpl; any other root
        // throws ClassCastException.
        this.view = inflater.inflate(R.layout.fragment_geofencing_acceptance, container, false) as AcceptanceViewImpl
        // viewListener is set when the fragment is constructed, so it is already non-null when
        // onCreateView runs.
        this.view?.viewListener = this.viewListener
        return this.view as AcceptanceViewImpl
    }

    companion object {
        private val TAG = AcceptanceFragment::class.java.simpleName
        @JvmStatic fun newInstance(): AcceptanceFragment {
            return AcceptanceFragment().apply {
                arguments = Bundle().apply { }
            }
        }
    }

    override fun getName(): String {
        return ""
    }

    override fun setName(name: String?) {

    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // initializeView has to run after inflation because it looks up child views by ID.
        this.view?.initializeView()
    }

    override fun onStart() {
        super.onStart()
        disableMenuButton()
        setTitle("Sicherheitshinweise")
        setBigTitlebarIconAndDesc(R.drawable.securitynote, "Lesen und akzeptieren Sie die folgenden Sicherheitshinweise")
        // Marks this screen as the first of four steps in the big title bar.
        addProgressToBigTitlebar(0, 4)
        // If view is still null, the helper receives null as the dropdown anchor.
        TitlebarMoreButtonHelper.generateDropdownOnboarding(this.view?.dropdown, this)
        enableLeftMultiPurposeButton(R.drawable.close_icon, View.OnClickListener { mActivity.handleBackButton() })
    }
    val viewListener: IAcceptanceViewListener = object : IAcceptanceViewListener {
        override fun onAcceptClicked() {
            // Replaces this screen with the permissions step of the onboarding.
            mViewController.changeFragment(PermissionsFragment.newInstance(),false,true)

        }
    }
}
