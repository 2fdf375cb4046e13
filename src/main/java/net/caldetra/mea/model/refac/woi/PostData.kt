package net.caldetra.mea.model.refac.woi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A new post or comment as it is sent to a wall: anonym is "yes" or "no"; a comment names the post it answers. */
data class PostData(

        @SerializedName("post_text")
        @Expose
        val text: String,

        @SerializedName("anonym")
        @Expose
        val anonym: String,

        @SerializedName("post_image")
        @Expose
        val image: String?,

        @SerializedName("post_parent_id")
        @Expose
        val parentId: Long?
)
