/*
 * Custom layout showing three mutually exclusive role buttons and a next button, set up by
 * initializeView after inflation. The hosting fragment sets roleLabelText and viewListener first.
 * initializeView then applies colors, labels and icons and wires the click handlers. Picking any
 * role unchecks the other two and enables the next button, which starts disabled and faded. A next
 * click is forwarded to viewListener.
 */
package net.caldetra.mea.view.fragments.geofencing.role

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.MeaRoleButton
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class RoleViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CoordinatorLayout(context, attrs, defStyleAttr), IRoleView {
    // The getter always returns this view itself
    override var view: View? = null
        get() = this
    override var roleLabelText: String? = null
    override var viewListener: IRoleView.IRoleViewListener? = null
    /**
     * Looked up again on every access, so it only resolves once the layout's children exist.
     */
    override val dropdown: View
        get() = findViewById<RelativeLayout>(R.id.clickToHideMoreButton)
    private val colors = MeaColor.getInstance()

    override fun initializeView() {
        setBackgroundColor(colors.backgroundColor)
        findViewById<MeaRegularTextView>(R.id.roleLabel).text = roleLabelText
        findViewById<MeaRegularTextView>(R.id.roleLabel).setTextColor(colors.fontColor)
        findViewById<MeaRoleButton>(R.id.driver).name = "Fahrer"
        findViewById<MeaRoleButton>(R.id.driver).icon = "\ueac2"
        findViewById<MeaRoleButton>(R.id.coDriver).name = "Beifahrer"
        findViewById<MeaRoleButton>(R.id.coDriver).icon = "\uea43"
        findViewById<MeaRoleButton>(R.id.bystander).name = "Mitfahrer"
        findViewById<MeaRoleButton>(R.id.bystander).icon = "\uea43"

        // Each role click unchecks the other two buttons and checks itself, so at most one role is
        // checked. It also makes next usable by enabling it and restoring full opacity.
        findViewById<MeaRoleButton>(R.id.driver).setOnClickListener({
            findViewById<MeaRoleButton>(R.id.coDriver).checked = false
            findViewById<MeaRoleButton>(R.id.bystander).checked = false
            findViewById<MeaRoleButton>(R.id.driver).checked = true
            findViewById<MeaButton>(R.id.nextButton).setEnabled(true)
            findViewById<MeaButton>(R.id.nextButton).alpha=1.0f

        })

        findViewById<MeaRoleButton>(R.id.coDriver).setOnClickListener({
            findViewById<MeaRoleButton>(R.id.driver).checked = false
            findViewById<MeaRoleButton>(R.id.bystander).checked = false
            findViewById<MeaRoleButton>(R.id.coDriver).checked = true
            findViewById<MeaButton>(R.id.nextButton).setEnabled(true)
            findViewById<MeaButton>(R.id.nextButton).alpha=1.0f
        })


        findViewById<MeaRoleButton>(R.id.bystander).setOnClickListener({
            findViewById<MeaRoleButton>(R.id.driver).checked = false
            findViewById<MeaRoleButton>(R.id.coDriver).checked = false
            findViewById<MeaRoleButton>(R.id.bystander).checked = true
            findViewById<MeaButton>(R.id.nextButton).setEnabled(true)
            findViewById<MeaButton>(R.id.nextButton).alpha=1.0f
        })


        // Next starts disabled at 25% opacity, so a role must be picked first. The role handlers
        // above only run on later clicks, so this does not undo their enabling.
        findViewById<MeaButton>(R.id.nextButton).text="Weiter zur Probefahrt"
        findViewById<MeaButton>(R.id.nextButton).isEnabled=false
        findViewById<MeaButton>(R.id.nextButton).alpha=0.25f

        findViewById<MeaButton>(R.id.nextButton).setOnClickListener(
                {
                    // With a null listener the click does nothing. The listener takes no argument,
                    // so the checked role stays in the buttons.
                    viewListener?.onNextClicked()
                }
        )
    }

    companion object
}
