/*
 * Shows the current convention's notifications as a scrolling column of cards under the menu
 * button. They are fetched from NotificationController only for a logged-in user; otherwise the
 * list stays empty.
 */
package net.caldetra.mea.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import net.caldetra.mea.R
import net.caldetra.mea.controll.refac.NotificationController
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.view.adapter.NotificationDashboardAdapter

/** The user's notifications of the current convention, as the backend has them now. */
class NotificationCenterFragment : MeaFragment() {

    private var name = "notification-center"

    override fun getName() = name

    override fun setName(name: String?) {
        // A null name becomes "".
        this.name = name ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        // Cards are added when the success callback runs. The failure callback does nothing, so an
        // error leaves an empty list.
        if (UserManager.isLoggedIn()) NotificationController.fetchNotifications(mGlobalPreferences.currentConventionString, { notifications ->
            for (notification in notifications) {
                val card = inflater.inflate(R.layout.item_notification_card, list, false)
                NotificationDashboardAdapter.bind(card, notification)
                list.addView(card)
            }
        }, {})
        // The list is wrapped in a ScrollView so that long lists scroll.
        return ScrollView(requireContext()).apply { addView(list) }
    }

    override fun onStart() {
        super.onStart()
        setTitle(getString(R.string.dashboard_notification_center))
        enableMenuButton()
    }
}
