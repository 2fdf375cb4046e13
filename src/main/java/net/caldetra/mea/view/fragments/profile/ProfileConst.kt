/*
 * Holds the shared constants for the profile screens. A getter builds image-crop options in
 * corporate colours. Nested objects group the string keys for bundle arguments, view-type
 * identifiers, system field names and JSON mapping keys. The getter makes a new UCrop.Options on
 * each read, so changes to one result never reach another. It reads colours from MeaColor and a
 * title from the current activity's resources at call time.
 */
package net.caldetra.mea.view.fragments.profile

import android.graphics.Color

import com.yalantis.ucrop.UCrop

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.util.MeaColor

object ProfileConst {

    /**
     * Dark corporate colour for the status bar, background colour for the toolbar and active
     * widgets, contrast colour for toolbar widgets and link colour for the logo. The dimmed layer
     * is black and the frame and grid are white.
     */
    val uCropSetting: com.yalantis.ucrop.UCrop.Options
        get() {
            val ucropOptions = UCrop.Options()
            val meaColor = MeaColor.getInstance()
            ucropOptions.setStatusBarColor(meaColor.corporateColorDark)
            ucropOptions.setToolbarWidgetColor(meaColor.corporateContrastColor)
            ucropOptions.setActiveWidgetColor(meaColor.corporateBackgroundColor)
            ucropOptions.setToolbarColor(meaColor.corporateBackgroundColor)
            ucropOptions.setDimmedLayerColor(Color.BLACK)
            ucropOptions.setCropFrameColor(Color.WHITE)
            ucropOptions.setCropGridColor(Color.WHITE)
            ucropOptions.setLogoColor(meaColor.corporateLinkColor)

            // Resolves the title through Controller's current activity, so the getter relies on
            // Controller having a current activity when it is read.
            ucropOptions.setToolbarTitle(Controller.getInstance().currentActivity.resources.getString(R.string.ucrop_title))
            return ucropOptions
        }

    /**
     * Names the Bundle entries passed between profile and setup screens. Each value is the key
     * string, so sender and receiver must use the same constant.
     */
    object BundleArgs {
        const val PROFILE_TYPE = "profileType"
        const val PROFILE_TEXTBLOCK_ID = "profileTextBlockId"
        const val PROFILE_TEXTBLOCK = "profileTextBlock"
        const val SETUP_CHAT_FLAG = "chatFlag"
        const val SETUP_VISIBLE_FLAG = "visibleFlag"
        const val SETUP_EMAIL_FLAG = "emailFlag"
        const val SETUP_SAML = "fromSAML"
        const val SETUP_TOKEN = "tokenSetup"
        const val SETUP_FROM_PROFILE = "fromProfile"
        const val SETUP_PICTURE = "setupPicture"
        const val SETUP_PASSWORD = "setupPassword"
        const val SETUP_INPUTS = "setupInputs"
        /**
         * These two keys are plain vals rather than const, so they are not compile-time constants,
         * unlike the keys above.
         */
        val SETUP_2FA = "2FAPhoneNumber"
        val SETUP_2FA_CHALLENGE = "2FAChallengeId"
    }

    /**
     * Type identifiers that choose how a profile field row is shown. USERNAME differs from LOGIN
     * only by its "_username" suffix.
     */
    object ViewTypes {
        const val LOGIN = "login"
        const val USERNAME = "login_username"
        const val TEXT = "text"
        const val LINK = "link"
        const val TEXT_BLOCK = "textblock"
        const val DIVIDER = "divider"
        const val EMAIL = "email"
        const val PHONE = "phone"
        const val LINKEDIN = "linkedin"
        const val XING = "xing"
        const val CHECKBOX = "checkbox"
        const val RADIO = "radio"
    }

    /**
     * Names of system-defined profile fields. Their values equal the matching person_* keys in
     * ProfileJsonMappingKeys.
     */
    object SystemFields {

        const val username = "username"
        const val person_firstname = "person_firstname"
        const val person_lastname = "person_lastname"
        const val person_email = "person_email"
        const val person_title = "person_title"
        const val person_photo = "person_photo"
    }

    /**
     * Keys read from or written to profile JSON. The nested objects group the keys for
     * convention-specific and meta entries.
     */
    object ProfileJsonMappingKeys {
        const val SUCCESS = "success"
        const val USERNAME = "username"
        const val PASSWORD = "password"
        const val PASSWORD_CONFIRM = "password_confirm"
        const val GROUPS = "groups"
        const val PROVIDER_ID = "provider_id"
        const val PROFILE = "profile"
        const val PERSON_ID = "person_id"
        const val PERSON_UNIX_TS = "person_unix_ts"
        const val PERSON_FIRSTNAME = "person_firstname"
        const val PERSON_LASTNAME = "person_lastname"
        const val PERSON_EMAIL = "person_email"
        const val PERSON_TITLE = "person_title"
        const val PERSON_TICKET = "person_ticket"
        const val PERSON_LINKEDIN = "person_linkedin"
        const val PERSON_XING = "person_xing"
        const val PERSON_RANK = "person_rank"
        const val PERSON_SCORE = "person_score"
        const val PERSON_SETUP_COMPLETE_UNIX_TS = "setup_complete_unix_ts"
        const val PERSON_THUMBNAIL = "person_thumbnail"
        const val PERSON_PHOTO = "person_photo"
        const val META = "meta"
        const val PRIMARY_GROUP = "primary_group"
        const val MOBILE = "mobile"


        /**
         * PERSON_TICKET, PERSON_UNIX_TS and PERSON_SETUP_COMPLETE_UNIX_TS repeat the outer
         * strings, so either reference yields the same key.
         */
        object Convention {
            const val PERSON_CHAT = "person_chat"
            /**
             * Unlike its neighbours, this key has no "person_" prefix.
             */
            const val PERSON_VISIBLE = "visible"
            const val PERSON_EMAIL_FLAG = "person_email_flag"
            const val PERSON_TICKET = "person_ticket"
            const val PERSON_UNIX_TS = "person_unix_ts"
            const val PERSON_SETUP_COMPLETE_UNIX_TS = "setup_complete_unix_ts"
            const val PERSON_LAST_CHECKIN_UNIX_TS = "last_checkin_unix_ts"
            const val EXHIBITOR_ID = "exhibitor_id"
            const val HAS_TAGS = "has_tags"
            const val SEARCH_TAGS = "search_tags"
        }

        /**
         * Keys inside a meta entry. PERSON_ID here equals the outer PERSON_ID string.
         */
        object Meta {
            const val DATA_ID = "data_id"
            const val OPTIONS = "options"
            const val CONVENTION_ID = "convention_id"
            const val PERSON_ID = "person_id"
            const val FIELD_ID = "field_id"
            const val DATA_VALUE = "data_value"
        }
    }
}
