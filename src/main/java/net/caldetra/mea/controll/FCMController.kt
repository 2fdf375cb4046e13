/*
 * Keeps this device's Firebase Cloud Messaging token registered with the backend, following
 * instance and convention events. Entering an instance registers only after a Play Services check
 * made through the main activity. Leaving an instance unregisters, and a convention change sends
 * the registration again. Each path first fetches the current token asynchronously from
 * FirebaseInstanceId, then the three-argument sendFCMRequest builds a PCall and enqueues it. The
 * unregister retry counter is shared by all calls and is reset only by unregister().
 */
package net.caldetra.mea.controll

import com.google.firebase.iid.FirebaseInstanceId
import com.joshdholtz.sentry.Sentry
import net.caldetra.mea.interfaces.ConventionListener
import net.caldetra.mea.model.refac.push.PushRegistration
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.activities.MainActivity

object FCMController: InstanceController.InstanceListener, ConventionListener.ConventionState {
    private val TAG = FCMController::class.java.simpleName
    /** How often a failed unregister has been sent again since unregister() was called. */
    private var unregisterRetries = 0

    /**
     * Runs on first access of the object, so instance and convention events raised before anything
     * touches FCMController never reach it.
     */
    init {
        InstanceController.get().addInstanceListener(this)
        ConventionController.addConventionStateListener(this)
    }

    fun registerWithPlayServicesCheck(){
        Log.d(TAG,"register FCM")

        // A null current activity, or one other than the main activity, counts as a failed Play
        // Services check, so nothing is registered.
        val mainActivity = Controller.getInstance().currentActivity as? MainActivity

        if (mainActivity?.checkPlayServices() == true) {
            register(false)
        } else {
            Sentry.addBreadcrumb("AppStart", "registerWithPlayServicesCheck failed")
            Log.w(TAG, "Google play services check failed")
        }
    }

    fun register(isUpdate: Boolean) {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {
            // On success the token is sent as a registration, never an unregister, whatever
            // isUpdate says.
            if (it.isSuccessful) {
                val token = it.result?.token!!
                Log.i(TAG, "get registration id " + token);
                Log.w(TAG, "needs to register " + !Utils.hasContent(token))
                sendFCMRequest(false, isUpdate, token)
            } else {
                // the token could not be obtained
                GlobalPreferences.getInstance().setUserTriedToRegisterPush(true)
            }
        }
    }


    fun unregister() {
        Log.i(TAG, "### unregister FCM")
        unregisterRetries = 0
        sendFCMRequest(true, false)
    }

    fun updateCMSRegistration() {
        Log.i(TAG, "### update cms push registration")
        sendFCMRequest(false, true)
    }

    /**
     * If this token fetch fails, it only logs. An unregister retry that lands here therefore ends
     * the retry chain without sending anything.
     */
    internal fun sendFCMRequest(unregister: Boolean, isUpdate: Boolean) {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {
            if (it.isSuccessful) {
                val token = it.result?.token!!
                sendFCMRequest(unregister, isUpdate, token)
            } else {
                Log.e(TAG, "Registration Token error!")
            }
        }
    }

    internal fun sendFCMRequest(unregister: Boolean, isUpdate: Boolean, token: String) {
        if(unregister){
            val call = PCall(NetworkController.getApi().unregisterPush(token))
            // Both the unregister call and the session-less register turn off session recovery.
            // Only the session-backed register keeps the PCall default.
            call.canTriggerSessionRecovery = false
            call.setLoadingType(eLoadingType.NOTIFICATION)
            // Example of the limit: unregister() sets the counter to 0. A run of 500 errors raises
            // it to 1, 2 and then 3, each time with a resend. The fourth error meets the >= 3
            // test, so the server sees at most four requests in all.
            call.onError { statusCode, _, _ ->
                if(statusCode == 400 || statusCode == 401 || unregisterRetries >= MAX_UNREGISTER_RETRIES) {
                    // client errors are not retried, nor an error that lasts through the retries
                } else {
                    // Any status other than 400 or 401 fetches the token again and resends the
                    // unregister, up to MAX_UNREGISTER_RETRIES times.
                    unregisterRetries++
                    sendFCMRequest(unregister, isUpdate)
                }
            }
            call.enqueue()
        }else{
            val registration = PushRegistration(token)

            // A blank convention string leaves conventionId at whatever PushRegistration sets by
            // default.
            val currentConventionString = GlobalPreferences.getInstance().currentConventionString
            if(currentConventionString.isNotBlank()){
                registration.conventionId = currentConventionString
            }

            // A non-blank session identifier picks the endpoint that ties the push token to the
            // logged-in session. Otherwise the anonymous endpoint is used.
            if (!UserPreferences.sessionIdentifier.isBlank()) {
                val call = PCall(NetworkController.getApi().registerPushWithSession(registration))
                call.setLoadingType(eLoadingType.NOTIFICATION)
                call.enqueue()
            } else {
                val call = PCall(NetworkController.getApi().registerPush(registration))
                call.setLoadingType(eLoadingType.NOTIFICATION)
                call.canTriggerSessionRecovery = false
                call.enqueue()
            }
        }
    }


    /**
     * Each instance change goes through the Play Services check again rather than calling register
     * directly.
     */
    override fun onEnterInstance(instanceId: Long) {
        registerWithPlayServicesCheck()
    }

    override fun onLeaveInstance(instanceId: Long) {
        unregister()
    }

    /**
     * Any change, including one to or from a null id, resends the registration through a fresh
     * token fetch.
     */
    override fun onConventionStateChanged(oldConventionId: Long?, newConventionId: Long?) {
        Log.e(TAG, "convention has changed to " + newConventionId)
        updateCMSRegistration()
    }

    private const val MAX_UNREGISTER_RETRIES = 3
}
