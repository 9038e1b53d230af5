/*
 * Holds one lobby entry parsed by Gson; the ranked, private and joined flags accept either the
 * plain JSON key or the matching key with an "is" prefix.
 */
package iut.qwirkle.qwirklemobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * qrCode and createdAt are nullable, so callers must handle their absence.
 */
data class LobbySummary(
    val id: Long,
    val name: String,
    val hostUsername: String,
    val mode: String,

    val playersCount: Int,
    val playersMax: Int,

    @SerializedName(value = "ranked", alternate = ["isRanked"])
    val isRanked: Boolean,

    @SerializedName(value = "private", alternate = ["isPrivate"])
    val isPrivate: Boolean,

    val qrCode: Int?,
    val createdAt: String?,

    val canJoin: Boolean,

    @SerializedName(value = "joined", alternate = ["isJoined"])
    val isJoined: Boolean
)
