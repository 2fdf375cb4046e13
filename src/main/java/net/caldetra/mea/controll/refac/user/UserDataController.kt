package net.caldetra.mea.controll.refac.user

import android.widget.Toast
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.refac.agenda.UserData
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import org.greenrobot.greendao.AbstractDao

/** Keeps the user's planner, custom events, reminders and bookings of the current convention in step with the backend. */
object UserDataController {

    /**
     * Sends the rows changed on the device (needSync) and stores all that the backend then holds.
     * Without a login the changes wait on the device. [done] runs after the answer, either way.
     */
    @JvmOverloads
    fun syncUserData(done: (() -> Unit)? = null) {
        val conventionId = GlobalPreferences.getInstance().currentConventionString
        if (!UserManager.isLoggedIn() || conventionId.isEmpty()) {
            done?.invoke()
            return
        }
        val session = DatabaseController.getDaoSession()
        val changes = UserData(changed(session.plannerDao, conventionId), changed(session.customEventDao, conventionId),
                changed(session.reminderDao, conventionId))
        PCall(NetworkController.api.syncUserData(conventionId, changes)).enqueue({
            store(conventionId, it)
            done?.invoke()
        }, { _, _, _ -> done?.invoke() })
    }

    /** Books a place in the block, or cancels the booking; [done] runs after the answer. */
    fun book(blockId: Long, book: Boolean, done: () -> Unit) {
        val conventionId = GlobalPreferences.getInstance().currentConventionString
        val api = NetworkController.api
        PCall(if (book) api.bookBlock(conventionId, blockId) else api.cancelBooking(conventionId, blockId)).enqueue({
            store(conventionId, it)
            done()
        }, { _, error, _ ->
            error?.message?.let { Toast.makeText(Controller.getInstance().currentActivity, it, Toast.LENGTH_LONG).show() }
            done()
        })
    }

    private fun <T> changed(dao: AbstractDao<T, *>, conventionId: String): List<T> =
            dao.queryBuilder().where(property(dao, "convention_id").eq(conventionId.toLong()), property(dao, "needSync").eq(true)).list()

    /** Replaces the convention's stored user data with the backend's. */
    private fun store(conventionId: String, data: UserData) {
        val session = DatabaseController.getDaoSession()
        session.runInTx {
            replace(session.plannerDao, conventionId, data.planner)
            replace(session.customEventDao, conventionId, data.customEvents)
            replace(session.reminderDao, conventionId, data.reminders)
            replace(session.bookingDao, conventionId, data.bookings)
        }
    }

    private fun <T> replace(dao: AbstractDao<T, *>, conventionId: String, rows: List<T>?) {
        dao.queryBuilder().where(property(dao, "convention_id").eq(conventionId.toLong())).buildDelete().executeDeleteWithoutDetachingEntities()
        dao.detachAll()
        dao.insertInTx(rows ?: emptyList())
    }

    private fun property(dao: AbstractDao<*, *>, name: String) = dao.properties.first { it.name == name }
}
