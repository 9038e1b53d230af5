/*
 * Fetches the rankings list with one GET that takes no parameters, keeping the HTTP status through
 * Response.
 */
package iut.qwirkle.qwirklemobile.data.remote.api

import iut.qwirkle.qwirklemobile.data.remote.dto.ClassementDto
import retrofit2.Response
import retrofit2.http.GET

interface ClassementApi {
    @GET("api/rankings")
    suspend fun getRankings(): Response<List<ClassementDto>>
}
