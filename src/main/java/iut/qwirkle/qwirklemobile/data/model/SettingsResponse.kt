/*
 * Carries user settings parsed by Gson; profilePictureId accepts two JSON key names and may be
 * null.
 */
package iut.qwirkle.qwirklemobile.data.model

import com.google.gson.annotations.SerializedName

data class SettingsResponse(
    @SerializedName(value = "profilePictureId", alternate = ["profilePicture"])
    val profilePictureId: Int?,

    val darkMode: Boolean,
    val daltonienMode: Boolean,
    val language: String
)
