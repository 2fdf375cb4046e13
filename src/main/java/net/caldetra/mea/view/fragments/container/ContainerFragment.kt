/*
 * Hosts the market instance list. The fragment inflates the layout and casts it to
 * ContainerViewImpl, wires in the listener, and initialises the view once it exists. On every
 * start it fetches the version and instances, keeping the refresh indicator on until the fetch
 * callback runs. mAbleToRefresh is shared with ContainerFragmentViewListener, which uses it to
 * block swipe refreshes during the cooldown or while a search filter is active.
 */
package net.caldetra.mea.view.fragments.container

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.refac.MarketController

class ContainerFragment : Fragment() {
    internal var view: IContainerView? = null
    /**
     * Read and written by ContainerFragmentViewListener; false blocks swipe refresh.
     */
    internal var mAbleToRefresh = true

    private val viewListener = ContainerFragmentViewListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window comes from the activity that Controller reports as current, not from this
        // fragment's host. The light-status flag makes the icons dark so they stay visible on
        // white.
        if (Build.VERSION.SDK_INT >= 23) { /*Make statusbar color white with dark icons on API >= 23*/
            val activity = Controller.getInstance().currentActivity
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Color.WHITE

            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a ContainerViewImpl, otherwise this cast throws.
        view = inflater.inflate(R.layout.container_fragment, container, false) as ContainerViewImpl
        view?.viewListener = viewListener

        return (view as ContainerViewImpl)
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // Runs after onCreateView has attached the listener, so the view can report events from
        // the start.
        view?.initializeView()
    }

    override fun onStart() {
        super.onStart()
        MarketController.fetchVersion()
        reqMarketInstances()
    }

    /**
     * Turns the indicator on before the request; only the completion callback refreshes the list
     * and turns the indicator off.
     */
    internal fun reqMarketInstances() {
        view?.isRefreshing = true

        MarketController.fetchInstances({
            view?.notifyDataSetChanged()
            view?.isRefreshing = false
        })
    }

    companion object {
        private val TAG = ContainerFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): ContainerFragment {
            val fragment = ContainerFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
