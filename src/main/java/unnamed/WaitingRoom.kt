/*
 * Holds one game ID as a serializable value; equality compares that ID.
 */
package unnamed

import kotlinx.serialization.Serializable

/**
 * The generated serializer writes gameId as its only field.
 */
@Serializable
data class WaitingRoom(val gameId: Long)
