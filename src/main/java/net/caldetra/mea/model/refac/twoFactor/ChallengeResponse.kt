package net.caldetra.mea.model.refac.twoFactor

/** The backend's answer to a two-factor challenge request: the challenge that the SMS code belongs to. */
data class ChallengeResponse(val challengeId: String? = null)
