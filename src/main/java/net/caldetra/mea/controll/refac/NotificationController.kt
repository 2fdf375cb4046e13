package net.caldetra.mea.controll.refac

import net.caldetra.mea.model.refac.notification.AppNotification
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType

/** The user's notifications of a convention, fetched from the server. */
object NotificationController {

    private var lastConvention: String? = null
    private var lastNotifications: List<AppNotification> = emptyList()

    /** The notifications of the convention's last fetch (none before one). */
    @JvmStatic
    fun fetchedNotifications(conventionId: String) = if (conventionId == lastConvention) lastNotifications else emptyList()

    fun fetchNotifications(conventionId: String, success: (List<AppNotification>) -> Unit, error: (Int) -> Unit) {
        val call = PCall(NetworkController.api.getNotifications(conventionId))
        call.setLoadingType(eLoadingType.NOTIFICATION)
        call.onSuccess { _, notifications ->
            lastConvention = conventionId
            lastNotifications = notifications
            success(notifications)
        }
        call.onError { code, _, _ -> error(code) }
        call.enqueue()
    }
}
