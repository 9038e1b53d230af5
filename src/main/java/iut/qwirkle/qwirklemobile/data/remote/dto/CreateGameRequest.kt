package iut.qwirkle.qwirklemobile.data.remote.dto

/**
 * Corps de la requête de création de partie
 */
data class CreateGameRequest(
    val name: String,
    val mode: String,
    val maxPlayers: Int,
    val isPrivate: Boolean,
    val isRanked: Boolean,
)
