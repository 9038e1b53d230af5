/*
 * Describes the body a client sends to update settings: avatar number, two display modes and
 * language.
 */
package iut.qwirkle.qwirklemobile.data.model

import com.google.gson.annotations.SerializedName

data class LegacySettingsUpdateRequest(
    @SerializedName("profilePicture") val profilePicture: Int?,
    val darkMode: Boolean,
    val daltonienMode: Boolean,
    val language: String
)
