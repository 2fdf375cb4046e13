package net.caldetra.mea.util.localization

import android.content.Context
import androidx.annotation.StringRes
import net.caldetra.mea.Main
import net.caldetra.mea.settings.GlobalPreferences

/**
 * The app's texts in the chosen language, from the downloaded language data: the current
 * convention's texts first, then the global ones. A key without a text shows its name.
 */
object L {

    private fun texts(conventionId: String) =
            Main.getContext().getSharedPreferences("mea_texts_$conventionId", Context.MODE_PRIVATE)

    /** Stores the texts of a language for a convention ("" for the global ones). */
    fun storeTexts(conventionId: String, language: String, texts: Map<String, String>) {
        texts(conventionId).edit().clear().putString(LANGUAGE, language).apply {
            texts.forEach { (key, text) -> putString(key, text) }
        }.apply()
    }

    @JvmStatic
    operator fun get(key: LKey): String {
        val current = GlobalPreferences.getInstance().currentConventionString
        val preferred = if (current.isNotEmpty()) texts(current).getString(key.name, null) else null
        return preferred ?: texts("").getString(key.name, null) ?: key.name
    }

    @JvmStatic
    fun str(@StringRes id: Int, vararg args: Any?): String = Main.getContext().getString(id, *args)

    private const val LANGUAGE = "_language"
}
