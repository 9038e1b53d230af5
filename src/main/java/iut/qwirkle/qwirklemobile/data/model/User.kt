/*
 * Describes a user account: identity, avatar fields, three scores and preferences. Every parameter
 * has a default, so User() needs no arguments, giving zero scores and null optional fields.
 */
package iut.qwirkle.qwirklemobile.data.model

data class User(
    val id: Long = 0,
    val username: String = "",
    val email: String? = null,
    val role: String? = null,
    val rank: String? = null,
    val profilePicture: Int? = null,
    val avatarUrl: String? = null,
    val avatarId: Int? = null,
    val qwirkleScore: Int = 0,
    val qwirkleCube: Int = 0,
    val qwirkle3d: Int = 0,
    val darkMode: Boolean = false,
    val language: String? = null,
    val createdAt: String? = null,
    val passwordHash: String? = null
)
