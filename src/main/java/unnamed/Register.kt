/*
 * Serializable navigation route object without arguments, for type-safe navigation.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
object Register
