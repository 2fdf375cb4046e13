package net.caldetra.mea.model.refac.twoFactor

/** The backend's answer to a correct two-factor code: the mobile number now stored for the user. */
data class ChallengeRedeemResponse(val mobile: String? = null)
