package iut.qwirkle.qwirklemobile.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Entrée du classement.
 */
data class ClassementDto(
    @SerializedName("userId") val userId: Long? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("rank") val rank: String? = null,
    @SerializedName("avatarUrl") val avatarUrl: String? = null,
    @SerializedName("avatarId", alternate = ["profilePictureId"]) val avatarId: Int? = null,
    @SerializedName("classicScore") val classicScore: Int? = null,
    @SerializedName("cubeScore") val cubeScore: Int? = null,
    @SerializedName("score3d") val score3d: Int? = null,
    @SerializedName("averageScore") val averageScore: Double? = null,
    @SerializedName("globalPosition") val globalPosition: Int? = null,
)
