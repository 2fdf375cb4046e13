/*
 * Sends one tracking request for a full-screen ad, recording whether the user opened it or
 * cancelled it, and reports the outcome to the caller's two callbacks. The request is built, given
 * its loading type and handlers, and only then enqueued.
 */
package net.caldetra.mea.view.fragments.fullscreenAds

import net.caldetra.mea.model.refac.fullscreenads.AdTracking
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType

object FullScreenAdsController {

    fun sendAdTracking(adId: Long, clickedOn: ClickedOn, conventionId: String, successHandler: (String) -> Unit, errorHandler: (Int) -> Unit) {
        val adTracking = AdTracking(
            adId,
            clickedOn.responseValue
        )

        val call = PCall(NetworkController.api.trackAd(conventionId, adTracking))
        call.setLoadingType(eLoadingType.NOTIFICATION)
        // The response body reaches the caller only as its toString() text.
        call.onSuccess(successHandler = { _, response ->
            successHandler(response.toString())
        })
        // Only the HTTP status is passed on; the other two error values are dropped.
        call.onError(errorHandler = { httpStatus, _, _ ->
            errorHandler(httpStatus)
        })
        call.enqueue()
    }

    /**
     * Each constant carries the string sent as the click value, e.g. CANCEL sends "cancel".
     */
    enum class ClickedOn(val responseValue: String) {
        AD("on_ad"),
        CANCEL("cancel")
    }
}
