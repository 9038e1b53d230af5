/*
 * Checks Qwirkle moves against the board, with every position keyed as an "x,y" string.
 * validatePlacements runs the geometric checks first (duplicates, occupancy, one row or column, no
 * gaps, touching the board) and then validateCompatibility. validateCompatibility merges board and
 * placed tiles into one map and applies neighbour and line rules using gatherLine. canPlayAnyPiece
 * reuses validatePlacements by trying each hand tile alone on each empty cell beside the board.
 */
package iut.qwirkle.qwirklemobile.game

import iut.qwirkle.qwirklemobile.data.model.BoardPiece
import iut.qwirkle.qwirklemobile.data.model.HandPiece
import iut.qwirkle.qwirklemobile.data.model.TilePlacement

object QwirkleValidator {

    /** Valide un placement de pièces sur le plateau */
    fun validatePlacements(board: List<BoardPiece>, placements: List<TilePlacement>): ValidationResult {
        // A move must place at least one tile, so an empty list is rejected before any other
        // check.
        if (placements.isEmpty()) return ValidationResult(false, "Aucune pièce placée.")

        // Positions become "x,y" strings so sets and maps can compare cells; a repeated key means
        // two tiles target one cell.
        val posKeys = placements.map { "${it.x},${it.y}" }
        if (posKeys.toSet().size != posKeys.size)
            return ValidationResult(false, "Doublon de position.")

        val occupied = board.map { "${it.x},${it.y}" }.toSet()

        // Premier coup : ligne continue
        if (board.isEmpty()) {
            // An empty board has nothing to touch or overlap, so only contiguity and compatibility
            // are checked.
            if (placements.size > 1 && !isContiguousLine(placements))
                return ValidationResult(false, "Les pièces doivent être posées en ligne continue.")
            val compat = validateCompatibility(board, placements)
            if (!compat.valid) return compat
            return ValidationResult(true)
        }

        for (key in posKeys) {
            if (key in occupied) return ValidationResult(false, "Une pièce existe déjà à cette position.")
        }

        // A single tile satisfies both flags, while two or more distinct positions can satisfy at
        // most one.
        val allX = placements.all { it.x == placements[0].x }
        val allY = placements.all { it.y == placements[0].y }
        if (!allX && !allY) return ValidationResult(false, "Les pièces doivent être sur la même ligne ou colonne.")

        // Continuité de la ligne
        if (placements.size > 1) {
            if (allX) {
                val x = placements[0].x
                val ys = placements.map { it.y }
                val min = ys.min(); val max = ys.max()
                // Board tiles may fill gaps between placed tiles: placing (0,2) and (0,5) passes
                // only if (0,3) and (0,4) are already occupied.
                for (y in min..max) {
                    if (y !in ys && "$x,$y" !in occupied)
                        return ValidationResult(false, "Les pièces doivent être en ligne continue.")
                }
            } else {
                val y = placements[0].y
                val xs = placements.map { it.x }
                val min = xs.min(); val max = xs.max()
                for (x in min..max) {
                    if (x !in xs && "$x,$y" !in occupied)
                        return ValidationResult(false, "Les pièces doivent être en ligne continue.")
                }
            }
        }

        // Doit toucher une pièce existante
        var touchesBoard = false
        // Only orthogonal neighbours count, and the loop stops at the first placed tile that
        // borders an existing one.
        for (p in placements) {
            val adj = listOf("${p.x+1},${p.y}", "${p.x-1},${p.y}", "${p.x},${p.y+1}", "${p.x},${p.y-1}")
            if (adj.any { it in occupied }) { touchesBoard = true; break }
        }
        if (!touchesBoard) return ValidationResult(false, "Au moins une pièce doit toucher une pièce existante.")

        val compat = validateCompatibility(board, placements)
        if (!compat.valid) return compat
        return ValidationResult(true)
    }

    /** Vérifie si au moins une pièce de la main peut être jouée */
    fun canPlayAnyPiece(board: List<BoardPiece>, hand: List<HandPiece>): PlayabilityResult {
        if (hand.isEmpty()) return PlayabilityResult(false, "Aucune pièce en main.")
        if (board.isEmpty()) return PlayabilityResult(true) // premier coup toujours valide

        val occupied = board.map { "${it.x},${it.y}" }.toSet()
        // Candidates are empty cells orthogonally next to a board tile; the set drops cells that
        // border several tiles.
        val candidates = mutableSetOf<Pair<Int, Int>>()
        for (p in board) {
            listOf(p.x + 1 to p.y, p.x - 1 to p.y, p.x to p.y + 1, p.x to p.y - 1)
                .forEach { (ax, ay) ->
                    if ("$ax,$ay" !in occupied) candidates.add(ax to ay)
                }
        }

        // Only single-tile moves are tried, and the first valid one ends the search.
        for ((cx, cy) in candidates) {
            for (hp in hand) {
                if (validatePlacements(board, listOf(TilePlacement(hp, cx, cy))).valid)
                    return PlayabilityResult(true)
            }
        }
        return PlayabilityResult(false, "Aucune pièce de votre main ne peut être jouée. Vous devez échanger des pièces.")
    }

    private fun validateCompatibility(board: List<BoardPiece>, placements: List<TilePlacement>): ValidationResult {
        // Placed tiles are written after board tiles, so the map shows the position after the
        // move; lowercasing makes matching ignore case.
        val map = mutableMapOf<String, Pair<String, String>>()
        board.forEach { map["${it.x},${it.y}"] = it.color.lowercase() to it.shape.lowercase() }
        placements.forEach { map["${it.x},${it.y}"] = it.piece.color.lowercase() to it.piece.shape.lowercase() }

        // Compatibilité voisins
        for (p in placements) {
            val (color, shape) = map["${p.x},${p.y}"]!!
            for (key in listOf("${p.x+1},${p.y}", "${p.x-1},${p.y}", "${p.x},${p.y+1}", "${p.x},${p.y-1}")) {
                val (nc, ns) = map[key] ?: continue
                // A neighbour clashes only when both colour and shape differ.
                if (color != nc && shape != ns)
                    return ValidationResult(false, "Chaque tuile doit partager la couleur ou la forme avec ses voisins.")
            }
        }

        // Règles de ligne (couleur ou forme identique, sans doublon)
        val checked = mutableSetOf<String>()
        for (p in placements) {
            for ((dx, dy) in listOf(1 to 0, 0 to 1)) {
                val line = gatherLine(map, p.x, p.y, dx, dy)
                if (line.size <= 1) continue
                // Tiles on the same line yield the same key list, so lineId ensures each line is
                // checked once.
                val lineId = "$dx,$dy:" + line.joinToString("|")
                if (lineId in checked) continue
                checked.add(lineId)

                val colors = mutableSetOf<String>()
                val shapes = mutableSetOf<String>()
                val pairs = mutableSetOf<String>()
                for (key in line) {
                    val (x, y) = key.split(",").map { it.toInt() }
                    val (c, s) = map["$x,$y"]!!
                    colors.add(c); shapes.add(s); pairs.add("$c::$s")
                }
                if (colors.size > 1 && shapes.size > 1)
                    return ValidationResult(false, "Chaque ligne doit partager la même couleur ou la même forme.")
                // pairs counts distinct tiles: red circle, red square, red circle gives one
                // colour, two pairs and three keys, so the move fails.
                if (colors.size == 1 && pairs.size != line.size)
                    return ValidationResult(false, "Doublon détecté dans une ligne de même couleur.")
                if (shapes.size == 1 && pairs.size != line.size)
                    return ValidationResult(false, "Doublon détecté dans une ligne de même forme.")
            }
        }
        return ValidationResult(true)
    }

    /**
     * Returns the keys of the unbroken run through (x,y) along (dx,dy), in order from its start;
     * with tiles at x=3,4,5, starting at x=4 with dx=1 walks back to 3, then collects 3,4,5.
     */
    private fun gatherLine(map: Map<String, Pair<String, String>>, x: Int, y: Int, dx: Int, dy: Int): List<String> {
        // Remonter au bout
        var sx = x; var sy = y
        while ("${sx - dx},${sy - dy}" in map) { sx -= dx; sy -= dy }
        // Descendre sur toute la ligne
        val keys = mutableListOf<String>()
        var cx = sx; var cy = sy
        while ("$cx,$cy" in map) { keys.add("$cx,$cy"); cx += dx; cy += dy }
        return keys
    }

    /**
     * Requires a shared row or column and consecutive sorted values: x values 2,4,3 sort to 2,3,4
     * and pass, while 2,4 fails.
     */
    private fun isContiguousLine(placements: List<TilePlacement>): Boolean {
        val xs = placements.map { it.x }; val ys = placements.map { it.y }
        val allX = xs.all { it == xs[0] }; val allY = ys.all { it == ys[0] }
        if (!allX && !allY) return false
        val vals = if (allX) ys.sorted() else xs.sorted()
        for (i in 1 until vals.size) { if (vals[i] != vals[i-1] + 1) return false }
        return true
    }
}
