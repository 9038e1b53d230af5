package iut.qwirkle.qwirklemobile.ui.screens.game

data class CubeProjection(
    val faces: List<CubeFaceProjection>,
    val depth: Float
) {
    /**
     * associateBy keeps the last face when two faces share an id.
     */
    private val facesById = faces.associateBy { it.id }

    /**
     * The face on each axis that looks at the eye: [top] on z, [plusY] on y and [plusX] on x, whatever
     * side of the cube it is on. getValue throws if faces holds no "+z" entry; the same applies below.
     */
    val top: FaceProjection
        get() = facesById.getValue("+z").projection

    val plusY: FaceProjection
        get() = facesById.getValue("+y").projection

    val plusX: FaceProjection
        get() = facesById.getValue("+x").projection
}
