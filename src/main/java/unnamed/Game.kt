/*
 * Serializable navigation route carrying a game id; the waiting room navigates here once the game
 * starts.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Game(val gameId: Long)
