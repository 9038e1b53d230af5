package iut.qwirkle.qwirklemobile.ui.screens.game

import iut.qwirkle.qwirklemobile.data.model.BoardPiece
import iut.qwirkle.qwirklemobile.data.model.GameState
import iut.qwirkle.qwirklemobile.data.model.GameStatePlayer
import iut.qwirkle.qwirklemobile.data.model.HandPiece
import iut.qwirkle.qwirklemobile.data.model.TilePlacement

/**
 * Immutable screen state whose defaults describe a screen still loading. While gameState is null,
 * is3D, isThiefMode and isCubeMode are all false. Modes match by exact string, so "VOLEUR3D" is
 * both 3D and Voleur, and "VOLEUR_CUBES" is both Voleur and Cubes. steals keeps at most one
 * selection per key, so stealCount counts keys, not repeated picks.
 */
data class GameUiState(
    val isLoading: Boolean = true,
    val gameState: GameState? = null,
    val hand: List<HandPiece> = emptyList(),
    val board: List<BoardPiece> = emptyList(),
    val players: List<GameStatePlayer> = emptyList(),
    val currentPlayerId: Long = 0L,
    val myUserId: Long = 0L,
    val bagCount: Int = 0,
    val tempPlacements: List<TilePlacement> = emptyList(),
    val isMyTurn: Boolean = false,
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val gameEnded: Boolean = false,
    val status: Int = 0,
    val lastMoveTiles: List<BoardPiece> = emptyList(),
    val isShowingLastMove: Boolean = false,
    val sortMode: SortMode = SortMode.NONE,
    val exchangeMode: Boolean = false,
    val selectedForExchange: Set<Long> = emptySet(),
    val highlightExchangeAction: Boolean = false,
    val leftGame: Boolean = false,
    val qwirkleEvent: QwirkleEvent? = null,
    val isBotPlaying: Boolean = false,
    val selectedHandPiece: HandPiece? = null,
    val pickupMode: Boolean = false,
    val steals: Map<Long, StealSelection> = emptyMap()
) {
    /** Nombre de vols sélectionnés. */
    val stealCount: Int get() = steals.size
    /**
     * Indique si la partie se joue en mode 3D (QWIRKLE3D ou VOLEUR3D).
     */
    val is3D: Boolean get() = gameState?.gameMode in setOf("QWIRKLE3D", "VOLEUR3D")

    /** Indique si le mode Voleur est actif (VOLEUR, VOLEUR_CUBES ou VOLEUR3D). */
    val isThiefMode: Boolean get() = gameState?.gameMode in setOf("VOLEUR", "VOLEUR_CUBES", "VOLEUR3D")

    /** Indique si le mode Cubes est actif, avec ou sans Voleur. */
    val isCubeMode: Boolean get() = gameState?.gameMode in setOf("CUBES", "CUBE", "VOLEUR_CUBES", "VOLEUR_CUBE")
}
