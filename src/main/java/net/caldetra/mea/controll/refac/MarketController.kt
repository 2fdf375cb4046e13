package net.caldetra.mea.controll.refac

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.marketDao.Instances
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences

/** The container's marketplace: its version and the event instances that it offers, stored for the list. */
object MarketController {

    const val MARKET_VERSION = "marketVersion"

    fun fetchVersion() {
        val call = PCall(NetworkController.api.getMarketVersion())
        call.onSuccess { _, body -> GlobalPreferences.getInstance().putString(MARKET_VERSION, body.get("version")?.asString) }
        call.enqueue()
    }

    /** Fetches the instances that the user sees and stores them; [done] runs on the main thread, also after a failure. */
    fun fetchInstances(done: () -> Unit) {
        val call = PCall(NetworkController.api.getInstances())
        call.onSuccess { _, instances ->
            DatabaseController.getDaoSession().instancesDao.apply {
                deleteAll()
                insertOrReplaceInTx(instances)
            }
            done()
        }
        call.onError { _, _, _ -> done() }
        call.onExecutionError { done() }
        call.enqueue()
    }

    /** The instance that an event code opens; a wrong code comes back as the backend's error. */
    fun fetchInstanceByCode(code: String, success: (Instances) -> Unit, error: (Int, PError?, Boolean) -> Unit) {
        val call = PCall(NetworkController.api.enterInstance(code))
        call.setLoadingType(eLoadingType.VIEW)
        call.enqueue(success, error)
    }
}
