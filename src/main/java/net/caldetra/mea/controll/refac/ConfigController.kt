package net.caldetra.mea.controll.refac

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.manager.DownloadConfigReset
import net.caldetra.mea.model.greenDao.LanguagesDao
import net.caldetra.mea.model.greenDao.MetaFieldOptionsDao
import net.caldetra.mea.model.greenDao.MetaFieldsDao
import net.caldetra.mea.model.refac.config.GlobalConfig
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.AppSettings
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.localization.L
import java.io.File

/**
 * Fetches the global config in the chosen language and stores it: settings, the global
 * languages, the SAML providers, the global profile's fields (convention id 0) and the texts.
 * The splash image is downloaded when it is new.
 */
object ConfigController {

    fun fetchGlobalConfig(handler: (GlobalConfig) -> Unit) {
        val preferences = GlobalPreferences.getInstance()
        val call = PCall(NetworkController.api.getGlobalConfig(preferences.getChosenLanguage("")))
        call.setLoadingType(eLoadingType.NOTIFICATION)
        call.onSuccess { _, config ->
            store(config)
            handler(config)
        }
        call.onError { _, _, _ -> DownloadConfigReset() }
        call.onExecutionError { DownloadConfigReset() }
        call.enqueue()
    }

    private fun store(config: GlobalConfig) {
        GlobalPreferences.getInstance().apply {
            putString("splashscreenImage", config.splashscreenImage)
            putString("splashscreenPosition", config.splashscreenPosition)
            putBoolean("twoFactorAuthEnabled", config.twoFactorAuthEnabled)
            putBoolean("brandingMeaLogoStart", config.brandingMeaLogoStart)
            putBoolean("brandingShowRealization", config.brandingShowRealization)
            putString("imprint", config.imprint)
            putString("policy", config.policy)
            putString("policyPiwik", config.policyPiwik)
            putString("piwikId", config.piwikId)
            putString("terms", config.terms)
            putString("cookie", config.cookie)
            putString("appVersion", config.appVersion)
            setVersionConfig(versionGlobal, "")
        }
        DatabaseController.getDaoSession().apply {
            languagesDao.queryBuilder().where(LanguagesDao.Properties.Convention_id.eq(0L)).buildDelete().executeDeleteWithoutDetachingEntities()
            config.languages.forEach { it.id = null; it.convention_id = 0L }
            languagesDao.insertInTx(config.languages)
            samlDao.deleteAll()
            samlDao.insertInTx(config.saml)
            metaFieldsDao.queryBuilder().where(MetaFieldsDao.Properties.Convention_id.eq(0L)).buildDelete().executeDeleteWithoutDetachingEntities()
            config.metaFields.forEach { it.convention_id = 0L }
            metaFieldsDao.insertOrReplaceInTx(config.metaFields)
            metaFieldOptionsDao.queryBuilder().where(MetaFieldOptionsDao.Properties.Convention_id.eq(0L)).buildDelete().executeDeleteWithoutDetachingEntities()
            config.metaFieldOptions.forEach { it.convention_id = 0L }
            metaFieldOptionsDao.insertOrReplaceInTx(config.metaFieldOptions)
            clear()
        }
        L.storeTexts("", config.language, config.texts)
        config.splashscreenImage?.takeIf { it.startsWith("http") }?.let {
            FileDownloadController.download(it, File(AppSettings.rootDir, "CachedPictures/" + it.hashCode()))
        }
    }
}
