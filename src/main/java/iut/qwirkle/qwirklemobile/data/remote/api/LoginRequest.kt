package iut.qwirkle.qwirklemobile.data.remote.api

// Les données envoyées à l'API : on autorise l'username OU l'email
data class LoginRequest(
    val username: String? = null,
    val email: String? = null,
    val password: String
)
