/*
 * Holds one post parsed by Gson from snake_case JSON and converts it into the WoiPost database
 * entity. Only postId is a constructor parameter; every other field is a mutable property filled
 * after construction. Reading dbEntity builds a fresh WoiPost on each access, copies the fields
 * across under the entity's own names, and turns the likeable string into a boolean.
 */
package net.caldetra.mea.model.refac.woi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.caldetra.mea.model.greenDao.WoiPost
import net.caldetra.mea.util.Utils

/**
 * postId defaults to 0, so JSON without post_id produces an entity keyed with 0.
 */
data class WoiEntry(

        @SerializedName("post_id")
        @Expose
        val postId: Long = 0
) {

    @SerializedName("person_id")
    @Expose
    var personId: String? = null
    @SerializedName("cms_author")
    @Expose
    var cmsAuthor: String? = null
    @SerializedName("cms_author_picture")
    @Expose
    var cmsAuthorPicture: String? = null
    @SerializedName("person_firstname")
    @Expose
    var personFirstName: String? = null
    @SerializedName("person_lastname")
    @Expose
    var personLastName: String? = null
    @SerializedName("person_title")
    @Expose
    var personTitle: String? = null
    @SerializedName("person_thumbnail")
    @Expose
    var personThumbnail: String? = null
    @SerializedName("person_photo")
    @Expose
    var personPhoto: String? = null
    @SerializedName("post_image")
    @Expose
    var image: String? = null
    @SerializedName("link")
    @Expose
    var link: String? = null
    /**
     * Only this object's currentPreview reaches the entity, not the whole preview object.
     */
    @SerializedName("post_image_preview")
    @Expose
    var imagePreview: PreviewImage? = null
    @SerializedName("post_image_height")
    @Expose
    var imageHeight: Double? = null
    @SerializedName("post_image_width")
    @Expose
    var imageWidth: Double? = null
    /**
     * Seconds-based Unix timestamp from post_date_unix_ts, stored on the entity as unixTs.
     */
    @SerializedName("post_date_unix_ts")
    @Expose
    var timestamp: Long = 0
    @SerializedName("wall_id")
    @Expose
    var wallId: Long? = null
    @SerializedName("post_root_id")
    @Expose
    var rootId: Long? = null
    @SerializedName("post_parent_id")
    @Expose
    var parentId: Long? = null
    @SerializedName("convention_id")
    @Expose
    var conventionId: Long? = null
    @SerializedName("comments")
    @Expose
    var comments: Int = 0
    @SerializedName("likes")
    @Expose
    var likes: Int = 0
    @SerializedName("post_text")
    @Expose
    var text: String? = null
    @SerializedName("like_list")
    @Expose
    var likeList: ArrayList<String>? = null
    /**
     * Kept as the raw JSON string and converted to a boolean only when dbEntity is built.
     */
    @SerializedName("likeable")
    @Expose
    var likeable: String = "yes"

    @SerializedName("is_published")
    @Expose
    var isPublished : Boolean = true


    /**
     * Each read allocates a new WoiPost, so edits to the returned entity never write back to this
     * object.
     */
    val dbEntity: WoiPost
        get() {
            val post = WoiPost(postId)
            // The ?. yields null when no preview object was parsed, so the entity then has no
            // preview.
            val previewImage = imagePreview?.currentPreview

            post.text = text
            post.image = image
            post.imageWidth = imageWidth
            post.imageHeight = imageHeight
            post.imagePreview = previewImage
            // Field names differ between the two models, for example timestamp becomes unixTs and
            // comments becomes commentsCount.
            post.unixTs = timestamp
            post.person_id = personId
            post.wallOfIdea_id = wallId
            post.rootId = rootId
            post.parentId = parentId
            post.convention_id = conventionId
            post.likes = likes
            post.commentsCount = comments
            post.likeable = Utils.stringToBoolean(likeable)
            post.person_id = personId
            post.cmsAuthor = cmsAuthor
            post.cmsAuthorPicture = cmsAuthorPicture
            post.link = link
            post.isPublished = isPublished


            return post
        }
}
