/*
 * Fetches the ranking list, then fills in each entry's avatar id from that user's settings,
 * fetched in parallel, and returns the outcome as a Result. getRankings calls the ranking endpoint
 * first. Only when that response succeeds and has a body does it start one async settings lookup
 * per entry, and awaitAll returns the results in the original ranking order.
 */
package iut.qwirkle.qwirklemobile.data.repository

import iut.qwirkle.qwirklemobile.data.model.SettingsResponse
import iut.qwirkle.qwirklemobile.data.remote.api.ClassementApi
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import iut.qwirkle.qwirklemobile.data.remote.dto.ClassementDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class ClassementRepository(
    private val api: ClassementApi,
    private val userApi: UserApi
) {
    suspend fun getRankings(): Result<List<ClassementDto>> {
        return try {
            val response = api.getRankings()
            if (response.isSuccessful) {
                val rankings = response.body()
                    ?: return Result.failure(Exception("Response body is null"))

                // coroutineScope returns only after every async child has finished; a child that
                // throws cancels its siblings and lands in the outer catch.
                val enriched = coroutineScope {
                    rankings.map { dto ->
                        async {
                            // Entries without a userId make no settings request and get avatarId
                            // 0.
                            val userId = dto.userId
                                ?: return@async dto.copy(avatarId = 0)

                            // Try each settings endpoint in turn until one answers successfully
                            val settingsResponse =
                                runCatching { userApi.getUserSettingsNoApiPlural(userId) }
                                    .getOrNull()
                                    ?.takeIf { it.isSuccessful }
                                    ?: runCatching { userApi.getUserSettingsNoApi(userId) }
                                        .getOrNull()
                                        ?.takeIf { it.isSuccessful }
                                    ?: runCatching { userApi.getUserSettingsPluralApi(userId) }
                                        .getOrNull()
                                        ?.takeIf { it.isSuccessful }
                                    ?: runCatching { userApi.getUserSettings(userId) }
                                        .getOrNull()

                            // The last fallback call is not filtered by takeIf, so success is
                            // checked here; a failed or thrown last attempt, or a null body or
                            // profilePictureId, gives avatarId 0.
                            if (settingsResponse?.isSuccessful == true) {
                                val settings: SettingsResponse? = settingsResponse.body()
                                dto.copy(avatarId = settings?.profilePictureId ?: 0)
                            } else {
                                dto.copy(avatarId = 0)
                            }
                        }
                    }.awaitAll()
                }

                Result.success(enriched)
            } else {
                // A failed response becomes a message such as "HTTP 404: <error body>", with "pas
                // de details" when there is no error body.
                val errorBody = response.errorBody()?.string() ?: "pas de details"
                Result.failure(Exception("HTTP ${response.code()}: $errorBody"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
