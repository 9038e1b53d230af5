/*
 * Builds the user's profile from game stats and settings, and changes the avatar by sending back a
 * full settings object. Each read or write walks a fixed list of alternative endpoints and stops
 * at the first one that succeeds. Stats and settings are read in parallel. updateAvatar reads the
 * current settings first so the other fields are sent back unchanged, and it throws only after
 * every path has failed with both body formats.
 */
package iut.qwirkle.qwirklemobile.data.repository

import iut.qwirkle.qwirklemobile.data.model.LegacySettingsUpdateRequest
import iut.qwirkle.qwirklemobile.data.model.ProfilUtilisateur
import iut.qwirkle.qwirklemobile.data.model.SettingsResponse
import iut.qwirkle.qwirklemobile.data.model.SettingsUpdateRequest
import iut.qwirkle.qwirklemobile.data.remote.api.ProfilApi
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import retrofit2.Response

class ProfilRepository(
    private val api: ProfilApi,
    private val userApi: UserApi
) {

    /**
     * Order matters: tryUpdateWithPaths calls these relative URLs front to back, once per body
     * format.
     */
    private val updateSettingsPaths = listOf(
        "api/users/settings",
        "api/users/me/settings",
        "api/user/me/settings",
        "users/me/settings",
        "user/me/settings"
    )

    suspend fun getProfilUtilisateur(): ProfilUtilisateur = coroutineScope {
        // Both requests run concurrently inside coroutineScope, so an exception from either one
        // cancels the other and propagates out of getProfilUtilisateur.
        val statsDeferred = async { api.getStats() }
        // Essaie chaque route de réglages tour à tour, la dernière sans rattraper l'erreur.
        val settingsDeferred = async {
            runCatching { api.getSettingsPluralApi() }
                .getOrElse {
                    runCatching { api.getSettings() }
                        .getOrElse {
                            runCatching { api.getSettingsNoApiPlural() }
                                .getOrElse { api.getSettingsNoApi() }
                        }
                }
        }

        val stats = statsDeferred.await()
        val settings = settingsDeferred.await()

        // A settings response without a profile picture yields avatar 0.
        ProfilUtilisateur(
            userId = stats.userId,
            pseudo = stats.username,
            avatarId = settings.profilePictureId ?: 0,
            scoreQwirkle = stats.scoreClassique,
            scoreQwirkleCube = stats.scoreQwirkleCube,
            scoreQwirkle3D = stats.score3d
        )
    }

    suspend fun updateAvatar(avatarId: Int){
        // A null result means no settings route answered; the payload then falls back to false,
        // false and "fr".
        val currentSettings = fetchCurrentSettings()

        val defaultDarkMode = currentSettings?.darkMode ?: false
        val defaultDaltonienMode = currentSettings?.daltonienMode ?: false
        val defaultLanguage = currentSettings?.language ?: "fr"

        val settingsPayload = SettingsUpdateRequest(
            profilePictureId = avatarId,
            darkMode = defaultDarkMode,
            daltonienMode = defaultDaltonienMode,
            language = defaultLanguage
        )

        val legacySettingsPayload = LegacySettingsUpdateRequest(
            profilePicture = avatarId,
            darkMode = defaultDarkMode,
            daltonienMode = defaultDaltonienMode,
            language = defaultLanguage
        )

        // Every path is tried with the modern body before any path gets the legacy body,
        // and the first 2xx response ends the update.
        val modernError = tryUpdateWithPaths(updateSettingsPaths) { path ->
            userApi.updateMySettingsByUrl(path, settingsPayload)
        }
        // Null means some path returned a 2xx response with the modern body.
        if (modernError == null) return

        val legacyError = tryUpdateWithPaths(updateSettingsPaths) { path ->
            userApi.updateMySettingsByUrlLegacy(path, legacySettingsPayload)
        }
        if (legacyError == null) return

        // The message holds the last failure of each round, for example "user/me/settings -> HTTP
        // 404: pas de details".
        throw IllegalStateException(
            "Impossible de mettre a jour l'avatar (format moderne: $modernError | format legacy: $legacyError)"
        )
    }

    private suspend fun fetchCurrentSettings(): SettingsResponse? {
        val responseProviders = listOf<suspend () -> Response<SettingsResponse>>(
            { userApi.getMySettingsPluralApi() },
            { userApi.getMySettings() },
            { userApi.getMySettingsNoApiPlural() },
            { userApi.getMySettingsNoApi() }
        )

        // A thrown exception, a non-2xx status and an empty body each move on to the next
        // provider, so null is returned only when all four fail.
        responseProviders.forEach { provider ->
            val response = runCatching { provider() }.getOrNull() ?: return@forEach
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) return body
            }
        }

        return null
    }

    private suspend fun tryUpdateWithPaths(
        paths: List<String>,
        call: suspend (String) -> Response<Unit>
    ): String? {
        // This text survives only when the path list is empty.
        var lastError = "aucune tentative n'a repondu"
        for (path in paths) {
            val result = runCatching { call(path) }
            val response = result.getOrNull()
            if (response == null) {
                // An exception without a message is recorded as "erreur reseau".
                lastError = "${path} -> ${result.exceptionOrNull()?.message ?: "erreur reseau"}"
                continue
            }

            if (response.isSuccessful) return null

            // Reading the error body can itself throw, so that failure is caught and replaced by
            // "pas de details".
            val details = runCatching { response.errorBody()?.string() }.getOrNull() ?: "pas de details"
            lastError = "${path} -> HTTP ${response.code()}: $details"
        }
        return lastError
    }
}
