/*
 * Holds a validity flag plus an optional error message, null by default.
 */
package iut.qwirkle.qwirklemobile.game

data class ValidationResult(
    val valid: Boolean,
    val error: String? = null,
)
