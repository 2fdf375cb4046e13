package net.caldetra.mea.controll.refac

import net.caldetra.mea.model.refac.notification.AppNotification
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType

/** The user's notifications of a convention, fetched from the server. */
object NotificationController {

    fun fetchNotifications(conventionId: String, success: (List<AppNotification>) -> Unit, error: (Int) -> Unit) {
        val call = PCall(NetworkController.api.getNotifications(conventionId))
        call.setLoadingType(eLoadingType.NOTIFICATION)
        call.onSuccess { _, notifications -> success(notifications) }
        call.onError { code, _, _ -> error(code) }
        call.enqueue()
    }
}
