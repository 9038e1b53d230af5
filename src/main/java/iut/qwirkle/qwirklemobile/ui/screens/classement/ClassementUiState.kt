package iut.qwirkle.qwirklemobile.ui.screens.classement

import iut.qwirkle.qwirklemobile.data.remote.dto.ClassementDto

/**
 * État UI pour l'écran de classement.
 */
data class ClassementUiState(
    val players: List<ClassementDto> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val searchQuery: String = "",
    val gameMode: GameMode = GameMode.CLASSIC,
    val isAscendingScore: Boolean = false,
    val currentPage: Int = 1
) {
    /**
     * Nombre de joueurs par page.
     */
    val pageSize: Int
        get() = 5

    /**
     * Joueurs filtrés par le terme de recherche et triés selon le mode et l'ordre.
     */
    val filteredAndSortedPlayers: List<ClassementDto>
        get() {
            // 1. Filtrer par nom
            val filtered = if (searchQuery.isBlank()) {
                players
            } else {
                // A null username counts as empty, so it never matches a non-blank query.
                players.filter { (it.username ?: "").contains(searchQuery, ignoreCase = true) }
            }

            // 2. Trier par score selon le mode de jeu
            val scoreSelector: (ClassementDto) -> Int = when (gameMode) {
                // A missing score counts as 0, so those players rank last in descending order.
                GameMode.CLASSIC -> { player -> player.classicScore ?: 0 }
                GameMode.CUBE -> { player -> player.cubeScore ?: 0 }
                GameMode.THREE_D -> { player -> player.score3d ?: 0 }
            }

            // Both sorts are stable, so equal scores keep their order from players.
            return if (isAscendingScore) {
                filtered.sortedBy(scoreSelector)
            } else {
                filtered.sortedByDescending(scoreSelector)
            }
        }

    /**
     * Nombre total de pages.
     */
    val totalPages: Int
        get() = ((filteredAndSortedPlayers.size + pageSize - 1) / pageSize).coerceAtLeast(1)

    /**
     * Joueurs pour la page courante.
     */
    val paginatedPlayers: List<ClassementDto>
        get() {
            // Page 3 starts at index 10; a page past the end yields an empty list, not an error.
            val startIndex = (currentPage - 1) * pageSize
            return filteredAndSortedPlayers.drop(startIndex).take(pageSize)
        }
}
