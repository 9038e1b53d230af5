/*
 * Holds the three required fields that register sends as its JSON body.
 */
package iut.qwirkle.qwirklemobile.data.remote.api

data class RegisterRequest(
    val email: String,
    val password: String,
    val username: String
)
