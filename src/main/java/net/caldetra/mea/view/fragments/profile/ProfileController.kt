/*
 * Saves the profile at the backend, either globally or for the current convention, and mirrors the
 * saved answer locally. UserPreferences gets the whole profile, and the database gets its meta
 * field values. A convention save also stores the privacy choices and the tags. The success
 * handler runs only after this storing. A failure reaches the error handler either as a backend
 * error with its code or, when the call could not run, as code 0 with no error.
 */
package net.caldetra.mea.view.fragments.profile

import com.google.gson.Gson
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.ConventionProfile
import net.caldetra.mea.model.greenDao.ConventionProfileDao
import net.caldetra.mea.model.greenDao.PersonMetaFields
import net.caldetra.mea.model.greenDao.PersonMetaFieldsDao
import net.caldetra.mea.model.greenDao.Tag
import net.caldetra.mea.model.greenDao.TagDao
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserPreferences

/** Saves the user's profile at the backend and keeps what it answers as the stored profile. */
object ProfileController {

    /**
     * [isConvention]: the save is for the current convention and carries its part (privacy
     * choices and matchmaking tags) too. The error handler's flag is true when the failure is
     * shown elsewhere already (no connection).
     */
    fun saveProfile(isConvention: Boolean, profile: Profile,
                    successHandler: () -> Unit, errorHandler: (Int, PError?, Boolean) -> Unit) {
        val convention = GlobalPreferences.getInstance().currentConventionString
        val call = PCall(if (isConvention) NetworkController.api.saveConventionProfile(convention, profile)
                         else NetworkController.api.saveProfile(profile))
        call.setLoadingType(eLoadingType.VIEW)
        call.onSuccess { _, saved ->
            storeProfile(saved, if (isConvention) convention.toLong() else null)
            successHandler()
        }
        call.onError { code, error, _ -> errorHandler(code, error, false) }
        call.onExecutionError { errorHandler(0, null, true) }
        call.enqueue()
    }

    /** The saved profile becomes the stored one; its field values and convention part go to the database. */
    private fun storeProfile(saved: Profile, conventionId: Long?) {
        // The profile is stored even when it has no person id, but the database steps need that id
        // and are skipped without it.
        UserPreferences.profile = saved
        val personId = saved.personId ?: return
        val session = DatabaseController.getDaoSession()

        for (meta in saved.meta) {
            val fieldId = meta.fieldId ?: continue
            // A field without a convention is stored under convention 0.
            val metaConvention = meta.conventionId ?: 0L
            val value = session.personMetaFieldsDao.queryBuilder()
                    .where(PersonMetaFieldsDao.Properties.Person_id.eq(personId),
                            PersonMetaFieldsDao.Properties.Convention_id.eq(metaConvention),
                            PersonMetaFieldsDao.Properties.FieldId.eq(fieldId))
                    .list().firstOrNull() ?: PersonMetaFields(null, personId, metaConvention, fieldId, null)
            // A choice field is stored as a JSON array of its option ids, so options 3 and 7
            // become [3,7]; any other field keeps its plain value.
            value.dataValue = meta.optionsList?.let { ids -> Gson().toJson(ids.map { it.toLong() }) } ?: meta.dataVal
            // A new row has a null id and is inserted; a found row keeps its id and is replaced.
            session.personMetaFieldsDao.insertOrReplace(value)
        }

        if (conventionId == null) return
        val conventionProfile = session.conventionProfileDao.queryBuilder()
                .where(ConventionProfileDao.Properties.Person_id.eq(personId),
                        ConventionProfileDao.Properties.Convention_id.eq(conventionId))
                .list().firstOrNull() ?: ConventionProfile(null, personId, conventionId, "null", null, null, null, 0, 0)
        // Without a user part the stored choices stay as they were, or at the new row's defaults.
        saved.userProfile?.let {
            conventionProfile.chat = it.chat
            conventionProfile.visible = it.visible
            conventionProfile.email_flag = it.emailFlag
        }
        session.conventionProfileDao.insertOrReplace(conventionProfile)

        // The person's tags for this convention are replaced as a whole. All of them are deleted
        // first, and clearing the session drops cached entities of the deleted rows before the new
        // ones are inserted.
        session.tagDao.queryBuilder()
                .where(TagDao.Properties.Person_id.eq(personId), TagDao.Properties.Convention_id.eq(conventionId))
                .buildDelete().executeDeleteWithoutDetachingEntities()
        session.clear()
        // Offered tags are stored as "ownTag" and searched ones as "searchTag", the types the
        // matchmaking screens read.
        saved.hasTags?.forEach { session.tagDao.insert(Tag(null, it, "ownTag", personId, conventionId)) }
        saved.searchTags?.forEach { session.tagDao.insert(Tag(null, it, "searchTag", personId, conventionId)) }
    }
}
