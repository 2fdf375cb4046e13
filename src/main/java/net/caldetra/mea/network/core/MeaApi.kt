/*
 * Declares every backend call for Retrofit. NetworkController.init creates the one implementation,
 * whose calls carry the session header and deliver their callbacks on the main thread. Invoking a
 * method here sends nothing: it returns an unsent Call, which PCall can wrap and enqueue. Gson
 * turns @Body objects and JSON answers into and out of models. @FormUrlEncoded methods send their
 * @Field values as a form body instead. Paths come from Endpoints; @Path values fill the braces
 * and @Query values are appended to the URL.
 */
package net.caldetra.mea.network.core

import net.caldetra.mea.model.refac.fullscreenads.AdTracking
import net.caldetra.mea.model.refac.notification.AppNotification
import net.caldetra.mea.model.refac.agenda.UserData
import com.google.gson.JsonObject
import net.caldetra.mea.model.greenDao.Convention
import net.caldetra.mea.model.marketDao.Instances
import net.caldetra.mea.model.refac.config.ConventionConfig
import net.caldetra.mea.model.refac.config.GlobalConfig
import net.caldetra.mea.model.refac.config.Versions
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.model.refac.general.user.AccountChangeData
import net.caldetra.mea.model.refac.general.login.LoginRequest
import net.caldetra.mea.model.refac.general.login.LoginResponse
import net.caldetra.mea.model.refac.general.register.TokenValidationRequest
import net.caldetra.mea.model.refac.general.register.TokenValidationResponse
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.model.refac.push.PushRegistration
import net.caldetra.mea.model.refac.recovery.SessionRecoveryResponse
import net.caldetra.mea.model.refac.twoFactor.ChallengeRedeemResponse
import net.caldetra.mea.model.refac.twoFactor.ChallengeResponse
import net.caldetra.mea.model.refac.woi.PostData
import net.caldetra.mea.model.refac.woi.PostResponse
import net.caldetra.mea.model.refac.woi.WoiEntry
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's calls. */
interface MeaApi {

    @GET(Endpoints.VERSIONS)
    fun getVersions(): Call<Versions>

    /**
     * The language code is appended as the language query parameter.
     */
    @GET(Endpoints.CONFIG)
    fun getGlobalConfig(@Query("language") language: String): Call<GlobalConfig>

    /**
     * The conventionId fills the {id} braces. The offline and persons calls below use the same
     * {id} name.
     */
    @GET(Endpoints.CONVENTION_CONFIG)
    fun getConventionConfig(@Path("id") conventionId: String, @Query("language") language: String): Call<ConventionConfig>

    /**
     * Answers with a raw JsonObject and not with a model, so the caller walks the tree itself.
     */
    @GET(Endpoints.CONVENTION_OFFLINE)
    fun getOfflineData(@Path("id") conventionId: String): Call<JsonObject>

    @GET(Endpoints.CONVENTION_PERSONS)
    fun getPersons(@Path("id") conventionId: String): Call<JsonObject>

    @POST(Endpoints.LOGIN)
    fun login(@Body request: LoginRequest): Call<LoginResponse>

    @POST(Endpoints.LOGOUT)
    fun logout(): Call<StatusResponse>

    @GET(Endpoints.PROFILE)
    fun getProfile(): Call<Profile>

    @POST(Endpoints.VALIDATE_TOKEN)
    fun validateToken(@Body request: TokenValidationRequest): Call<TokenValidationResponse>

    /**
     * Gson decodes the list straight into greenDao Convention entities.
     */
    @GET(Endpoints.CONVENTIONS)
    fun getConventions(): Call<List<Convention>>

    /**
     * The two push registrations differ only by path and send the same PushRegistration body. Its
     * platform field is always "android". The default Gson leaves a null conventionId out of the
     * JSON.
     */
    @POST(Endpoints.PUSH)
    fun registerPush(@Body registration: PushRegistration): Call<StatusResponse>

    @POST(Endpoints.PUSH_SESSION)
    fun registerPushWithSession(@Body registration: PushRegistration): Call<StatusResponse>

    /**
     * Retrofit percent-encodes the token as a path segment.
     */
    @DELETE(Endpoints.PUSH_TOKEN)
    fun unregisterPush(@Path("token") token: String): Call<StatusResponse>

    /**
     * If this call is sent through PCall.enqueue(true), a 401 here goes to the error handler and
     * does not start another recovery.
     */
    @FormUrlEncoded
    @POST(Endpoints.RECOVER_SESSION)
    fun recoverSession(@Field("refreshToken") refreshToken: String): Call<SessionRecoveryResponse>

    @FormUrlEncoded
    @POST(Endpoints.REGISTER)
    fun register(@Field("email") email: String?): Call<StatusResponse>

    /**
     * Step one of the two-factor flow: the returned challengeId goes into the paths of the redeem
     * and resend calls.
     */
    @FormUrlEncoded
    @POST(Endpoints.TWO_FACTOR_CHALLENGE)
    fun requestTwoFactorChallenge(@Field("number") number: String): Call<ChallengeResponse>

    /**
     * Sends the entered code as the secret form field for the challenge named in the path.
     */
    @FormUrlEncoded
    @POST(Endpoints.TWO_FACTOR_REDEEM)
    fun redeemTwoFactorChallenge(@Path("challengeId") challengeId: String, @Field("secret") secret: String): Call<ChallengeRedeemResponse>

    @POST(Endpoints.TWO_FACTOR_RESEND)
    fun resendTwoFactorChallenge(@Path("challengeId") challengeId: String): Call<StatusResponse>

    @FormUrlEncoded
    @POST(Endpoints.FORGOT_USERNAME)
    fun forgotUsername(@Field("email") email: String): Call<StatusResponse>

    @FormUrlEncoded
    @POST(Endpoints.FORGOT_PASSWORD)
    fun forgotPassword(@Field("username") username: String): Call<StatusResponse>

    /**
     * Uses the same path as getProfile; only POST versus GET tells a save from a read. The answer
     * decodes as a Profile.
     */
    @POST(Endpoints.PROFILE)
    fun saveProfile(@Body profile: Profile): Call<Profile>

    @POST(Endpoints.CONVENTION_PROFILE)
    fun saveConventionProfile(@Path("conventionId") conventionId: String, @Body profile: Profile): Call<Profile>

    @POST(Endpoints.ACCOUNT)
    fun changeAccountData(@Body data: AccountChangeData): Call<Profile>

    /**
     * The password travels in the form body, not in the URL.
     */
    @FormUrlEncoded
    @POST(Endpoints.ACCOUNT_DELETE)
    fun deleteAccount(@Field("password") password: String): Call<StatusResponse>

    @POST(Endpoints.AD_TRACKING)
    fun trackAd(@Path("conventionId") conventionId: String, @Body adTracking: AdTracking): Call<StatusResponse>

    @GET(Endpoints.NOTIFICATIONS)
    fun getNotifications(@Path("conventionId") conventionId: String): Call<List<AppNotification>>

    @GET(Endpoints.MARKET_VERSION)
    fun getMarketVersion(): Call<JsonObject>

    /**
     * Decodes a JSON array into a list of Instances.
     */
    @GET(Endpoints.MARKET_INSTANCES)
    fun getInstances(): Call<List<Instances>>

    /**
     * Posts the code as a form field; the answer decodes as a single Instances.
     */
    @FormUrlEncoded
    @POST(Endpoints.MARKET_ENTER)
    fun enterInstance(@Field("code") code: String): Call<Instances>
    /**
     * getWoiPosts and postWoi share one path. GET lists a wall's entries; POST sends a PostData
     * and decodes a PostResponse. The Long wallId becomes its decimal text in the path.
     */
    @GET(Endpoints.WOI_POSTS)
    fun getWoiPosts(@Path("conventionId") conventionId: String, @Path("wallId") wallId: Long): Call<List<WoiEntry>>

    @POST(Endpoints.WOI_POSTS)
    fun postWoi(@Path("conventionId") conventionId: String, @Path("wallId") wallId: Long, @Body post: PostData): Call<PostResponse>

    /**
     * Takes three path values and sends no body.
     */
    @POST(Endpoints.WOI_LIKE)
    fun likeWoiPost(@Path("conventionId") conventionId: String, @Path("wallId") wallId: Long, @Path("postId") postId: Long): Call<StatusResponse>
    /**
     * Sends the local changes as UserData and decodes the server's UserData answer.
     */
    @POST(Endpoints.USER_DATA)
    fun syncUserData(@Path("conventionId") conventionId: String, @Body changes: UserData): Call<UserData>

    /**
     * Booking and cancelling share one path and differ only by POST versus DELETE. Both answer
     * with UserData.
     */
    @POST(Endpoints.BOOKING)
    fun bookBlock(@Path("conventionId") conventionId: String, @Path("blockId") blockId: Long): Call<UserData>

    @DELETE(Endpoints.BOOKING)
    fun cancelBooking(@Path("conventionId") conventionId: String, @Path("blockId") blockId: Long): Call<UserData>
}
