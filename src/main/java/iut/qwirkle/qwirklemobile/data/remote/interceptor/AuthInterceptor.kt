package iut.qwirkle.qwirklemobile.data.remote.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/** Sends the stored token as a Bearer header on every call once logged in. */
class AuthInterceptor(private val tokenManager: TokenManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenManager.getToken()
        if (token.isNullOrBlank()) return chain.proceed(chain.request())
        return chain.proceed(
            chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        )
    }
}
