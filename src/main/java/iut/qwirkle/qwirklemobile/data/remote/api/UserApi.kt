/*
 * Looks up users by id, by search or as the current user, and reads or updates settings, either
 * for the current user or for a given id.
 */
package iut.qwirkle.qwirklemobile.data.remote.api

import iut.qwirkle.qwirklemobile.data.model.LegacySettingsUpdateRequest
import iut.qwirkle.qwirklemobile.data.model.SettingsResponse
import iut.qwirkle.qwirklemobile.data.model.SettingsUpdateRequest
import iut.qwirkle.qwirklemobile.data.model.User
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface UserApi {
    @GET("api/users")
    suspend fun getAllUsers(): Response<List<User>>

    @GET("api/users/{id}")
    suspend fun getUserById(@Path("id") id: Long): Response<User>

    @GET("api/users/me")
    suspend fun getMe(): Response<User>

    @GET("api/users/search")
    suspend fun searchUsers(@Query("q") query: String): Response<List<User>>

    /**
     * The same settings read is exposed under four paths for the current user and four for a given
     * id. The paths vary between user and users and with or without the api/ prefix, so a caller
     * can use whichever route the server answers.
     */
    @GET("api/user/me/settings")
    suspend fun getMySettings(): Response<SettingsResponse>

    @GET("api/users/me/settings")
    suspend fun getMySettingsPluralApi(): Response<SettingsResponse>

    @GET("api/user/{id}/settings")
    suspend fun getUserSettings(@Path("id") id: Long): Response<SettingsResponse>

    @GET("api/users/{id}/settings")
    suspend fun getUserSettingsPluralApi(@Path("id") id: Long): Response<SettingsResponse>

    @GET("user/me/settings")
    suspend fun getMySettingsNoApi(): Response<SettingsResponse>

    @GET("users/me/settings")
    suspend fun getMySettingsNoApiPlural(): Response<SettingsResponse>

    @GET("user/{id}/settings")
    suspend fun getUserSettingsNoApi(@Path("id") id: Long): Response<SettingsResponse>

    @GET("users/{id}/settings")
    suspend fun getUserSettingsNoApiPlural(@Path("id") id: Long): Response<SettingsResponse>

    // Mise à jour des paramètres (la route exacte peut varier selon l'API)
    @PUT("api/users/settings")
    suspend fun updateMySettings(@Body request: SettingsUpdateRequest): Response<Unit>

    @PUT
    suspend fun updateMySettingsByUrl(@Url path: String, @Body request: SettingsUpdateRequest): Response<Unit>

    /**
     * It uses the same dynamic route, but the body is a LegacySettingsUpdateRequest instead of a
     * SettingsUpdateRequest.
     */
    @PUT
    suspend fun updateMySettingsByUrlLegacy(@Url path: String, @Body request: LegacySettingsUpdateRequest): Response<Unit>
}
