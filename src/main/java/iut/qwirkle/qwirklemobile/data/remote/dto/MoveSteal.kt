/*
 * A piece to steal and the x, y and optional z it comes from, with snake_case JSON keys.
 */
package iut.qwirkle.qwirklemobile.data.remote.dto

import com.google.gson.annotations.SerializedName

data class MoveSteal(
    @SerializedName("piece_id") val pieceId: Long,
    @SerializedName("from_x") val fromX: Int,
    @SerializedName("from_y") val fromY: Int,
    @SerializedName("from_z") val fromZ: Int? = null
)
