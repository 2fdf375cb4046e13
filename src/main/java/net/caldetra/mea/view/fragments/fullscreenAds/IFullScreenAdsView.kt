/*
 * The fragment sets the ad fields and listener on this view, then calls initializeView to display
 * the ad.
 */
package net.caldetra.mea.view.fragments.fullscreenAds

import android.view.View

interface IFullScreenAdsView {
    var view: View?
    var viewListener: IFullScreenAdsViewListener?
    var adImageURL: String?
    var adImageAltText: String?

    fun initializeView()

    interface IFullScreenAdsViewListener {
        fun onCloseClicked()
        fun onAdClicked()
    }
}
