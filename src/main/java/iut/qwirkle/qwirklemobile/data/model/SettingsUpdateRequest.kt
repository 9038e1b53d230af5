/*
 * Holds a user's chosen profile picture, display modes and language; Gson writes profilePictureId
 * but also reads profilePicture.
 */
package iut.qwirkle.qwirklemobile.data.model

import com.google.gson.annotations.SerializedName

data class SettingsUpdateRequest(
    @SerializedName(value = "profilePictureId", alternate = ["profilePicture"])
    val profilePictureId: Int?,
    val darkMode: Boolean,
    val daltonienMode: Boolean,
    val language: String
)
