/*
 * Builds the game screen from the view model's UI state and the theme flags, recomposing on every
 * emission. Errors and messages pass through one snackbar host and are cleared only after they
 * have been shown. A set leftGame flag triggers onExit. The layout is a column: player strip with
 * settings, turn line with bag count, a board area that takes all the height left, then hand and
 * action buttons. The snackbar and the Qwirkle celebration are layered above it. One
 * BoardDropTarget is created here and handed to both the 2D board and the hand, so a tile dropped
 * from the hand maps to a board cell. The end, settings and quit dialogs sit outside the Scaffold.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import iut.qwirkle.qwirklemobile.R
import iut.qwirkle.qwirklemobile.data.model.GameStatePlayer
import iut.qwirkle.qwirklemobile.ui.theme.ThemeViewModel
import iut.qwirkle.qwirklemobile.util.getAvatarResourceId

/**
 * The game screen of every mode: players, bag, board (2D, or [GameBoard3D] when uiState.is3D),
 * hand and actions, with the Qwirkle celebration, the end and the settings on top. [onExit] goes
 * back to the lobby, after the end or once the game is left.
 */
@Composable
fun GameScreen(viewModel: GameViewModel, themeViewModel: ThemeViewModel, onExit: () -> Unit) {
    // Each collectAsState recomposes the screen whenever its flow emits.
    val uiState by viewModel.uiState.collectAsState()
    val isDarkMode by themeViewModel.isDarkMode.collectAsState()
    val isColorBlind by themeViewModel.isColorBlind.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Remembered so the 2D board and the hand share the same instance across recompositions.
    val drop = remember { BoardDropTarget() }
    var showSettings by remember { mutableStateOf(false) }
    // Kept as a MutableState object, not a delegated var, because GameSettingsDialog receives it
    // and can set it itself.
    val showQuitConfirm = remember { mutableStateOf(false) }

    // Each message shows until its snackbar times out, then is cleared, as on the other screens.
    LaunchedEffect(uiState.error) {
        // showSnackbar suspends until the snackbar leaves, and clearError runs only after that. If
        // the error changes first, the effect restarts and the old run is cancelled before
        // clearing; clearing to null lets an identical later error show again.
        uiState.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    // A separate effect from errors; the host shows one snackbar at a time, so an error and a
    // message show in turn rather than together.
    LaunchedEffect(uiState.message) {
        uiState.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }
    // Runs each time leftGame changes and exits only when it is true.
    LaunchedEffect(uiState.leftGame) { if (uiState.leftGame) onExit() }

    Scaffold { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            Column(Modifier.fillMaxSize()) {
                Row(Modifier.fillMaxWidth().padding(start = 8.dp, top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Row(
                        Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Sorted by seat so the card order does not depend on the order of the
                        // player list.
                        uiState.players.sortedBy { it.seatNumber }.forEach { player ->
                            val isCurrent = player.userId == uiState.currentPlayerId && !uiState.gameEnded
                            // isCurrent is false once the game has ended, so no card stays
                            // highlighted; the spinner shows only on the current player's card
                            // while a bot plays.
                            PlayerCard(player, isCurrent, isCurrent && uiState.isBotPlaying)
                        }
                    }
                    IconButton(onClick = { showSettings = true }) {
                        Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.settings_title))
                    }
                }
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
                    // The weight pushes the bag count to the right edge.
                    Text(turnLabel(uiState), Modifier.weight(1f), fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                    Text("Pioche : ${uiState.bagCount}", fontSize = 13.sp)
                }
                // weight(1f) gives the board whatever height the header, hand and actions leave.
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    when {
                        // The spinner replaces the board only while loading before any game state
                        // exists; later reloads keep the board on screen.
                        uiState.isLoading && uiState.gameState == null ->
                            CircularProgressIndicator(Modifier.align(Alignment.Center))
                        uiState.is3D -> GameBoard3D(uiState, viewModel, isColorBlind, Modifier.fillMaxSize())
                        else -> GameBoard2D(uiState, viewModel, isColorBlind, drop)
                    }
                }
                // Hand and actions show in every mode, below the board.
                GameHand(uiState, viewModel, isColorBlind, drop)
                GameActions(uiState, viewModel)
            }
            // At the top, so that messages never cover the hand or the actions.
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.TopCenter).padding(top = 56.dp))
            // Layered over the whole column while qwirkleEvent is set; the dismiss callback goes
            // straight to the view model.
            uiState.qwirkleEvent?.let { event ->
                QwirkleCelebration(event.playerName, uiState.is3D, viewModel::dismissQwirkleAnimation)
            }
        }
    }

    // Shown for as long as gameEnded holds; its exit calls onExit directly, with no leaveGame.
    if (uiState.gameEnded) GameEndDialog(uiState.players, onExit)
    if (showSettings) {
        GameSettingsDialog(
            isDarkMode, themeViewModel::toggleDarkMode, isColorBlind, themeViewModel::toggleColorBlind,
            showQuitConfirm, onDismiss = { showSettings = false }
        )
    }
    // Confirming closes both dialogs before leaveGame; onExit is not called here, and navigation
    // waits for uiState.leftGame.
    if (showQuitConfirm.value) {
        QuitConfirmDialog(
            onConfirm = {
                showQuitConfirm.value = false
                showSettings = false
                viewModel.leaveGame()
            },
            onDismiss = { showQuitConfirm.value = false }
        )
    }
}

/**
 * Falls back to an empty name when no player matches currentPlayerId. The branches are checked in
 * order: the end beats pickup mode, pickup beats the player's turn, and the player's turn beats a
 * bot turn.
 */
private fun turnLabel(uiState: GameUiState): String {
    val current = uiState.players.firstOrNull { it.userId == uiState.currentPlayerId }?.username ?: ""
    return when {
        uiState.gameEnded -> "Partie terminée"
        // The counter shows steals so far against a limit of two.
        uiState.pickupMode -> "Touchez une pièce du plateau à voler (${uiState.stealCount}/2)"
        uiState.isMyTurn -> "À vous de jouer"
        uiState.isBotPlaying -> "$current joue…"
        else -> "Au tour de $current"
    }
}

@Composable
private fun PlayerCard(player: GameStatePlayer, isCurrent: Boolean, isBotPlaying: Boolean) {
    Surface(
        shape = RoundedCornerShape(10.dp),
        color = if (isCurrent) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        border = if (isCurrent) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
    ) {
        Row(Modifier.padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Box {
                // A missing profile picture passes 0 to getAvatarResourceId.
                Image(
                    painterResource(getAvatarResourceId(player.profilePicture ?: 0)),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp).clip(CircleShape)
                )
                if (player.isBot) {
                    // Compared in lowercase; null or any other difficulty gets the medium icon.
                    val botIcon = when (player.botDifficulty?.lowercase()) {
                        "easy" -> R.drawable.bot_easy
                        "hard" -> R.drawable.bot_hard
                        else -> R.drawable.bot_medium
                    }
                    // A small badge on the avatar's bottom-right corner.
                    Image(painterResource(botIcon), "Bot", Modifier.size(14.dp).align(Alignment.BottomEnd))
                }
            }
            Spacer(Modifier.width(6.dp))
            Column {
                // Kept to one line and ellipsized so a long name does not widen the scrolling
                // strip.
                Text(player.username, fontWeight = FontWeight.Bold, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${player.score} pts", fontSize = 11.sp)
                    Spacer(Modifier.width(4.dp))
                    // The Qwirkle count is drawn on a fixed purple chip whatever the theme.
                    Box(Modifier.background(Color(0xFF7E57C2), RoundedCornerShape(6.dp))) { PlayerCardsQwirkleCountLabel(player) }
                }
            }
            if (isBotPlaying) {
                Spacer(Modifier.width(6.dp))
                CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
            }
        }
    }
}

/**
 * FlowRow needs ExperimentalLayoutApi; it wraps the buttons onto more rows on narrow screens.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GameActions(uiState: GameUiState, viewModel: GameViewModel) {
    // Gates every turn action; Annuler and Dernier coup below do not use it.
    val canAct = uiState.isMyTurn && !uiState.isSubmitting && !uiState.gameEnded
    val small = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
    FlowRow(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally)
    ) {
        // Exchange mode shows only confirm and cancel, and return@FlowRow ends the content early
        // so the normal buttons are skipped. Cancelling uses the same handler as the Échanger
        // button.
        if (uiState.exchangeMode) {
            Button(onClick = viewModel::confirmExchange, enabled = canAct, contentPadding = small) {
                // The count is the number of hand pieces picked for the exchange.
                Text("Confirmer l'échange (${uiState.selectedForExchange.size})")
            }
            OutlinedButton(onClick = viewModel::handleExchangeAction, enabled = canAct, contentPadding = small) {
                Text("Annuler l'échange")
            }
            return@FlowRow
        }
        Button(onClick = viewModel::validateMove, enabled = canAct, contentPadding = small) { Text("Valider") }
        // Enabled whenever there are temporary placements, even outside the player's turn.
        OutlinedButton(
            onClick = viewModel::clearPlacements,
            enabled = uiState.tempPlacements.isNotEmpty(),
            contentPadding = small
        ) { Text("Annuler") }
        // Highlighted when no tile of the hand can be played.
        Button(
            onClick = viewModel::handleExchangeAction,
            enabled = canAct,
            contentPadding = small,
            colors = if (uiState.highlightExchangeAction) {
                // Orange when highlightExchangeAction is set; otherwise the tonal colours.
                ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800))
            } else {
                ButtonDefaults.filledTonalButtonColors()
            }
        ) { Text("Échanger") }
        OutlinedButton(onClick = viewModel::skipTurn, enabled = canAct, contentPadding = small) { Text("Passer") }
        // Only in thief mode; filled while pickup mode is on, tonal otherwise.
        if (uiState.isThiefMode) {
            Button(
                onClick = viewModel::togglePickupMode,
                enabled = canAct,
                contentPadding = small,
                colors = if (uiState.pickupMode) ButtonDefaults.buttonColors() else ButtonDefaults.filledTonalButtonColors()
            ) { Text("Voler") }
        }
        // Always enabled, even after the game ends; filled while the last move is highlighted.
        Button(
            onClick = viewModel::toggleLastMoveHighlight,
            contentPadding = small,
            colors = if (uiState.isShowingLastMove) ButtonDefaults.buttonColors() else ButtonDefaults.filledTonalButtonColors()
        ) { Text("Dernier coup") }
    }
}
