/*
 * On each start the list is drawn from the stored conventions and a fetch begins. When the fetch
 * completes, the list is drawn again if the fragment is still added. Each row makes its convention
 * the current one and then enters it.
 */
package net.caldetra.mea.view.fragments.convention.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import net.caldetra.mea.R
import net.caldetra.mea.controll.ConventionController
import net.caldetra.mea.util.EnterConventionHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.MeaFragment

/** The global list of conventions; a tap enters one. */
class ConventionOverviewFragment : MeaFragment() {

    /**
     * Defaults to "convention-overview"; setName turns null into an empty string.
     */
    private var name = "convention-overview"

    override fun getName() = name

    override fun setName(name: String?) {
        this.name = name ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_convention_overview, container, false)

    override fun onStart() {
        super.onStart()
        setTitle(L[LKey.CONVENTIONS_LBL_TITLE])
        disableMenuButton()
        showConventions()
        ConventionController.fetchConventions { if (isAdded) showConventions() }
    }

    private fun showConventions() {
        // Returns without drawing when the view is gone, which the late fetch callback can run
        // into.
        val list = view?.findViewById<LinearLayout>(R.id.conventionList) ?: return
        // Clearing first keeps a redraw from doubling the rows.
        list.removeAllViews()
        ConventionController.storedConventions().forEach { convention ->
            val row = layoutInflater.inflate(R.layout.item_convention, list, false) as MeaRegularTextView
            row.text = convention.name
            row.setOnClickListener {
                // The convention is set before entering, because enterConvention takes no id.
                ConventionController.setCurrentConvention(convention.id)
                EnterConventionHelper.enterConvention()
            }
            list.addView(row)
        }
    }
}
