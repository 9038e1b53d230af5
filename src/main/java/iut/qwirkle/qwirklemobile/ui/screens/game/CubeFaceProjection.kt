/*
 * Face projection and depth under an id, such as "+z", that CubeProjection looks up.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

data class CubeFaceProjection(
    val id: String,
    val projection: FaceProjection,
    val normalDepth: Float
)
