package iut.qwirkle.qwirklemobile.data.remote.api

/** The session the server hands back on login and register. */
data class AuthResponse(
    val token: String,
    val username: String? = null
)
