package net.caldetra.mea.util

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import net.caldetra.mea.R
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.globalSetup.login.LoginController

/**
 * The "more" button of the onboarding screens' title bar. It opens a small menu in the screen's
 * dropdown layer (a full-size layout that closes the menu when tapped outside it); the menu lets
 * a logged-in user log out, which leads back to the start screen.
 */
object TitlebarMoreButtonHelper {

    /** [dropdown]: the dropdown layer, or a screen's view that holds it (R.id.clickToHideMoreButton). */
    fun generateDropdownOnboarding(dropdown: View?, fragment: MeaFragment) {
        val layer = (if (dropdown?.id == R.id.clickToHideMoreButton) dropdown else dropdown?.findViewById(R.id.clickToHideMoreButton)) as? ViewGroup ?: return
        layer.visibility = View.GONE
        layer.setOnClickListener { layer.visibility = View.GONE }
        if (!UserManager.isLoggedIn()) return
        fragment.enableRightMultiPurposeButton("\u22ee") {
            layer.visibility = if (layer.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        layer.removeAllViews()
        val menu = LinearLayout(layer.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(MeaColor.getInstance().backgroundColor)
            elevation = Utils.convertDpToPixel(4f)
        }
        val logout = MeaRegularTextView(layer.context).apply {
            text = L[LKey.USER_BTN_LOGOUT]
            gravity = Gravity.CENTER_VERTICAL
            val padding = Utils.convertDpToPixel(16f).toInt()
            setPadding(padding, padding, padding, padding)
            setOnClickListener {
                layer.visibility = View.GONE
                LoginController.logout(null, null)
                LoginController.internalLogout()
            }
        }
        AccessibilityHelper.setViewButtonRole(logout)
        menu.addView(logout)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        layer.addView(menu, params)
    }
}
