/*
 * One game piece placed at x, y, z, with an optional chosen shape sent as "chosen_shape_id".
 */
package iut.qwirkle.qwirklemobile.data.remote.dto

import com.google.gson.annotations.SerializedName

data class MovePlacement(
    val gamePieceId: Long,
    val x: Int,
    val y: Int,
    val z: Int = 0,
    @SerializedName("chosen_shape_id")
    val chosenShapeId: Int? = null
)
