package net.caldetra.mea.view.fragments.twoFactor

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import net.caldetra.mea.Main
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.model.refac.twoFactor.ChallengeRedeemResponse
import net.caldetra.mea.model.refac.twoFactor.ChallengeResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.user.UserPreferences

/**
 * The two-factor setup at the backend: a challenge sends a code by SMS to a mobile number, the
 * correct code makes that number the user's one.
 */
object TwoFactorController {

    /** Parses and formats phone numbers; its metadata comes from the library's assets. */
    val phoneUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.createInstance(Main.getContext()) }

    /** Asks the backend to send a code to the number (INTERNATIONAL format). */
    fun requestChallenge(number: String,
                         successHandler: (ChallengeResponse) -> Unit,
                         errorHandler: (Int, PError?, Boolean) -> Unit) {
        val call = PCall(NetworkController.api.requestTwoFactorChallenge(number))
        call.setLoadingType(eLoadingType.VIEW)
        call.enqueue(successHandler, errorHandler)
    }

    /** Sends the code of the challenge; when it is right, the number is stored in the profile. */
    fun redeemChallenge(challengeId: String, secret: String,
                        successHandler: (ChallengeRedeemResponse) -> Unit,
                        errorHandler: (Int, PError?, Boolean) -> Unit) {
        val call = PCall(NetworkController.api.redeemTwoFactorChallenge(challengeId, secret))
        call.setLoadingType(eLoadingType.VIEW)
        call.enqueue({ response ->
            UserPreferences.profile = UserPreferences.profile?.apply { mobile = response.mobile }
            successHandler(response)
        }, errorHandler)
    }

    /** Asks the backend to send the challenge's code again. */
    fun resendChallenge(challengeId: String) {
        PCall<StatusResponse>(NetworkController.api.resendTwoFactorChallenge(challengeId)).enqueue()
    }
}
