package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.ui.geometry.Offset
import iut.qwirkle.qwirklemobile.data.model.BoardPiece
import iut.qwirkle.qwirklemobile.data.model.TilePlacement
import kotlin.math.cos
import kotlin.math.sin

/**
 * Une case du plateau 3D : un cube posé ([piece]), un cube temporaire ([placement]) ou, sans les
 * deux, un emplacement vide où l'on peut poser un cube.
 */
internal data class Cell3D(
    val x: Int,
    val y: Int,
    val z: Int,
    val piece: BoardPiece? = null,
    val placement: TilePlacement? = null
) {
    val isSlot: Boolean get() = piece == null && placement == null
}

/**
 * Les cubes du plateau et les cubes temporaires, puis les emplacements vides : les cases libres
 * voisines d'un cube par une face (jamais sous le sol z = 0), ou la case (0,0,0) sur un plateau vide.
 */
internal fun boardCells3D(board: List<BoardPiece>, temp: List<TilePlacement>): List<Cell3D> {
    val cubes = board.map { Cell3D(it.x, it.y, it.z, piece = it) } +
        temp.map { Cell3D(it.x, it.y, it.z, placement = it) }
    if (cubes.isEmpty()) return listOf(Cell3D(0, 0, 0))
    val taken = cubes.map { Triple(it.x, it.y, it.z) }.toSet()
    val slots = cubes.flatMap { c ->
        listOf(
            Triple(c.x + 1, c.y, c.z), Triple(c.x - 1, c.y, c.z),
            Triple(c.x, c.y + 1, c.z), Triple(c.x, c.y - 1, c.z),
            Triple(c.x, c.y, c.z + 1), Triple(c.x, c.y, c.z - 1)
        )
    }.filter { it !in taken && it.third >= 0 }.distinct()
    return cubes + slots.map { (x, y, z) -> Cell3D(x, y, z) }
}

/**
 * Vue orthographique du plateau 3D. [yaw] tourne autour de l'axe vertical z, [pitch] lève l'œil
 * au-dessus du sol, [roll] tourne l'image dans l'écran (degrés). [unit] est le côté d'un cube en
 * pixels et [center] le point de l'écran où tombe [focus]. De chaque cube, on dessine sur chaque axe
 * la face qui regarde l'œil, de sorte qu'en tournant le plateau toute case vienne devant.
 */
internal class BoardCamera3D(
    yaw: Float,
    pitch: Float,
    roll: Float,
    private val unit: Float,
    private val center: Offset,
    private val focus: Vec3 = Vec3(0f, 0f, 0f)
) {
    private val yawRad = Math.toRadians(yaw.toDouble())
    private val pitchRad = Math.toRadians(pitch.toDouble())
    private val rollRad = Math.toRadians(roll.toDouble())

    /** Vers l'œil : plus un point s'avance dans ce sens, plus il est proche. */
    private val toEye = Vec3(
        (cos(pitchRad) * cos(yawRad)).toFloat(),
        (cos(pitchRad) * sin(yawRad)).toFloat(),
        sin(pitchRad).toFloat()
    )
    private val right = Vec3(-sin(yawRad).toFloat(), cos(yawRad).toFloat(), 0f)
    private val up = Vec3(
        (-sin(pitchRad) * cos(yawRad)).toFloat(),
        (-sin(pitchRad) * sin(yawRad)).toFloat(),
        cos(pitchRad).toFloat()
    )

    private fun dot(a: Vec3, b: Vec3) = a.x * b.x + a.y * b.y + a.z * b.z

    fun project(p: Vec3): Offset {
        val q = Vec3(p.x - focus.x, p.y - focus.y, p.z - focus.z)
        val sx = dot(q, right)
        val sy = -dot(q, up)
        val c = cos(rollRad).toFloat()
        val s = sin(rollRad).toFloat()
        return Offset(center.x + (sx * c - sy * s) * unit, center.y + (sx * s + sy * c) * unit)
    }

    /** Profondeur d'un point : croissante vers l'œil, donc un tri croissant dessine du fond vers l'avant. */
    fun depth(p: Vec3): Float = dot(p, toEye)

    /**
     * Les trois faces du cube de côté 1 centré sur la case qui regardent l'œil, une par axe (côté + ou
     * - selon le signe de cet axe de la direction de l'œil), nommées "+x", "+y" et "+z" ; chaque face
     * commence par son coin du haut, puis le coin qui va vers la droite, de sorte que la forme
     * dessinée dessus reste droite.
     */
    fun cube(x: Int, y: Int, z: Int): CubeProjection {
        fun v(dx: Float, dy: Float, dz: Float) = Vec3(x + dx, y + dy, z + dz)
        val h = 0.5f
        val sx = if (toEye.x < 0f) -1f else 1f
        val sy = if (toEye.y < 0f) -1f else 1f
        fun face(id: String, normal: Vec3, corners: List<Vec3>) = CubeFaceProjection(
            id,
            FaceProjection(corners.map(::project), depth(v(normal.x * h, normal.y * h, normal.z * h))),
            dot(normal, toEye)
        )
        val faces = listOf(
            face("+x", Vec3(sx, 0f, 0f), listOf(v(sx * h, -sx * h, h), v(sx * h, sx * h, h), v(sx * h, sx * h, -h), v(sx * h, -sx * h, -h))),
            face("+y", Vec3(0f, sy, 0f), listOf(v(sy * h, sy * h, h), v(-sy * h, sy * h, h), v(-sy * h, sy * h, -h), v(sy * h, sy * h, -h))),
            face("+z", Vec3(0f, 0f, 1f), listOf(v(-h, -h, h), v(-h, h, h), v(h, h, h), v(h, -h, h)))
        )
        return CubeProjection(faces, depth(v(0f, 0f, 0f)))
    }
}

/**
 * La face visible la plus proche de l'œil sous [point], parmi les cases que [accept] retient ;
 * [drawn] est rangé dans l'ordre de dessin (du fond vers l'avant).
 */
internal fun faceAt(
    drawn: List<Pair<Cell3D, CubeProjection>>,
    point: Offset,
    accept: (Cell3D) -> Boolean = { true }
): IsoFace? {
    for ((cell, cube) in drawn.asReversed()) {
        if (!accept(cell)) continue
        val face = cube.faces.firstOrNull { contains(it.projection.points, point) } ?: continue
        return IsoFace(cell.x, cell.y, cell.z, face.id)
    }
    return null
}

/** Point dans un polygone convexe : du même côté de chaque arête. */
private fun contains(points: List<Offset>, p: Offset): Boolean {
    var sign = 0f
    for (i in points.indices) {
        val a = points[i]
        val b = points[(i + 1) % points.size]
        val cross = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x)
        if (cross == 0f) continue
        if (sign == 0f) sign = cross else if (sign * cross < 0f) return false
    }
    return true
}

internal fun centroid(points: List<Offset>): Offset =
    Offset(points.map { it.x }.average().toFloat(), points.map { it.y }.average().toFloat())

/**
 * Un point de l'écran où un toucher atteint bien [cell] (le centre de sa face +z, +x ou +y, le
 * premier qui n'est pas caché), ou null si la case est entièrement cachée.
 */
internal fun tapPoint(
    drawn: List<Pair<Cell3D, CubeProjection>>,
    cell: Cell3D,
    cube: CubeProjection,
    accept: (Cell3D) -> Boolean
): Offset? = listOf(cube.top, cube.plusX, cube.plusY).map { centroid(it.points) }.firstOrNull { p ->
    faceAt(drawn, p, accept)?.let { it.gridX == cell.x && it.gridY == cell.y && it.gridZ == cell.z } == true
}
