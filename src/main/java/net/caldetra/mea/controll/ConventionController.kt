package net.caldetra.mea.controll

import net.caldetra.mea.interfaces.ConventionListener
import net.caldetra.mea.model.greenDao.Convention
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment

/** The conventions (events) of the user: fetching them, entering one and leaving it. */
object ConventionController {

    private val listeners = LinkedHashSet<ConventionListener.ConventionState>()

    fun addConventionStateListener(listener: ConventionListener.ConventionState) {
        listeners.add(listener)
    }

    fun removeConventionStateListener(listener: ConventionListener.ConventionState) {
        listeners.remove(listener)
    }

    /**
     * Fetches the conventions that the user (or a guest) may enter and stores them. The handler
     * gets the stored list, also when the fetch failed.
     */
    fun fetchConventions(handler: (List<Convention>) -> Unit) {
        val call = PCall(NetworkController.api.getConventions())
        call.setLoadingType(eLoadingType.VIEW)
        call.onSuccess { _, conventions ->
            DatabaseController.getDaoSession().conventionDao.apply {
                deleteAll()
                insertOrReplaceInTx(conventions)
            }
            handler(storedConventions())
        }
        call.onError { _, _, _ -> handler(storedConventions()) }
        call.onExecutionError { handler(storedConventions()) }
        call.enqueue()
    }

    fun storedConventions(): List<Convention> = DatabaseController.getDaoSession().conventionDao.loadAll()

    /** Makes the convention the current one and tells the listeners. */
    fun setCurrentConvention(conventionId: Long?) {
        val old = GlobalPreferences.getInstance().currentConventionLong
        GlobalPreferences.getInstance().currentConvention = conventionId?.toString() ?: ""
        if (old != conventionId) {
            listeners.toList().forEach { it.onConventionStateChanged(old, conventionId) }
        }
    }

    /** Leaves the current convention for the global list of conventions. */
    fun leaveToGlobal() {
        setCurrentConvention(null)
        ViewController.getInstance().changeFragment(ConventionOverviewFragment(), false, true, true)
    }
}
