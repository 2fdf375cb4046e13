package net.caldetra.mea.network.core

import net.caldetra.mea.model.greenDao.Convention
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.model.refac.general.user.AccountChangeData
import net.caldetra.mea.model.refac.general.login.LoginRequest
import net.caldetra.mea.model.refac.general.login.LoginResponse
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.model.refac.push.PushRegistration
import net.caldetra.mea.model.refac.recovery.SessionRecoveryResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The backend's calls. */
interface MeaApi {

    @POST(Endpoints.LOGIN)
    fun login(@Body request: LoginRequest): Call<LoginResponse>

    @POST(Endpoints.LOGOUT)
    fun logout(): Call<StatusResponse>

    @GET(Endpoints.CONVENTIONS)
    fun getConventions(): Call<List<Convention>>

    @POST(Endpoints.PUSH)
    fun registerPush(@Body registration: PushRegistration): Call<StatusResponse>

    @POST(Endpoints.PUSH_SESSION)
    fun registerPushWithSession(@Body registration: PushRegistration): Call<StatusResponse>

    @DELETE(Endpoints.PUSH_TOKEN)
    fun unregisterPush(@Path("token") token: String): Call<StatusResponse>

    @FormUrlEncoded
    @POST(Endpoints.RECOVER_SESSION)
    fun recoverSession(@Field("refreshToken") refreshToken: String): Call<SessionRecoveryResponse>

    @FormUrlEncoded
    @POST(Endpoints.REGISTER)
    fun register(@Field("email") email: String?): Call<StatusResponse>

    @POST(Endpoints.PROFILE)
    fun saveProfile(@Body profile: Profile): Call<Profile>

    @POST(Endpoints.CONVENTION_PROFILE)
    fun saveConventionProfile(@Path("conventionId") conventionId: String, @Body profile: Profile): Call<Profile>

    @POST(Endpoints.ACCOUNT)
    fun changeAccountData(@Body data: AccountChangeData): Call<Profile>

    @FormUrlEncoded
    @POST(Endpoints.ACCOUNT_DELETE)
    fun deleteAccount(@Field("password") password: String): Call<StatusResponse>
}
