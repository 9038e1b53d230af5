package iut.qwirkle.qwirklemobile.data.repository

import iut.qwirkle.qwirklemobile.data.remote.api.AuthApi
import iut.qwirkle.qwirklemobile.data.remote.api.AuthResponse
import iut.qwirkle.qwirklemobile.data.remote.api.LoginRequest
import iut.qwirkle.qwirklemobile.data.remote.api.RegisterRequest
import iut.qwirkle.qwirklemobile.data.remote.interceptor.TokenManager
import retrofit2.Response

/**
 * Logs in or registers, and keeps the returned token and username in the token manager, so that
 * AuthInterceptor sends the token on every later call.
 */
class AuthRepository(
    private val authApi: AuthApi,
    private val tokenManager: TokenManager
) {
    /** An identifier with an "@" is sent as the email, any other as the username. */
    suspend fun login(identifier: String, password: String): Result<AuthResponse> {
        val request = if ("@" in identifier) LoginRequest(email = identifier, password = password)
        else LoginRequest(username = identifier, password = password)
        return keepSession(identifier) { authApi.login(request) }
    }

    suspend fun register(email: String, username: String, password: String): Result<AuthResponse> =
        keepSession(username) { authApi.register(RegisterRequest(email, password, username)) }

    private suspend fun keepSession(
        name: String,
        call: suspend () -> Response<AuthResponse>
    ): Result<AuthResponse> {
        return try {
            val response = call()
            val body = response.body()
            if (response.isSuccessful && body != null && body.token.isNotBlank()) {
                tokenManager.saveSession(body.token, body.username ?: name)
                Result.success(body)
            } else {
                Result.failure(Exception(errorMessage(response)))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

/** The server's {"message": ...} when it sends one, else the HTTP status. */
internal fun errorMessage(response: Response<*>): String {
    val raw = runCatching { response.errorBody()?.string() }.getOrNull()
    val message = raw?.let { Regex("\"(?:message|error)\"\\s*:\\s*\"([^\"]*)\"").find(it)?.groupValues?.get(1) }
    return message?.takeIf { it.isNotBlank() } ?: "HTTP ${response.code()}"
}

/** Turns a call into a Result: a non-2xx status or a thrown call is a failure. */
internal suspend fun <T> resultOf(call: suspend () -> Response<T>): Result<Unit> {
    return try {
        val response = call()
        if (response.isSuccessful) Result.success(Unit) else Result.failure(Exception(errorMessage(response)))
    } catch (e: Exception) {
        Result.failure(e)
    }
}

/** Like resultOf, but keeps the body, which must be present. */
internal suspend fun <T> bodyOf(call: suspend () -> Response<T>): Result<T> {
    return try {
        val response = call()
        val body = response.body()
        if (!response.isSuccessful) Result.failure(Exception(errorMessage(response)))
        else if (body == null) Result.failure(Exception("Response body is null"))
        else Result.success(body)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
