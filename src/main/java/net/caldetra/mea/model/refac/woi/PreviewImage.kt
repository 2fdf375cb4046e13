package net.caldetra.mea.model.refac.woi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The preview of a post's image, as the feed carries it in post_image_preview. */
data class PreviewImage(

        @SerializedName("current")
        @Expose
        val currentPreview: String? = null
)
