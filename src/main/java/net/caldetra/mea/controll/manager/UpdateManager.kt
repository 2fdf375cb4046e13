/*
 * Each update first fetches the global version table. It then starts a download for the current
 * convention's config, offline data or persons wherever the remote version differs from the stored
 * one. A shared counter of pending steps counts the version fetch and each download. When the
 * counter falls to zero, the callbacks handed to updateConvention run once and are dropped. A
 * version is stored only in its download's success path, after the data itself.
 */
package net.caldetra.mea.controll.manager

import android.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.refac.VersionController
import net.caldetra.mea.model.greenDao.LanguagesDao
import net.caldetra.mea.model.refac.config.ConventionConfig
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import org.greenrobot.greendao.AbstractDao
import retrofit2.Call

/**
 * Keeps the current convention's data up to date: its config, its offline data and its persons
 * are downloaded when their versions on the backend differ from the stored ones. Listeners hear
 * when an update has ended, whether it succeeded or not.
 */
object UpdateManager {

    /**
     * These run when an entity download ends and when the version fetch fails, so one update can
     * call them more than once.
     */
    private val listeners = LinkedHashSet<() -> Unit>()
    private val gson = Gson()

    fun addUpdateListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeUpdateListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    /**
     * This also ends one pending step through downloadEnded; with nothing pending, the counter is
     * clamped back to zero.
     */
    fun notifyListenersUpdateEnded() {
        listeners.toList().forEach { it() }
        downloadEnded()
    }

    /** Downloads of the running update that have not ended yet, and who waits for them. */
    private var pending = 0
    private val whenDone = ArrayList<() -> Unit>()

    /** Downloads what changed for the current convention; [done] runs when all have ended. */
    fun updateConvention(done: (() -> Unit)? = null) {
        val conventionId = GlobalPreferences.getInstance().currentConventionString
        // Without a current convention nothing is fetched and done never runs.
        if (conventionId.isEmpty()) return
        done?.let { whenDone.add(it) }
        // The stored colours are applied at once, before any network reply.
        applyColors(conventionId)
        // This step is the version fetch itself; it ends in the downloadEnded below or, on
        // failure, through notifyListenersUpdateEnded.
        pending++
        VersionController.fetchGlobalVersions({ versions ->
            versions.conventions[conventionId]?.let { remote ->
                val preferences = GlobalPreferences.getInstance()
                // Each download raises pending before the fetch's own step ends, so the counter
                // cannot reach zero early. Example: offline and persons differ, so pending goes 1,
                // 2, 3, then back to 2 at downloadEnded, and done runs once the second of them has
                // stored its rows. A convention missing from the table starts no download.
                if (remote.config != preferences.getVersionConfig(conventionId)) downloadConfig(conventionId, remote.config)
                if (remote.offline != preferences.getVersionOffline(conventionId)) downloadOffline(conventionId, remote.offline)
                if (remote.persons != preferences.getVersionPersons(conventionId)) downloadPersons(conventionId, remote.persons)
            }
            downloadEnded()
        }, { notifyListenersUpdateEnded() })
    }

    private fun downloadEnded() {
        // This returns while other steps still run; at zero or below, the counter is reset to zero
        // so a surplus call cannot leave it negative.
        if (--pending > 0) return
        pending = 0
        // The list is copied and cleared before the callbacks run, so a callback that starts a new
        // update queues its done for that new update.
        val waiting = whenDone.toList()
        whenDone.clear()
        waiting.forEach { it() }
    }

    private fun downloadConfig(conventionId: String, version: Int) {
        pending++
        val preferences = GlobalPreferences.getInstance()
        // The config is fetched in the language chosen for this convention.
        val call = PCall(NetworkController.api.getConventionConfig(conventionId, preferences.getChosenLanguage(conventionId)))
        call.setLoadingType(eLoadingType.NOTIFICATION)
        call.onSuccess { _, config ->
            storeConfig(conventionId, config)
            preferences.setVersionConfig(version, conventionId)
            DownloadConfigDone(conventionId)
        }
        call.onError { _, _, _ -> DownloadConfigKeepConvention() }
        call.onExecutionError { DownloadConfigKeepConvention() }
        call.enqueue()
    }

    private fun downloadOffline(conventionId: String, version: Int) {
        downloadEntities(conventionId, NetworkController.api.getOfflineData(conventionId), DownloadOfflineReset) {
            GlobalPreferences.getInstance().setVersionOffline(version, conventionId)
        }
    }

    private fun downloadPersons(conventionId: String, version: Int) {
        downloadEntities(conventionId, NetworkController.api.getPersons(conventionId), DownloadPersonReset) {
            GlobalPreferences.getInstance().setVersionPersons(version, conventionId)
        }
    }

    /** Stores the rows of a convention's data download, then its version; a failure runs [reset]. */
    private fun downloadEntities(conventionId: String, request: Call<JsonObject>, reset: (Int) -> Unit, storeVersion: () -> Unit) {
        pending++
        val call = PCall(request)
        call.setLoadingType(eLoadingType.NOTIFICATION)
        // Rows are stored first, then the version, then listeners are told and the pending step
        // ends. An error only runs reset, with 0 as the code when the call could not execute.
        call.onSuccess { _, data ->
            storeEntities(conventionId, data)
            storeVersion()
            notifyListenersUpdateEnded()
        }
        call.onError { code, _, _ -> reset(code) }
        call.onExecutionError { reset(0) }
        call.enqueue()
    }

    /** The convention's colours, features, menu, languages and texts. */
    fun storeConfig(conventionId: String, config: ConventionConfig) {
        val preferences = GlobalPreferences.getInstance()
        // The colours go in as a JSON array in this order; applyColors reads them back by index 0
        // to 3, so both places must keep the same order.
        preferences.putString("conv.$conventionId.colors", gson.toJson(listOf(config.corporateColor, config.contrastColor, config.backgroundColor, config.fontColor)))
        config.features.forEach { (name, enabled) -> preferences.putConventionFlag(conventionId, name, enabled) }
        preferences.putString("conv.$conventionId.menu", config.menu.toString())
        DatabaseController.getDaoSession().languagesDao.apply {
            // Only this convention's languages are replaced; conventionId must be numeric or
            // toLong throws.
            queryBuilder().where(LanguagesDao.Properties.Convention_id.eq(conventionId.toLong())).buildDelete().executeDeleteWithoutDetachingEntities()
            // Ids are cleared so the inserted rows do not reuse the downloaded keys.
            config.languages.forEach { it.id = null; it.convention_id = conventionId.toLong() }
            insertInTx(config.languages)
        }
        L.storeTexts(conventionId, config.language, config.texts)
        // Only the current convention recolours the screens.
        if (conventionId == preferences.currentConventionString) applyColors(conventionId)
    }

    /** Gives the screens the stored colours of the convention. */
    fun applyColors(conventionId: String) {
        // When nothing is stored, the value reads as an empty array, so all four colours are
        // handed over as null.
        val colors = gson.fromJson(GlobalPreferences.getInstance().getString("conv.$conventionId.colors").ifEmpty { "[]" }, Array<String?>::class.java)
        MeaColor.getInstance().setColors(colors.getOrNull(0), colors.getOrNull(1), colors.getOrNull(2), colors.getOrNull(3))
    }

    /** Replaces the stored rows of each entity named in the data ({"Exhibitor": [...], ...}). */
    private fun storeEntities(conventionId: String, data: JsonObject) {
        val session = DatabaseController.getDaoSession()
        session.runInTx {
            data.entrySet().forEach { (name, rows) ->
                val type = Class.forName("net.caldetra.mea.model.greenDao.$name")
                @Suppress("UNCHECKED_CAST")
                val dao = session.getDao(type) as AbstractDao<Any, Any>
                // Entities with a convention_id column lose only this convention's rows; all
                // others are emptied completely.
                val byConvention = dao.properties.firstOrNull { it.name == "convention_id" }
                if (byConvention != null) {
                    dao.queryBuilder().where(byConvention.eq(conventionId.toLong())).buildDelete().executeDeleteWithoutDetachingEntities()
                } else {
                    dao.deleteAll()
                }
                dao.insertOrReplaceInTx(rows.asJsonArray.map { gson.fromJson(it, type) })
            }
        }
        // The deletes keep cached entities attached, so the session cache is cleared here to avoid
        // serving stale objects.
        session.clear()
    }

    /** Tells the user when the backend names a newer version of the app than this one. */
    fun checkAppUpdate(appVersion: String?) {
        if (appVersion.isNullOrEmpty()) return
        val context = Main.getContext()
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: return
        // Only a strictly newer backend version shows the dialog.
        if (compareVersions(appVersion, installed) <= 0) return
        val activity = Controller.getInstance().currentActivity ?: return
        AlertDialog.Builder(activity)
                .setMessage(context.getString(R.string.app_update_available, appVersion))
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    /** Compares dotted version names by their numbers. */
    fun compareVersions(a: String, b: String): Int {
        // Parts that are not numbers, and missing parts, count as 0. For example, comparing "2.10"
        // with "2.9" is positive because 10 > 9, and "1.0" equals "1".
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
