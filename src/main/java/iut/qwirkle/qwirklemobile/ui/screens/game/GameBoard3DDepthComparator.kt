package iut.qwirkle.qwirklemobile.ui.screens.game

/**
 * Compare deux projections cubiques par profondeur pour le tri de rendu.
 *
 * @param T type de la premiere composante de la paire.
 */
class GameBoard3DDepthComparator<T> : Comparator<Pair<T, CubeProjection>> {
    /**
     * Compare deux projections pour un rendu trie par profondeur croissante.
     *
     * @param a projection A.
     * @param b projection B.
     * @return entier comparatif standard : ordre de rendu croissant par profondeur.
     */
    override fun compare(a: Pair<T, CubeProjection>, b: Pair<T, CubeProjection>): Int =
        compareValues(a.second.depth, b.second.depth)

}
