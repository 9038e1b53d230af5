/*
 * Declares the two authentication calls, login and register, each posting a JSON body and
 * returning the raw response with an AuthResponse body.
 */
package iut.qwirkle.qwirklemobile.data.remote.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>

    @POST("api/auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<AuthResponse>
}
