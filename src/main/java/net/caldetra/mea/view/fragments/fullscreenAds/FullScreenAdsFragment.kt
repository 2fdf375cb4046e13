/*
 * Shows the current convention's first stored full-screen ad and reacts to the user closing or
 * tapping it. onCreateView inflates the layout and hands viewListener to it. onViewCreated then
 * queries the local database for the ads of the current convention. It either fills the view from
 * the first ad and calls setFullscreenAdsTimer, or dismisses the dialog when there are none. Both
 * listener callbacks report a tracking event through FullScreenAdsController for adList[0] and
 * then dismiss.
 */
package net.caldetra.mea.view.fragments.fullscreenAds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.FullScreenAds
import net.caldetra.mea.model.greenDao.FullScreenAdsDao
import net.caldetra.mea.network.core.Endpoints
import net.caldetra.mea.view.fragments.MeaFragment

class FullScreenAdsFragment : MeaFragment() {

    companion object {
        private val TAG = FullScreenAdsFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): FullScreenAdsFragment {
            return FullScreenAdsFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    private var view: IFullScreenAdsView? = null
    /**
     * Stays empty until onViewCreated runs the query; the callbacks index element 0, so they
     * depend on that query having returned at least one ad.
     */
    private var adList: List<FullScreenAds> = emptyList()

    val viewListener: IFullScreenAdsView.IFullScreenAdsViewListener = object : IFullScreenAdsView.IFullScreenAdsViewListener {
        override fun onCloseClicked() {
            sendAdTrackingRequest(FullScreenAdsController.ClickedOn.CANCEL)
            dialog?.dismiss()
        }

        override fun onAdClicked() {
            sendAdTrackingRequest(FullScreenAdsController.ClickedOn.AD)
            // Links containing the custom schema are deep links, all others open in a fragment.
            if (adList[0].link.contains(mActivity.resources.getString(R.string.custom_schema)))
                mViewController.deepLinkNavigation(adList[0].link)
            else
                mViewController.changeFragment(adList[0].link, true, false, false)
            dialog?.dismiss()
        }
    }

    override fun getName(): String = ""

    override fun setName(mName: String?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val parentView = inflater.inflate(R.layout.fragment_fullscreen_ads, container, false)
        // The cast throws if the layout's root view is not a FullScreenAdsViewImpl.
        view = parentView as FullScreenAdsViewImpl
        view?.viewListener = viewListener
        useFullScreen = true
        return view as FullScreenAdsViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)


        // Filters by the stored convention_id equal to the current convention string; if several
        // ads match, only the first is ever used.
        adList = mDaoSession.fullScreenAdsDao.queryBuilder().where(
            FullScreenAdsDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
            .build()
            .list()

        if (adList.isNotEmpty()) {
            view?.let {
                // The stored image value is a path that gets appended to the backend's address.
                it.adImageURL = Endpoints.C_BASE_URL + adList[0].image
                it.adImageAltText = adList[0].alt_text
                it.initializeView()
            }
            // Reached only when an ad was actually put into the view.
            mGlobalPreferences.setFullscreenAdsTimer()
        }
        else
            dialog?.dismiss()
    }

    /**
     * Both handlers ignore their results, so a failed tracking call changes nothing in the UI.
     */
    private fun sendAdTrackingRequest(clickedOn: FullScreenAdsController.ClickedOn) {
        FullScreenAdsController.sendAdTracking(
            adId = adList[0].id,
            conventionId = adList[0].convention_id.toString(),
            clickedOn = clickedOn,
            successHandler = { _ -> },
            errorHandler = { _ -> }
        )
    }
}
