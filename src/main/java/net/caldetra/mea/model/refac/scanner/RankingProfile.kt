package net.caldetra.mea.model.refac.scanner

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The user's gamification score and rank in a convention, as a server answer carries it. */
data class RankingProfile(
        @SerializedName("convention_id")
        @Expose
        val conventionId: Long? = null,

        @SerializedName("first_gamification_points")
        @Expose
        val firstGamificationPoints: Boolean? = null,

        @SerializedName("score")
        @Expose
        val score: Int? = null,

        @SerializedName("rank")
        @Expose
        val rank: Int? = null,

        @SerializedName("person_id")
        @Expose
        val personId: String? = null
)
