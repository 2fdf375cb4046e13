package net.caldetra.mea.controll

import net.caldetra.mea.model.greenDao.Languages
import net.caldetra.mea.settings.GlobalPreferences

/** Chooses the language of the app's texts. */
object LanguageController {

    /** Chooses the language for its convention (or globally); false when it has no code. */
    fun selectLanguage(language: Languages): Boolean {
        val code = language.code ?: return false
        val conventionId = language.convention_id?.takeIf { it != 0L }?.toString() ?: ""
        GlobalPreferences.getInstance().setChosenLanguage(conventionId, code)
        return true
    }
}
