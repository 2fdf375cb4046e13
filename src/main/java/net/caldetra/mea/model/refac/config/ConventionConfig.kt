package net.caldetra.mea.model.refac.config

import com.google.gson.JsonArray
import net.caldetra.mea.model.greenDao.Languages

/** A convention's config: its colours, features, main menu and texts. */
data class ConventionConfig(
        val corporateColor: String? = null,
        val contrastColor: String? = null,
        val backgroundColor: String? = null,
        val fontColor: String? = null,
        val features: Map<String, Boolean> = emptyMap(),
        val menu: JsonArray = JsonArray(),
        val languages: List<Languages> = emptyList(),
        val language: String = "",
        val texts: Map<String, String> = emptyMap()
)
