/*
 * Holds, in one process-wide object, the state a dynamic profile form reads: flags and a person id
 * set by the caller, then the field definitions, the person's stored values, the field options and
 * a map of system field values, all filled by loadData. Callers set personId, isPublicAccess,
 * isSetup and isPrivateAndSystem before calling loadData, because loadData reads them to choose
 * which queries run. They read the public fields afterward and call resetDynamicProfileData to
 * clear everything between uses. getSystemFieldValue reads from the map that loadData builds.
 */
package net.caldetra.mea.model.dataStructures

import net.caldetra.mea.database.customQueries.ConventionQueries
import net.caldetra.mea.database.customQueries.MetaQueries
import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.model.greenDao.ConventionProfile
import net.caldetra.mea.model.greenDao.MetaFieldOptions
import net.caldetra.mea.model.greenDao.MetaFields
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.model.greenDao.PersonMetaFields
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.Utils

object DynamicProfileData {

    private val TAG = DynamicProfileData::class.java.simpleName

    /**
     * An empty id means no person: loadData then builds no system field map, runs no person
     * queries and sets personMetaFields to an empty map.
     */
    var personId: String = ""
    var isPublicAccess: Boolean = false
    var isSetup: Boolean = false
    var isPrivateAndSystem: Boolean = false

    /**
     * An ArrayList so that loadData can remove or insert entries at index 0.
     */
    var metaFields: ArrayList<MetaFields>? = null
    var personMetaFields: HashMap<Long, PersonMetaFields>? = null
    var metaOptions: HashMap<Long, List<MetaFieldOptions>>? = null

    /**
     * Keyed by personKey strings. It is rebuilt only when personId has content, a user is logged
     * in and userProfile is non-null; otherwise it keeps its earlier value.
     */
    var tempPersonSystemFields: HashMap<String, String?>? = null

    var userProfile: Profile? = null
    var person: Person? = null
    private var conventionProfile: ConventionProfile? = null

    fun loadData() {
        Log.e(TAG, "Load Data")
        // With public access, userProfile is left as it was, so after a reset it stays null and no
        // system field map is built.
        if (!isPublicAccess) {
            //Profile
            userProfile = if (UserPreferences.getProfile() == null) {
                Log.w(TAG, "create userprofile temp")
                Profile()
            } else {
                UserPreferences.getProfile()
            }
        }

        // This runs after userProfile is assigned above, because it copies its values from
        // userProfile.
        if (Utils.hasContent(personId)) {
            generateTempPersonSystemField()
        }

        //Metafields
        if (isPrivateAndSystem) {
            // If a provider-logged-in user has a leading login field, that field is dropped.
            // Otherwise, during setup, a leading login field gets a username field and a divider
            // placed in front of it.
            metaFields = MetaQueries.getInstance().getPrivateAndMetaFields(GlobalPreferences.getInstance().currentConventionString, isSetup) as ArrayList<MetaFields>?

            if (UserManager.isLoggedIn() && UserPreferences.getProfile()!!.providerId != null && metaFields != null &&
                    !metaFields!!.isEmpty() && metaFields!![0].getType() == "login"){
                // also has Login Username Field

                metaFields!!.removeAt(0)

            } else if (isSetup && metaFields != null && !metaFields!!.isEmpty()){
                //setup: put a username field and a divider in front of the login field
                if (metaFields!![0].getType() == "login"){
                    // Both inserts go to index 0, so the final order is divider, username field,
                    // login field.
                    val loginField = metaFields!![0]
                    val separatorField = MetaFields()

                    val usernameField = MetaFields(loginField.id)
                    usernameField.visibility = loginField.visibility
                    usernameField.type = "login_username"
                    usernameField.position = loginField.position
                    usernameField.readOnly = loginField.readOnly
                    usernameField.required = loginField.required
                    usernameField.isSystemField = loginField.isSystemField
                    usernameField.fieldRegex = loginField.fieldRegex
                    usernameField.personKey = loginField.personKey
                    usernameField.options = loginField.options
                    usernameField.fieldName = loginField.fieldName
                    usernameField.visible = loginField.visible
                    
                    // This replaces the personKey copied from loginField, so the username field
                    // reads the "username" system value.
                    usernameField.personKey = "username"

                    separatorField.fieldName = loginField.fieldName
                    separatorField.type = "divider"

                    metaFields!!.add(0, usernameField)
                    // The divider is inserted after the username field, so it ends up first.
                    metaFields!!.add(0, separatorField)
                }
            }
        } else {
            metaFields = MetaQueries.getInstance().getMetaFields(isPublicAccess, GlobalPreferences.getInstance().currentConventionString) as ArrayList<MetaFields>?
        }

        //Person Fields
        if (Utils.hasContent(personId)) {
            // Without a personId, person and conventionProfile are not reassigned and keep any
            // earlier values.
            person = PersonQueries().getPersonById(personId, GlobalPreferences.getInstance().currentConventionString, true, true)
            personMetaFields = MetaQueries.getInstance().getPersonMetaFields(personId, GlobalPreferences.getInstance().currentConventionString)
            conventionProfile = ConventionQueries.getInstance().getConventionProfile(personId, GlobalPreferences.getInstance().currentConventionString)
        } else {
            personMetaFields = HashMap()
        }

        //Options
        metaOptions = MetaQueries.getInstance().getMetaFieldOptions(GlobalPreferences.getInstance().currentConventionString)
        Log.d(TAG, "data loaded")
    }

    /**
     * This returns "" when no map was built. For example, "person_email" gives the profile's email
     * after a logged-in load.
     */
    fun getSystemFieldValue(personKey: String): String {
        return if (tempPersonSystemFields == null) {
            ""
        } else {
            // A missing key or a null value gives "" as well.
            tempPersonSystemFields!![personKey] ?: ""
        }
    }

    /**
     * The flags are cleared too, so they must be set again before the next loadData.
     */
    fun resetDynamicProfileData() {
        personId = ""
        isPublicAccess = false
        isSetup = false
        isPrivateAndSystem = false
        metaFields = null
        personMetaFields = null
        metaOptions = null
        tempPersonSystemFields = null
        userProfile = null
        person = null
        conventionProfile = null
    }

    /**
     * The keys match field personKey values; "username" is the key the setup username field is
     * given.
     */
    private fun generateTempPersonSystemField() {

        if (UserManager.isLoggedIn() && userProfile != null) {
            tempPersonSystemFields = HashMap()
            tempPersonSystemFields!!.put("person_title", userProfile!!.personTitle)
            tempPersonSystemFields!!.put("person_firstname", userProfile!!.firstName)
            tempPersonSystemFields!!.put("person_lastname", userProfile!!.lastName)
            tempPersonSystemFields!!.put("person_email", userProfile!!.personEmail)
            tempPersonSystemFields!!.put("username", userProfile!!.username)
            tempPersonSystemFields!!.put("person_photo", userProfile!!.photo)
        }

    }

}
