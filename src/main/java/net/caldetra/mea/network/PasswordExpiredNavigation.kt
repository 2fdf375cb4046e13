/*
 * Opens the password-expired profile screen via deep link, putting the current convention in the
 * path when one is set.
 */
package net.caldetra.mea.network

import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.settings.GlobalPreferences

object PasswordExpiredNavigation : Runnable {
    override fun run() {
        val url = if (GlobalPreferences.getInstance().currentConventionLong == null) {
            "net.caldetra.mea.iicagm://profile/pw-expired"
        } else {
            "net.caldetra.mea.iicagm://${GlobalPreferences.getInstance().currentConventionString}/profile/pw-expired"
        }
        ViewController.getInstance().deepLinkNavigation(url)
    }
}
