package iut.qwirkle.qwirklemobile.game

import iut.qwirkle.qwirklemobile.data.model.BoardPiece
import iut.qwirkle.qwirklemobile.data.model.TilePlacement

/**
 * Validateur de placement de pieces pour Qwirkle 3D
 *
 * Applique les regles du Qwirkle adaptees a la grille 3D :
 * - 6 directions : x+1, x-1, y+1, y-1, z+1, z-1
 * - Lignes droites : 6 pieces maximum, uniques, meme couleur ou meme forme
 * - Les pieces posees doivent etre sur un axe continu
 * - Au moins une piece doit toucher une piece existante
 */
object QwirkleValidator3D {

    /** Represente une tuile sur le plateau 3D pour la validation */
    private data class Tile3D(val color: String, val shape: String)

    /**
     * Valide une liste de placements candidats sur le plateau 3D.
     *
     * @param board Position actuelle du plateau 3D (pieces deja posees)
     * @param placements Pieces que le joueur veut poser avec leurs coordonnees (x, y, z)
     * @return ValidationResult indiquant si le coup est valide et pourquoi
     */
    fun validatePlacements(board: List<BoardPiece>, placements: List<TilePlacement>): ValidationResult {
        // Regle 1 : Au moins une piece a poser
        if (placements.isEmpty()) return ValidationResult(false, "Aucune piece placee.")

        // Regle 2 : Pas deux pieces aux memes coordonnees
        val keys = placements.map { "${it.x},${it.y},${it.z}" }
        /**
         * Coordinates are compared as "x,y,z" strings, so two placements on the same cell give
         * equal keys and shrink the set.
         */
        if (keys.toSet().size != keys.size) return ValidationResult(false, "Doublon de position.")

        val occupiedPositions = board.map { "${it.x},${it.y},${it.z}" }.toSet()

        /**
         * On an empty board there is nothing to touch or overlap, so the occupancy and adjacency
         * rules below are skipped.
         */
        if (board.isEmpty()) {
            // Premier coup sur le plateau : pieces doivent etre sur une ligne continue sur un axe
            if (placements.size > 1) {
                // With no board pieces to fill gaps, the placed pieces alone must form an unbroken
                // run.
                if (!isContiguousLine3D(placements)) {
                    return ValidationResult(false, "Les pieces doivent etre posees en ligne continue.")
                }
            }
            // The board is empty here, so only the placed pieces are compared with each other.
            val compatResult = validateCompatibility3D(board, placements)
            if (!compatResult.valid) return compatResult
            return ValidationResult(true)
        }

        // Pieces deja presentes ?
        for (key in keys) {
            if (key in occupiedPositions) {
                return ValidationResult(false, "Une piece existe deja a cette position.")
            }
        }

        // Regle 3 : Toutes les pieces doivent etre sur un seul axe
        if (placements.size > 1) {
            val sameX = placements.all { it.x == placements[0].x }
            val sameY = placements.all { it.y == placements[0].y }
            val sameZ = placements.all { it.z == placements[0].z }

            // Au moins 2 axes doivent etre constants
            val axesConstant = listOf(sameX, sameY, sameZ).count { it }
            // Keys are unique, so two or more placements can never match on all three axes; a
            // straight line keeps exactly two constant. One constant axis means a plane, and none
            // means a diagonal or scatter.
            if (axesConstant < 2) {
                return ValidationResult(false, "Les pieces doivent etre alignees sur un seul axe.")
            }

            // Verification de continuite sur l'axe variable
            val contiguousResult = checkContiguity3D(placements, occupiedPositions, sameX, sameY, sameZ)
            if (!contiguousResult.valid) return contiguousResult
        }

        // Regle 4 : Au moins une piece doit toucher une piece existante (6 directions)
        val touchesExisting = placements.any { p ->
            val neighbors = listOf(
                "${p.x + 1},${p.y},${p.z}",
                "${p.x - 1},${p.y},${p.z}",
                "${p.x},${p.y + 1},${p.z}",
                "${p.x},${p.y - 1},${p.z}",
                "${p.x},${p.y},${p.z + 1}",
                "${p.x},${p.y},${p.z - 1}"
            )
            neighbors.any { it in occupiedPositions }
        }
        /**
         * Only the six face neighbours count, so touching an edge or a corner does not connect a
         * move.
         */
        if (!touchesExisting) return ValidationResult(false, "Au moins une piece doit toucher une piece existante.")

        // Regles 5-6 : Compatibilite (couleur/forme) + unicite dans les lignes
        val compatResult = validateCompatibility3D(board, placements)
        if (!compatResult.valid) return compatResult

        return ValidationResult(true)
    }

    /**
     * Verifie que les pieces forment une ligne continue sans trous sur l'axe variable
     * (les trous peuvent etre combles par des pieces deja posees)
     */
    private fun checkContiguity3D(
        placements: List<TilePlacement>,
        occupiedPositions: Set<String>,
        sameX: Boolean,
        sameY: Boolean,
        sameZ: Boolean
    ): ValidationResult {
        if (sameY && sameZ) {
            // Ligne sur l'axe X, y et z constants
            val y = placements[0].y
            val z = placements[0].z
            val xs = placements.map { it.x }
            for (xi in xs.min()..xs.max()) {
                // A gap is allowed only when a piece already on the board fills it. For example,
                // placements at x=2 and x=4 pass when the board has a piece at x=3 with the same y
                // and z.
                if (xi !in xs && !occupiedPositions.contains("$xi,$y,$z")) {
                    return ValidationResult(false, "Les pieces doivent etre en ligne continue.")
                }
            }
        } else if (sameX && sameZ) {
            // Ligne sur l'axe Y, x et z constants
            val x = placements[0].x
            val z = placements[0].z
            val ys = placements.map { it.y }
            for (yi in ys.min()..ys.max()) {
                if (yi !in ys && !occupiedPositions.contains("$x,$yi,$z")) {
                    return ValidationResult(false, "Les pieces doivent etre en ligne continue.")
                }
            }
        } else if (sameX && sameY) {
            // Ligne sur l'axe Z, x et y constants
            val x = placements[0].x
            val y = placements[0].y
            val zs = placements.map { it.z }
            for (zi in zs.min()..zs.max()) {
                if (zi !in zs && !occupiedPositions.contains("$x,$y,$zi")) {
                    return ValidationResult(false, "Les pieces doivent etre en ligne continue.")
                }
            }
        }
        return ValidationResult(true)
    }

    /**
     * Valide la compatibilite des pieces (couleur/forme) et l'unicite dans les lignes droites
     */
    private fun validateCompatibility3D(board: List<BoardPiece>, placements: List<TilePlacement>): ValidationResult {
        // Construire une map 3D de toutes les tuiles (plateau + nouvelles pieces)
        val tileMap = LinkedHashMap<String, Tile3D>()
        for (b in board) {
            // Colour and shape are lowercased, so "Red" and "red" count as the same colour.
            tileMap["${b.x},${b.y},${b.z}"] = Tile3D(b.color.lowercase(), b.shape.lowercase())
        }
        for (p in placements) {
            // Placements are written after the board, so they would replace any board tile at the
            // same key. Such overlaps were rejected earlier, except on an empty board.
            tileMap["${p.x},${p.y},${p.z}"] = Tile3D(p.piece.color.lowercase(), p.piece.shape.lowercase())
        }

        // --- Verifier que chaque piece posee est compatible avec ses voisins ---
        for (p in placements) {
            // Every placement key was inserted into tileMap just above, so this lookup finds a
            // tile.
            val pTile = tileMap["${p.x},${p.y},${p.z}"]!!
            val pColor = pTile.color
            val pShape = pTile.shape

            val dirs = listOf(
                Triple(1, 0, 0), Triple(-1, 0, 0),
                Triple(0, 1, 0), Triple(0, -1, 0),
                Triple(0, 0, 1), Triple(0, 0, -1)
            )

            for ((dx, dy, dz) in dirs) {
                val neighbor = tileMap["${p.x + dx},${p.y + dy},${p.z + dz}"] ?: continue
                val nColor = neighbor.color
                val nShape = neighbor.shape

                // Each pair of adjacent tiles must share a colour or a shape, in all six
                // directions.
                if (pColor != nColor && pShape != nShape) {
                    return ValidationResult(false, "Chaque tuile doit partager la couleur ou la forme avec ses voisins.")
                }
            }
        }

        // --- Gerer les lignes dans les 3 axes ---
        val checkedLines = LinkedHashSet<String>()
        val axisDirs = listOf(
            Triple(1, 0, 0),  // axe X
            Triple(0, 1, 0),  // axe Y
            Triple(0, 0, 1)   // axe Z
        )

        for (p in placements) {
            for ((dx, dy, dz) in axisDirs) {
                val line = gatherLine3D(tileMap, p.x, p.y, p.z, dx, dy, dz)
                // A lone tile on an axis forms no line and is not checked.
                if (line.size <= 1) continue

                // gatherLine3D always starts from the first tile of the line, so a line reached
                // from several placements gives the same key and is checked once.
                val lineKey = "$dx,$dy,$dz:${line.joinToString("|")}"
                if (lineKey in checkedLines) continue
                checkedLines.add(lineKey)

                // Collecter les couleurs, formes et combinaisons
                val colors = LinkedHashSet<String>()
                val shapes = LinkedHashSet<String>()
                val combos = LinkedHashSet<String>()
                for (pos in line) {
                    val tile = tileMap[pos]!!
                    colors.add(tile.color)
                    shapes.add(tile.shape)
                    combos.add("${tile.color}::${tile.shape}")
                }

                // Ligne valide : meme couleur ou meme forme
                val sameColor = colors.size == 1
                val sameShape = shapes.size == 1

                // Six tiles are allowed and seven or more are rejected.
                if (line.size > 6) {
                    return ValidationResult(false, "Une ligne ne peut pas depasser 6 tuiles.")
                }
                if (!sameColor && !sameShape) {
                    return ValidationResult(false, "Chaque ligne doit partager la meme couleur ou la meme forme.")
                }

                // Unicite : si meme couleur, formes doivent etre differentes
                if (sameColor && combos.size != line.size) {
                    return ValidationResult(false, "Doublon detecte dans une ligne de meme couleur.")
                }
                // Si meme forme, couleurs doivent etre differentes
                if (sameShape && combos.size != line.size) {
                    return ValidationResult(false, "Doublon detecte dans une ligne de meme forme.")
                }
            }
        }

        return ValidationResult(true)
    }

    /**
     * Rassemble une ligne droite de tuiles dans une direction 3D donnee.
     * Parcourt dans les deux sens a partir du point de depart.
     */
    private fun gatherLine3D(
        map: Map<String, Tile3D>,
        x: Int, y: Int, z: Int,
        dx: Int, dy: Int, dz: Int
    ): List<String> {
        // Revenir au debut de la ligne
        var sx = x; var sy = y; var sz = z
        // Each step moves to a new cell and the map is finite, so the walk ends for the unit
        // directions passed in.
        while (map.containsKey("${sx - dx},${sy - dy},${sz - dz}")) {
            sx -= dx; sy -= dy; sz -= dz
        }

        // Parcourir la ligne vers l'avant depuis son debut
        val positions = mutableListOf<String>()
        var cx = sx; var cy = sy; var cz = sz
        while (map.containsKey("$cx,$cy,$cz")) {
            positions.add("$cx,$cy,$cz")
            cx += dx; cy += dy; cz += dz
        }
        return positions
    }

    /**
     * Verifie que tous les placements forment une ligne continue (tous sur le meme axe sans trous).
     * Utilise pour le premier coup sur le plateau.
     */
    private fun isContiguousLine3D(placements: List<TilePlacement>): Boolean {
        val sameX = placements.all { it.x == placements[0].x }
        val sameY = placements.all { it.y == placements[0].y }
        val sameZ = placements.all { it.z == placements[0].z }

        val constantAxes = listOf(sameX, sameY, sameZ).count { it }
        if (constantAxes < 2) {
            // Ne pas poser en diagonale ni en mixte
            return false
        }

        // Determiner l'axe variable et verifier la continuite
        val valuesToCheck = when {
            // The first axis that is not constant is chosen. Only one can vary once two are known
            // to be constant.
            !sameX -> placements.map { it.x }  // axe X variable, y.z constants
            !sameY -> placements.map { it.y }  // axe Y variable, x.z constants
            !sameZ -> placements.map { it.z }  // axe Z variable, x.y constants
            else -> placements.map { it.x }    // toutes constantes (pile d'1)
        }
        val sorted = valuesToCheck.sorted()
        for (i in 1 until sorted.size) {
            // Sorted values must rise by exactly 1. For example, 3,4,5 passes and 3,5 fails. Equal
            // values cannot occur, because the other two axes are constant and keys are unique.
            if (sorted[i] != sorted[i - 1] + 1) return false
        }
        return true
    }
}
