package iut.qwirkle.qwirklemobile.data.remote.dto

// =============================================
// Auth
// =============================================

data class RegisterRequest(
    val email: String,
    val password: String,
    val username: String
)
