package net.caldetra.mea.model.refac.config

import net.caldetra.mea.model.greenDao.Languages
import net.caldetra.mea.model.greenDao.MetaFieldOptions
import net.caldetra.mea.model.greenDao.MetaFields
import net.caldetra.mea.model.greenDao.SAML

/** The app's global config, with the texts of the requested language and the global profile's fields. */
data class GlobalConfig(
        val splashscreenImage: String? = null,
        val splashscreenPosition: String? = null,
        val twoFactorAuthEnabled: Boolean = false,
        val brandingMeaLogoStart: Boolean = false,
        val brandingShowRealization: Boolean = false,
        val imprint: String? = null,
        val policy: String? = null,
        val policyPiwik: String? = null,
        val piwikId: String? = null,
        val terms: String? = null,
        val cookie: String? = null,
        val appVersion: String? = null,
        val languages: List<Languages> = emptyList(),
        val saml: List<SAML> = emptyList(),
        val metaFields: List<MetaFields> = emptyList(),
        val metaFieldOptions: List<MetaFieldOptions> = emptyList(),
        val language: String = "",
        val texts: Map<String, String> = emptyMap()
)
