/*
 * Holds a user's id, name and three separate score totals.
 */
package iut.qwirkle.qwirklemobile.data.model

data class StatsResponse(
    val userId: Int,
    val username: String,
    val scoreClassique: Int,
    val scoreQwirkleCube: Int,
    val score3d: Int
)
