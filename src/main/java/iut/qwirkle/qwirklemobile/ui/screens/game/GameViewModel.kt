/*
 * Drives the game screen. It keeps one GameUiState in a StateFlow, loads the server's game state
 * through GameRepository, and lays the player's unsent work on top of that state: temporary
 * placements, chosen steals and the exchange selection. At startup it fetches the current user
 * through UserApi and then loads the state. Later reloads come from polling, from a finished move,
 * exchange or skip, and from a completed bot turn. Placements are checked locally with
 * QwirkleValidator or QwirkleValidator3D before anything is sent, and isSubmitting blocks
 * overlapping submissions and polling reloads while a request runs.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import iut.qwirkle.qwirklemobile.data.model.BoardPiece
import iut.qwirkle.qwirklemobile.data.model.HandPiece
import iut.qwirkle.qwirklemobile.data.model.TilePlacement
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import iut.qwirkle.qwirklemobile.data.remote.dto.MovePlacement
import iut.qwirkle.qwirklemobile.data.remote.dto.MoveSteal
import iut.qwirkle.qwirklemobile.data.remote.dto.PlayMoveRequest
import iut.qwirkle.qwirklemobile.data.repository.GameRepository
import iut.qwirkle.qwirklemobile.game.PlayabilityResult
import iut.qwirkle.qwirklemobile.game.QwirkleValidator
import iut.qwirkle.qwirklemobile.game.QwirkleValidator3D
import java.text.Normalizer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Each instance is bound to one gameId, and every repository call uses that id.
 */
class GameViewModel(
    private val gameRepository: GameRepository,
    private val userApi: UserApi,
    private val gameId: Long
) : ViewModel() {

    /**
     * This is the single source of truth for the screen. Every change goes through update with a
     * copy, so collectors always see a whole new snapshot.
     */
    private val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    // Server's hand from the last loaded state (before temp placements)
    private var originalHand: List<HandPiece> = emptyList()
    /**
     * Stays 0 until getMe succeeds. Until then isMyTurn is false unless the server reports a
     * current player id of 0.
     */
    private var userId: Long = 0
    /**
     * Set before the bot request starts and cleared when it finishes, whether it succeeds or
     * fails, so a reload during the request cannot start a second bot turn.
     */
    private var isBotTurnInFlight = false

    init {
        // Loading starts as soon as the view model is created, so no separate call is needed to
        // show the game.
        fetchCurrentUserAndLoad()
    }

    private fun fetchCurrentUserAndLoad() {
        viewModelScope.launch {
            try {
                val response = userApi.getMe()
                if (response.isSuccessful) {
                    val user = response.body()
                    if (user != null) {
                        userId = user.id
                        _uiState.update { it.copy(myUserId = user.id) }
                    }
                }
            } catch (_: Exception) {
                // Continue with loadGameState even if user fetch fails
            }
            // Runs even when the user call throws or returns no body, so the board still loads. In
            // that case userId stays 0.
            loadGameState()
        }
    }

    fun loadGameState() {
        viewModelScope.launch {
            // Only the very first load has an empty board and an empty hand, so only that load
            // shows the spinner and clears the error. Polling reloads replace the data silently.
            val isInitialLoad = _uiState.value.board.isEmpty() && _uiState.value.hand.isEmpty()
            if (isInitialLoad) {
                _uiState.update { it.copy(isLoading = true, error = null) }
            }

            val result = gameRepository.getGameState(gameId)
            // On success the server state is merged with local work. turnJustEnded is true when a
            // known current player (not 0) changed, or whenever it is not this user's turn.
            // Example: the previous current player was 5 and the new one is 7, so local
            // placements, steals, pickup mode and exchange selection are dropped. While the same
            // user keeps the turn, they are kept. Stolen pieces are then kept off the board and
            // put back into the hand, and the hand leaves out any piece already placed on the
            // board.
            result.fold(
                onSuccess = { state ->
                    originalHand = state.currentPlayerHand

                    val currentUiState = _uiState.value
                    val isMyTurn = state.currentPlayerId == userId
                    val turnJustEnded = (currentUiState.currentPlayerId != 0L &&
                        currentUiState.currentPlayerId != state.currentPlayerId) || !isMyTurn

                    val preservedTempPlacements = if (turnJustEnded) emptyList() else currentUiState.tempPlacements
                    val preservedSteals = if (turnJustEnded) emptyMap() else currentUiState.steals
                    val preservedPickMode = if (turnJustEnded) false else currentUiState.pickupMode

                    val boardMinusSteals = state.board.filter { piece ->
                        piece.gamePieceId !in preservedSteals.keys
                    }

                    val preservedHand = state.currentPlayerHand + preservedSteals.values.map { it.piece }
                    val mergedHand = preservedHand.distinctBy { it.gamePieceId }
                    val filteredHand = mergedHand.filter { piece ->
                        preservedTempPlacements.none { it.piece.gamePieceId == piece.gamePieceId }
                    }

                    val sortedHand = sortHand(filteredHand, currentUiState.sortMode)

                    val moveJustPlayed =
                        state.lastMoveTiles != _uiState.value.lastMoveTiles

                    val playability: PlayabilityResult? = if (isMyTurn && state.gameMode !in setOf("QWIRKLE3D", "VOLEUR3D")) {
                        // Playability is computed only on this user's turn and only for modes
                        // other than QWIRKLE3D and VOLEUR3D. Elsewhere it is null, so canExchange
                        // becomes false.
                        QwirkleValidator.canPlayAnyPiece(boardMinusSteals, filteredHand)
                    } else {
                        null
                    }

                    val canExchange = isMyTurn && playability != null && !playability.canPlay
                    val exchangeMessage = if (canExchange && (
                        isInitialLoad ||
                        currentUiState.currentPlayerId != state.currentPlayerId ||
                        !currentUiState.highlightExchangeAction
                    )) {
                        // The exchange hint is posted only on the first load, when the turn holder
                        // changed, or when the highlight was not already on. Repeated polls during
                        // the same stuck turn therefore do not post it again. Which text is used
                        // depends on whether bagCount is above zero.
                        if (state.bagCount > 0) {
                            "Aucune pièce jouable. Échangez vos pièces."
                        } else {
                            "Aucune pièce jouable et la pioche est vide. Passez votre tour."
                        }
                    } else {
                        null
                    }

                    val previousPlayers = currentUiState.players
                    val newQwirkleEvent = if (previousPlayers.isNotEmpty()) {
                        // Picks the first player whose qwirkleCount is higher than in the previous
                        // snapshot. Players missing from that snapshot are ignored. On the first
                        // load there is no previous list, so counts that already exist cause no
                        // animation.
                        state.gamePlayers.firstOrNull { cp ->
                            previousPlayers.firstOrNull { it.userId == cp.userId }
                                ?.let { op -> cp.qwirkleCount > op.qwirkleCount } == true
                        }?.let { QwirkleEvent(it.username) }
                    } else {
                        null
                    }

                    _uiState.update {
                        // A new exchangeMessage or qwirkleEvent replaces the old one, otherwise
                        // the old one is kept. A selected hand piece survives only if it is still
                        // in the rebuilt hand.
                        it.copy(
                            isLoading = false,
                            gameState = state,
                            hand = sortedHand,
                            board = boardMinusSteals,
                            players = state.gamePlayers,
                            currentPlayerId = state.currentPlayerId,
                            bagCount = state.bagCount,
                            tempPlacements = preservedTempPlacements,
                            isMyTurn = isMyTurn,
                            gameEnded = state.status == 2,
                            status = state.status,
                            lastMoveTiles = state.lastMoveTiles,
                            isShowingLastMove = if (moveJustPlayed) false else it.isShowingLastMove,
                            // Preserve optimistic UI states if turn hasn't ended
                            exchangeMode = if (turnJustEnded) false else it.exchangeMode,
                            selectedForExchange = if (turnJustEnded) emptySet() else it.selectedForExchange,
                            highlightExchangeAction = canExchange,
                            message = exchangeMessage ?: it.message,
                            qwirkleEvent = newQwirkleEvent ?: it.qwirkleEvent,
                            selectedHandPiece = if (turnJustEnded) null else it.selectedHandPiece?.let { sel ->
                                if (sortedHand.any { it.gamePieceId == sel.gamePieceId }) sel else null
                            },
                            pickupMode = preservedPickMode,
                            steals = preservedSteals
                        )
                    }

                    // Status 1: game in progress
                    val shouldTriggerBot = state.status == 1 &&
                        state.gamePlayers.firstOrNull { it.userId == state.currentPlayerId }?.isBot == true &&
                        !isBotTurnInFlight
                    if (shouldTriggerBot) {
                        // A bot turn starts only while the game is in progress, the current player
                        // is flagged as a bot and no bot request is in flight. A successful bot
                        // turn reloads the state, so bot players in a row play one after another.
                        triggerBotTurn()
                    }
                },
                onFailure = { e ->
                    _uiState.update {
                        // On failure the previous board and hand stay on screen, and only the
                        // loading flag and the error change.
                        it.copy(isLoading = false, error = e.message)
                    }
                }
            )
        }
    }

    /**
     * The mode gives the primary key and the other attribute breaks ties. NONE keeps the list
     * order it is given.
     */
    private fun sortHand(hand: List<HandPiece>, mode: SortMode): List<HandPiece> {
        return when (mode) {
            SortMode.COLOR -> hand.sortedWith(compareBy({ it.color }, { it.shape }))
            SortMode.SHAPE -> hand.sortedWith(compareBy({ it.shape }, { it.color }))
            SortMode.NONE -> hand
        }
    }

    // ── Piece Selection ──

    fun selectHandPiece(piece: HandPiece) {
        val state = _uiState.value

        // Tapping a hand piece has an effect here only in exchange mode. Selecting a piece to
        // place goes through selectPieceForPlacement.
        if (state.exchangeMode) {
            togglePieceForExchange(piece)
        }
    }

    fun togglePickupMode() {
        _uiState.update {
            // Returning the unchanged state from update makes this a no-op outside thief mode, off
            // turn, or while a submission runs.
            if (!it.isThiefMode || !it.isMyTurn || it.isSubmitting) return@update it
            val newMode = !it.pickupMode
            // Turning pickup on cancels exchange mode, its selection and any selected hand piece,
            // so only one action mode is active at a time.
            it.copy(
                pickupMode = newMode,
                message = if (newMode) "Mode voler actif" else "Mode voler desactive",
                exchangeMode = if (newMode) false else it.exchangeMode,
                selectedForExchange = if (newMode) emptySet() else it.selectedForExchange,
                selectedHandPiece = if (newMode) null else it.selectedHandPiece
            )
        }
    }

    fun onBoardTapped(x: Int, y: Int) {
        val state = _uiState.value
        if (state.pickupMode && state.isThiefMode) {
            // When several entries share the cell, lastOrNull takes the last one in board order.
            // Taps outside pickup mode do nothing here.
            val piece = state.board.lastOrNull { it.x == x && it.y == y }
            if (piece == null) {
                _uiState.update { it.copy(error = "Aucune piece a voler ici.") }
                return
            }
            tryStealPiece(piece)
            return
        }
    }

    fun onBoardTapped3D(x: Int, y: Int, z: Int) {
        val state = _uiState.value
        if (state.pickupMode && state.isThiefMode) {
            // Same as the 2D tap, except the lookup also matches on z.
            val piece = state.board.lastOrNull { it.x == x && it.y == y && it.z == z }
            if (piece == null) {
                _uiState.update { it.copy(error = "Aucun cube a voler ici.") }
                return
            }
            tryStealPiece(piece)
            return
        }
    }

    /**
     * Counts how many of the four orthogonal directions have at least one other piece, so the
     * result is between 0 and 4. Example: a target at (0,0) with pieces at (1,0) and (0,-1) gives
     * 2.
     */
    private fun countOrthogonalNeighbors2D(board: List<BoardPiece>, target: BoardPiece): Int {
        val directions = listOf(
            1 to 0,
            -1 to 0,
            0 to 1,
            0 to -1
        )
        return directions.count { (dx, dy) ->
            board.any { neighbor ->
                neighbor.gamePieceId != target.gamePieceId &&
                    neighbor.x == target.x + dx &&
                    neighbor.y == target.y + dy
            }
        }
    }

    /**
     * A steal is ignored while it is not this user's turn, while a submission runs, or outside
     * pickup and thief mode. A piece that is already stolen is ignored without an error. A
     * non-positive piece id, a full steal quota, or (in 2D) a piece with more than two orthogonal
     * neighbours is rejected with an error. Neighbours are counted on the current board, which
     * already leaves out earlier steals.
     */
    private fun tryStealPiece(piece: BoardPiece) {
        val state = _uiState.value
        if (!state.isMyTurn || state.isSubmitting || !state.pickupMode || !state.isThiefMode) return
        val pieceId = piece.gamePieceId
        if (pieceId <= 0L) {
            _uiState.update { it.copy(error = "Piece invalide pour le vol.") }
            return
        }
        if (state.steals.keys.contains(pieceId)) return
        // Reaching the limit also turns pickup mode off.
        if (state.steals.size >= MAX_STEALS_PER_TURN) {
            _uiState.update { it.copy(error = "Limite de vol atteinte ($MAX_STEALS_PER_TURN).", pickupMode = false) }
            return
        }
        if (!state.is3D) {
            val orthogonalNeighbors = countOrthogonalNeighbors2D(state.board, piece)
            if (orthogonalNeighbors > 2) {
                _uiState.update {
                    it.copy(error = "Vous ne pouvez voler que des pieces avec au plus 2 voisins.")
                }
                return
            }
        }

        // The stolen board piece is rebuilt as a hand piece with the same id, color, shape, hex
        // and chosen shape. The StealSelection keeps its original coordinates for the move
        // request.
        val handPiece = HandPiece(
            gamePieceId = pieceId,
            color = piece.color,
            shape = piece.shape,
            hex = piece.hex,
            chosenShapeId = piece.chosenShapeId
        )
        val selection = StealSelection(
            piece = handPiece,
            fromX = piece.x,
            fromY = piece.y,
            fromZ = piece.z
        )
        val newSteals = state.steals + (pieceId to selection)
        // With a limit of 2, the first steal leaves pickup mode on (size 1) and the second turns
        // it off (size 2).
        val stillPicking = newSteals.size < MAX_STEALS_PER_TURN
        _uiState.update {
            // The piece leaves the board and joins the hand. In 3D it is also selected, so the
            // next cell tap places it.
            val boardMinusSelected = it.board.filter { item -> item.gamePieceId != pieceId }
            val mergedHand = mergeDistinctHandPieces(it.hand, listOf(handPiece), it.sortMode)
            it.copy(
                board = boardMinusSelected,
                hand = mergedHand,
                selectedHandPiece = if (it.is3D) handPiece else it.selectedHandPiece,
                steals = newSteals,
                pickupMode = stillPicking,
                message = "Piece volee (${newSteals.size}/$MAX_STEALS_PER_TURN)."
            )
        }
    }

    /**
     * 2D placement: it checks the turn, pickup mode and whether the cell is taken on the board or
     * among the temporary placements. Placing the same piece twice is ignored. The whole set of
     * temporary placements, including the new one, is validated against the board before the piece
     * leaves the hand.
     */
    fun tryPlacePiece(piece: HandPiece, x: Int, y: Int) {
        val state = _uiState.value
        if (!state.isMyTurn) return
        if (state.pickupMode) {
            _uiState.update { it.copy(error = "Desactivez le mode voler pour poser une piece.") }
            return
        }

        val occupiedOnBoard = state.board.any { it.x == x && it.y == y }
        val occupiedByTemp = state.tempPlacements.any { it.x == x && it.y == y }
        if (occupiedOnBoard || occupiedByTemp) {
            _uiState.update { it.copy(error = "Cette case est déjà occupée") }
            return
        }

        if (state.tempPlacements.any { it.piece.gamePieceId == piece.gamePieceId }) return

        val newPlacement = TilePlacement(piece = piece, x = x, y = y)
        val newPlacements = state.tempPlacements + newPlacement

        // Validate locally
        val validation = QwirkleValidator.validatePlacements(state.board, newPlacements)
        if (!validation.valid) {
            _uiState.update { it.copy(error = validation.error) }
            return
        }

        _uiState.update {
            it.copy(
                tempPlacements = newPlacements,
                hand = it.hand.filter { p -> p.gamePieceId != piece.gamePieceId }
            )
        }
    }

    /**
     * The list minus operator removes only the first equal placement. The piece goes back into the
     * hand, merged by id and sorted again.
     */
    fun removePlacement(placement: TilePlacement) {
        _uiState.update { state ->
            state.copy(
                tempPlacements = state.tempPlacements - placement,
                hand = mergeDistinctHandPieces(state.hand, listOf(placement.piece), state.sortMode)
            )
        }
    }

    /**
     * Every temporarily placed piece goes back into the hand. Steals are not undone, so stolen
     * pieces stay in the hand and off the board.
     */
    fun clearPlacements() {
        _uiState.update { state ->
            val allTemp = state.tempPlacements.map { it.piece }
            val merged = mergeDistinctHandPieces(state.hand, allTemp, state.sortMode)
            state.copy(
                tempPlacements = emptyList(),
                hand = merged
            )
        }
    }

    // ── Move Actions ──

    fun validateMove() {
        // The state read here is used for the whole submission, including the request built inside
        // the coroutine.
        val state = _uiState.value
        if (state.isSubmitting) return
        if (state.tempPlacements.isEmpty()) {
            _uiState.update { it.copy(error = "Placez au moins une piece.") }
            return
        }

        // Every stolen piece id must be among the placed piece ids. Example: steals {12, 40} with
        // placements {12, 7} is rejected.
        if (state.isThiefMode && state.steals.isNotEmpty()) {
            val placedIds = state.tempPlacements.map { it.piece.gamePieceId }.toSet()
            val allStolenPlaced = state.steals.keys.all { it in placedIds }
            if (!allStolenPlaced) {
                _uiState.update {
                    it.copy(error = "Toute piece volee doit etre jouee ce tour.")
                }
                return
            }
        }

        // The same validator that checked each placement checks the full set again before sending.
        val validation = if (state.is3D) {
            QwirkleValidator3D.validatePlacements(state.board, state.tempPlacements)
        } else {
            QwirkleValidator.validatePlacements(state.board, state.tempPlacements)
        }
        if (!validation.valid) {
            _uiState.update { it.copy(error = validation.error) }
            return
        }

        viewModelScope.launch {
            // While isSubmitting is true, other submissions return early and polling skips
            // reloads.
            _uiState.update { it.copy(isSubmitting = true, error = null) }

            // Shape ids are resolved only for 3D moves. 2D placements send null. Each steal is
            // sent with the coordinates it was taken from.
            val request = PlayMoveRequest(
                placements = state.tempPlacements.map { placement ->
                    MovePlacement(
                        gamePieceId = placement.piece.gamePieceId,
                        x = placement.x,
                        y = placement.y,
                        z = placement.z,
                        chosenShapeId = if (state.is3D) resolveChosenShapeId(placement.piece) else null
                    )
                },
                steals = state.steals.values.map { selection ->
                    MoveSteal(
                        pieceId = selection.pieceId,
                        fromX = selection.fromX,
                        fromY = selection.fromY,
                        fromZ = selection.fromZ
                    )
                }
            )

            // A 3D move with any missing or non-positive shape id is stopped before the network
            // call, and isSubmitting is reset.
            if (state.is3D && request.placements.any { (it.chosenShapeId ?: 0) <= 0 }) {
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        error = "Cube 3D invalide (forme manquante)."
                    )
                }
                return@launch
            }

            val result = gameRepository.playMove(gameId, request)
            result.fold(
                onSuccess = { response ->
                    _uiState.update {
                        // Local work is cleared before the reload, so the rebuilt hand comes from
                        // the server alone.
                        it.copy(
                            isSubmitting = false,
                            tempPlacements = emptyList(),
                            message = if (response.score > 0) "+${response.score} points !" else "Coup joué",
                            selectedHandPiece = null,
                            pickupMode = false,
                            steals = emptyMap()
                        )
                    }
                    loadGameState() // Refresh to get updated state
                },
                onFailure = { e ->
                    // Rollback: return temp placements to the hand
                    clearPlacements()
                    _uiState.update {
                        // clearPlacements has already returned the pieces to the hand. Steals stay
                        // recorded, so stolen pieces remain in the hand and off the board.
                        it.copy(
                            isSubmitting = false,
                            error = e.message
                        )
                    }
                }
            )
        }
    }

    /**
     * The cycle is COLOR, then SHAPE, then NONE, then COLOR. Switching to NONE keeps the current
     * order and does not bring back the server order.
     */
    fun cycleSortMode() {
        val newMode = when (_uiState.value.sortMode) {
            SortMode.COLOR -> SortMode.SHAPE
            SortMode.SHAPE -> SortMode.NONE
            SortMode.NONE -> SortMode.COLOR
        }
        _uiState.update { state ->
            state.copy(
                sortMode = newMode,
                hand = sortHand(state.hand, newMode)
            )
        }
    }

    /**
     * Leaving exchange mode clears the selection. Entering it is refused while steals are pending,
     * and it clears the selected piece and turns pickup mode off.
     */
    fun toggleExchangeMode() {
        _uiState.update { state ->
            if (state.exchangeMode) {
                state.copy(exchangeMode = false, selectedForExchange = emptySet())
            } else {
                if (state.steals.isNotEmpty()) {
                    return@update state.copy(error = "Jouez les pieces volees avant d'echanger.")
                }
                state.copy(exchangeMode = true, selectedHandPiece = null, pickupMode = false)
            }
        }
    }

    /**
     * Ignored while submitting, off turn, or with temporary placements pending. With an empty bag,
     * outside cube mode, the action skips the turn instead of opening exchange mode.
     */
    fun handleExchangeAction() {
        val state = _uiState.value
        if (state.isSubmitting || !state.isMyTurn || state.tempPlacements.isNotEmpty()) return

        if (state.steals.isNotEmpty()) {
            _uiState.update {
                it.copy(error = "Jouez les pieces volees avant d'echanger.")
            }
            return
        }

        if (state.exchangeMode) {
            toggleExchangeMode()
            return
        }

        if (state.bagCount <= 0 && !state.isCubeMode) {
            skipTurn()
            return
        }

        toggleExchangeMode()
    }

    /**
     * Adds the piece id to the exchange selection, or removes it if it is already there.
     */
    private fun togglePieceForExchange(piece: HandPiece) {
        _uiState.update { state ->
            val newSelection = if (piece.gamePieceId in state.selectedForExchange) {
                state.selectedForExchange - piece.gamePieceId
            } else {
                state.selectedForExchange + piece.gamePieceId
            }
            state.copy(selectedForExchange = newSelection)
        }
    }

    /**
     * Does nothing with an empty selection or while a submission runs. On success it leaves
     * exchange mode and reloads to get the new hand.
     */
    fun confirmExchange() {
        if (_uiState.value.steals.isNotEmpty()) {
            _uiState.update {
                it.copy(error = "Jouez les pieces volees avant d'echanger.")
            }
            return
        }

        val pieceIds = _uiState.value.selectedForExchange.toList()
        if (pieceIds.isEmpty()) return

        if (_uiState.value.isSubmitting) return

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, error = null) }

            val result = gameRepository.exchangePieces(gameId, pieceIds)
            result.fold(
                onSuccess = {
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            exchangeMode = false,
                            selectedForExchange = emptySet(),
                            message = "Pièces échangées"
                        )
                    }
                    loadGameState()
                },
                onFailure = { e ->
                    _uiState.update {
                        it.copy(isSubmitting = false, error = e.message)
                    }
                }
            )
        }
    }

    /**
     * Refused while steals or temporary placements are pending, so a turn is never passed with
     * local work left over.
     */
    fun skipTurn() {
        val state = _uiState.value
        if (state.isSubmitting) return
        if (state.steals.isNotEmpty()) {
            _uiState.update {
                it.copy(error = "Vous devez jouer les pieces volees avant de passer.")
            }
            return
        }
        if (state.tempPlacements.isNotEmpty()) {
            _uiState.update {
                it.copy(error = "Validez ou annulez vos placements avant de passer.")
            }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, error = null) }

            val result = gameRepository.skipTurn(gameId)
            result.fold(
                onSuccess = {
                    _uiState.update {
                        it.copy(isSubmitting = false, message = "Tour passé")
                    }
                    loadGameState()
                },
                onFailure = { e ->
                    _uiState.update {
                        it.copy(isSubmitting = false, error = e.message)
                    }
                }
            )
        }
    }

    /**
     * On failure the flag is cleared but nothing reloads. The next reload that finds a bot as the
     * current player tries again.
     */
    private fun triggerBotTurn() {
        if (isBotTurnInFlight) return
        isBotTurnInFlight = true
        _uiState.update { it.copy(isBotPlaying = true) }

        viewModelScope.launch {
            val result = gameRepository.playBotTurn(gameId)
            result.fold(
                onSuccess = {
                    isBotTurnInFlight = false
                    _uiState.update { it.copy(isBotPlaying = false) }
                    loadGameState()
                },
                onFailure = {
                    isBotTurnInFlight = false
                    _uiState.update { it.copy(isBotPlaying = false) }
                }
            )
        }
    }

    // ── 3D Piece Selection ──

    fun selectPieceForPlacement(piece: HandPiece) {
        // Selecting a piece for 3D placement is ignored while pickup mode is on.
        val state = _uiState.value
        if (state.pickupMode) return
        _uiState.update { it.copy(selectedHandPiece = piece) }
    }

    fun deselectPiece() {
        _uiState.update { it.copy(selectedHandPiece = null) }
    }

    /**
     * 3D placement places the selected hand piece and does nothing when none is selected. The same
     * occupancy and duplicate checks run, now including z. The selection is cleared after a
     * successful placement.
     */
    fun tryPlacePiece3D(x: Int, y: Int, z: Int) {
        val state = _uiState.value
        if (!state.isMyTurn) return
        if (state.pickupMode) {
            _uiState.update { it.copy(error = "Desactivez le mode voler pour poser un cube.") }
            return
        }
        val piece = state.selectedHandPiece ?: return

        // Check cell not already occupied
        val occupiedOnBoard = state.board.any { it.x == x && it.y == y && it.z == z }
        val occupiedByTemp = state.tempPlacements.any { it.x == x && it.y == y && it.z == z }
        if (occupiedOnBoard || occupiedByTemp) {
            _uiState.update { it.copy(error = "Cette case est deja occupee") }
            return
        }

        if (state.tempPlacements.any { it.piece.gamePieceId == piece.gamePieceId }) return

        val newPlacement = TilePlacement(piece = piece, x = x, y = y, z = z)
        val newPlacements = state.tempPlacements + newPlacement

        // Validate 3D placements
        val validation = QwirkleValidator3D.validatePlacements(state.board, newPlacements)
        if (!validation.valid) {
            _uiState.update { it.copy(error = validation.error) }
            return
        }

        _uiState.update {
            it.copy(
                tempPlacements = newPlacements,
                hand = it.hand.filter { p -> p.gamePieceId != piece.gamePieceId },
                selectedHandPiece = null
            )
        }
    }

    // ── Leave Game ──

    fun leaveGame() {
        // The error path only sets error. leftGame becomes true only after the server confirms.
        viewModelScope.launch {
            val result = gameRepository.leaveGame(gameId)
            result.fold(
                onSuccess = {
                    _uiState.update { it.copy(leftGame = true) }
                },
                onFailure = { e ->
                    _uiState.update { it.copy(error = e.message) }
                }
            )
        }
    }

    // ── UI Helpers ──

    fun toggleLastMoveHighlight() {
        // Flips the highlight. A reload that brings new lastMoveTiles turns it off again.
        _uiState.update { it.copy(isShowingLastMove = !it.isShowingLastMove) }
    }

    fun dismissQwirkleAnimation() {
        // Clears the current Qwirkle event. Another one is set only when a later reload finds a
        // higher qwirkleCount.
        _uiState.update { it.copy(qwirkleEvent = null) }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun clearMessage() {
        _uiState.update { it.copy(message = null) }
    }

    /**
     * Trims and lowercases the name, splits accented letters into base letter plus combining mark,
     * removes the marks, then removes everything outside a to z. Example: " Carré " becomes
     * "carre", and "Trèfle" becomes "trefle".
     */
    private fun normalizeShapeKey(shapeName: String): String {
        val lower = shapeName.trim().lowercase()
        val normalized = Normalizer.normalize(lower, Normalizer.Form.NFD)
            .replace("""\p{Mn}+""".toRegex(), "")
        return normalized.replace("""[^a-z]""".toRegex(), "")
    }

    /**
     * Lookup order: the piece's own positive chosenShapeId, then the shape-to-id map built from
     * the current state, then the static table. It returns null when the normalized name is blank
     * or found nowhere.
     */
    private fun resolveChosenShapeId(piece: HandPiece): Int? {
        piece.chosenShapeId?.toInt()?.takeIf { it > 0 }?.let { return it }

        val key = normalizeShapeKey(piece.shape)
        if (key.isBlank()) return null

        buildShapeNameToIdMap(_uiState.value)[key]?.takeIf { it > 0 }?.let { return it }
        return SHAPE_NAME_TO_ID[key]
    }

    /**
     * The map is filled from board, then hand, then temporary placements. putIfAbsent keeps the
     * first id seen for a name, and entries with non-positive ids or blank names are skipped.
     */
    private fun buildShapeNameToIdMap(state: GameUiState): Map<String, Int> {
        val map = linkedMapOf<String, Int>()

        fun register(shapeName: String?, shapeId: Long?) {
            val id = shapeId?.toInt() ?: 0
            if (id <= 0) return
            val key = normalizeShapeKey(shapeName ?: "")
            if (key.isBlank()) return
            map.putIfAbsent(key, id)
        }

        state.board.forEach { piece -> register(piece.shape, piece.chosenShapeId) }
        state.hand.forEach { piece -> register(piece.shape, piece.chosenShapeId) }
        state.tempPlacements.forEach { placement ->
            register(placement.piece.shape, placement.piece.chosenShapeId)
        }

        return map
    }

    /**
     * Current hand entries come first, so on a duplicate id the entry already in the hand is kept.
     * The merged list is then sorted with the given mode.
     */
    private fun mergeDistinctHandPieces(
        currentHand: List<HandPiece>,
        extra: List<HandPiece>,
        sortMode: SortMode
    ): List<HandPiece> {
        val merged = (currentHand + extra).distinctBy { it.gamePieceId }
        return sortHand(merged, sortMode)
    }

    // ── Polling ──

    fun startPolling() {
        // Reloads every 3 seconds unless the game has ended or a submission is running. The loop
        // stops when viewModelScope is cancelled, and each call to startPolling starts its own
        // loop.
        viewModelScope.launch {
            while (true) {
                delay(3000L)
                if (!_uiState.value.gameEnded && !_uiState.value.isSubmitting) {
                    loadGameState()
                }
            }
        }
    }

    /**
     * Always builds a GameViewModel from the stored arguments, whatever modelClass is requested,
     * and casts it to T.
     */
    class Factory(
        private val gameRepository: GameRepository,
        private val userApi: UserApi,
        private val gameId: Long
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return GameViewModel(gameRepository, userApi, gameId) as T
        }
    }
    companion object {
        /**
         * Caps steals per turn. Both the steal check and the pickup counter message use it.
         */
        private const val MAX_STEALS_PER_TURN = 2

        /**
         * Fallback ids keyed by normalized shape names. French and English names for the same
         * shape share one id, and "plus" maps with "croix" and "cross".
         */
        val SHAPE_NAME_TO_ID = mapOf(
            "carre" to 1,
            "square" to 1,
            "cercle" to 2,
            "circle" to 2,
            "croix" to 3,
            "cross" to 3,
            "plus" to 3,
            "etoile" to 4,
            "star" to 4,
            "losange" to 5,
            "diamond" to 5,
            "trefle" to 6,
            "clover" to 6
        )
    }
}
