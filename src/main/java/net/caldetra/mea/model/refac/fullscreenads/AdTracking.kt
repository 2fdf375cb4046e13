/*
 * Gson-mapped payload pairing an ad id with its fullscreen click value under snake_case JSON keys.
 */
package net.caldetra.mea.model.refac.fullscreenads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdTracking(
        @SerializedName("ad_id")
        @Expose
        var adID: Long,

        @SerializedName("ad_fullscreen_click")
        @Expose
        var clicked: String
)
