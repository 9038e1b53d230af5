/*
 * Reads the current user's stats and settings, the latter through four route variants. These calls
 * return the body itself, so Retrofit throws HttpException on a non-2xx status.
 */
package iut.qwirkle.qwirklemobile.data.remote.api

import iut.qwirkle.qwirklemobile.data.model.SettingsResponse
import iut.qwirkle.qwirklemobile.data.model.StatsResponse
import retrofit2.http.GET

interface ProfilApi {
    @GET("api/users/me/stats")
    suspend fun getStats(): StatsResponse

    // Variante d'endpoint selon le contrôleur backend
    @GET("api/user/me/settings")
    suspend fun getSettings(): SettingsResponse

    @GET("api/users/me/settings")
    suspend fun getSettingsPluralApi(): SettingsResponse

    @GET("user/me/settings")
    suspend fun getSettingsNoApi(): SettingsResponse

    @GET("users/me/settings")
    suspend fun getSettingsNoApiPlural(): SettingsResponse
}
