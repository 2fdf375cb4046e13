package net.caldetra.mea.model.refac.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** One notification of the user in a convention. */
data class AppNotification(
        @SerializedName("id")
        @Expose
        val id: Long? = null,

        @SerializedName("title")
        @Expose
        val title: String? = null,

        @SerializedName("text")
        @Expose
        val text: String? = null
)
