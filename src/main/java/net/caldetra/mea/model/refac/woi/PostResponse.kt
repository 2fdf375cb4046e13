/*
 * Gson-mapped reply to a post submission, carrying a success string, the post id, a publication
 * flag and an optional ranking profile.
 */
package net.caldetra.mea.model.refac.woi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.caldetra.mea.model.refac.scanner.RankingProfile

/**
 * Every parameter has a default, so missing keys leave the nullable fields null and isPublished
 * true.
 */
data class PostResponse(

        @SerializedName("success")
        @Expose
        val status: String? = null,

        @SerializedName("id")
        @Expose
        val id: Long? = null,

        @SerializedName("is_published")
        @Expose
        val isPublished : Boolean = true,

        @SerializedName("profile")
        @Expose
        val profile : RankingProfile? = null
)
