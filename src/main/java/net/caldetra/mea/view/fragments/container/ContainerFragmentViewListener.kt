/*
 * Handles user actions from the container view. It opens the event-code dialog, switches to the
 * scanner or imprint fragments, and decides whether a swipe refresh may run. It reads and writes
 * the fragment's mAbleToRefresh, which the refresh cooldown and the search filter both control.
 */
package net.caldetra.mea.view.fragments.container

import android.os.Handler
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.view.dialogs.ContainerEnterInstanceDialogHelper
import net.caldetra.mea.view.fragments.container.imprint.ContainerImprintFragment
import net.caldetra.mea.view.fragments.container.scanner.EventCodeScannerFragment
import java.util.concurrent.TimeUnit

class ContainerFragmentViewListener(private val fragment: ContainerFragment) : IContainerView.IContainerViewListener {

    /** Whether a search query filters the list; the cooldown's end leaves refresh off meanwhile. */
    private var filterActive = false

    override fun onEventCodeClicked() {
        val dialog = ContainerEnterInstanceDialogHelper.createDialog(null)
        dialog.show()
    }

    override fun onScannerClicked() {
        ViewController.getInstance().changeFragment(EventCodeScannerFragment.newInstance(), true, true, false)
    }

    /**
     * Returns true only when a refresh was actually started. While the cooldown or a filter holds
     * the gate closed, it returns false and sends no request.
     */
    override fun onSwipeRefresh(): Boolean {
        if (fragment.mAbleToRefresh) {
            fragment.mAbleToRefresh = false

            // Handler() binds to the calling thread's looper, so this must run on a looper thread
            // such as the main thread.
            val handler = Handler()
            // allow refreshing again after one minute, unless a search filter is active by then
            handler.postDelayed(Runnable { if (!filterActive) fragment.mAbleToRefresh = true }, TimeUnit.MINUTES.toMillis(1))

            fragment.reqMarketInstances()
            return true
        }

        return false
    }

    override fun onMoreItemClicked(pageId: Int) {
        ViewController.getInstance().changeFragment(ContainerImprintFragment.newInstance(pageId), true, true, false)
    }

    /**
     * Whitespace and control characters up to ' ' are trimmed. For example, "  " counts as empty:
     * the filter is cleared and refresh is enabled again. Any visible text filters the list and
     * disables refresh.
     */
    override fun onSearchQueryChanged(text: String) {
        filterActive = text.trim { it <= ' ' }.isNotEmpty()
        if (text.trim { it <= ' ' }.isEmpty()) {
            fragment.mAbleToRefresh = true
            fragment.view?.setFilterConstraint("")
        } else {
            fragment.mAbleToRefresh = false
            fragment.view?.setFilterConstraint(text)
        }
    }
}
