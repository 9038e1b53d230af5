/*
 * Renders a game's waiting room from `WaitingRoomViewModel.uiState`. The screen shows a header
 * (name, tags, code, player count), a bot control row for the host, one card per player, and a
 * bottom bar to leave, toggle ready and, for the host, start. Buttons only call view-model
 * methods. The screen reacts to the resulting state through three `LaunchedEffect`s: one shows
 * errors in a snackbar, one moves to the game once `gameStarted` is set, and one returns to the
 * lobby once `leftGame` is set. The current user is found by matching `currentUserId` against the
 * player list, and all host-only controls depend on that match.
 */
package iut.qwirkle.qwirklemobile.ui.screens.waiting

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.R
import iut.qwirkle.qwirklemobile.data.model.LobbyPlayer
import iut.qwirkle.qwirklemobile.ui.screens.lobby.modeLabel
import iut.qwirkle.qwirklemobile.util.getAvatarResourceId
import unnamed.Game
import unnamed.Lobby
import unnamed.WaitingRoom

/** Bot difficulties: server name, label, icon and colours (content, background). */
private class Difficulty(val key: String, val label: String, val icon: Int, val colors: Pair<Color, Color>)

/**
 * The order matters. Index 0 ("easy") is the fallback in `difficultyOf`, and the chips are drawn
 * in list order.
 */
private val difficulties = listOf(
    Difficulty("easy", "Facile", R.drawable.bot_easy, Color(0xFF2E7D32) to Color(0xFFE8F5E9)),
    Difficulty("medium", "Moyen", R.drawable.bot_medium, Color(0xFFEF6C00) to Color(0xFFFFF3E0)),
    Difficulty("hard", "Difficile", R.drawable.bot_hard, Color(0xFFC62828) to Color(0xFFFFEBEE)),
)

/**
 * The incoming key is lowercased before comparing, so "HARD" finds "hard". A null or unknown key
 * such as "expert" falls back to the "Facile" entry.
 */
private fun difficultyOf(key: String?) = difficulties.firstOrNull { it.key == key?.lowercase() } ?: difficulties[0]

@Composable
fun WaitingRoomScreen(navController: NavController, viewModel: WaitingRoomViewModel, gameId: Long) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Until the lobby state arrives the list is empty, so `me` is null, `isHost` is false and the
    // ready button stays disabled.
    val players = uiState.lobbyState?.players.orEmpty()
    val me = players.firstOrNull { it.id == uiState.currentUserId }
    // Comparing with `true` makes a null `me` count as not host.
    val isHost = me?.isHost == true

    // The effect is keyed on the error. `showSnackbar` suspends until the snackbar is dismissed,
    // so `clearError` runs only afterwards. Resetting the error to null lets the same message show
    // again if it is set later.
    LaunchedEffect(uiState.error) {
        uiState.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    // Started by this user or seen by the polling: the game replaces the waiting room.
    LaunchedEffect(uiState.gameStarted) {
        // `popUpTo<WaitingRoom>` with `inclusive` removes the waiting room from the back stack, so
        // going back from the game skips it. On first composition `gameStarted` is false and the
        // effect does nothing.
        if (uiState.gameStarted) navController.navigate(Game(gameId)) { popUpTo<WaitingRoom> { inclusive = true } }
    }

    LaunchedEffect(uiState.leftGame) {
        // First it tries to pop back to an existing `Lobby` entry. If `Lobby` is not on the stack,
        // `popBackStack` returns false, so the screen navigates to a new `Lobby` and drops the
        // waiting room instead.
        if (uiState.leftGame && !navController.popBackStack<Lobby>(inclusive = false)) {
            navController.navigate(Lobby) { popUpTo<WaitingRoom> { inclusive = true } }
        }
    }

    // All bottom buttons share this tighter padding, so up to three equally weighted buttons fit
    // in one row.
    val compact = PaddingValues(horizontal = 6.dp, vertical = 8.dp)
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Leaving is disabled while a leave request is in flight, which prevents repeated
                // taps from sending it twice.
                OutlinedButton(
                    onClick = viewModel::leaveGame,
                    enabled = !uiState.isLeaving,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = RedAction),
                    contentPadding = compact,
                    modifier = Modifier.weight(1f)
                ) { BottomActionBarLeaveContent(uiState.isLeaving)(this) }
                // The ready button needs the user to be found among the players and no ready
                // toggle to be in progress. Its label reflects `me`'s current ready flag.
                Button(
                    onClick = viewModel::toggleReady,
                    enabled = me != null && !uiState.isTogglingReady,
                    contentPadding = compact,
                    modifier = Modifier.weight(1f)
                ) { BottomActionBarReadyContent(uiState.isTogglingReady, me?.isReady == true)(this) }
                if (isHost) {
                    // A host alone in the room gives 1 < 2, so start stays disabled until a second
                    // player or bot joins.
                    val needMorePlayers = players.size < 2
                    // The value comes from the server's lobby state. With no lobby state loaded it
                    // counts as false.
                    val allReady = uiState.lobbyState?.allPlayersReady == true
                    // Start needs all three conditions: for example, 3 players, all ready, and no
                    // start in flight. A `gameStarted` state later triggers the navigation effect
                    // above.
                    Button(
                        onClick = viewModel::startGame,
                        enabled = !needMorePlayers && allReady && !uiState.isStarting,
                        contentPadding = compact,
                        modifier = Modifier.weight(1f)
                    ) { BottomActionBarStartContent(uiState.isStarting, needMorePlayers, allReady)(this) }
                }
            }
        }
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Column {
                    Text(uiState.gameName, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
                    // `listOfNotNull` together with `takeIf` drops the mode tag when `gameMode` is
                    // empty, so the line shows two or three tags joined by " · ".
                    val tags = listOfNotNull(
                        uiState.gameMode.takeIf { it.isNotEmpty() }?.let { modeLabel(it) },
                        if (uiState.isPrivate) "Privée" else "Publique",
                        stringResource(if (uiState.isRanked) R.string.classee else R.string.libre),
                    )
                    Text(tags.joinToString(" · "), color = MaterialTheme.colorScheme.secondary)
                    // The game's id: the Lobby's typed code and QR scanner join any game by it, a private one too.
                    if (uiState.lobbyState != null) Text("Code : $gameId", fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.joueurs_format, players.size, uiState.maxPlayers), Modifier.padding(top = 8.dp))
                    // The bot row appears only for the host and only while seats remain. Example:
                    // with 3 of 4 seats taken it shows; with 4 of 4 it hides.
                    if (isHost && players.size < uiState.maxPlayers) BotControlRow(uiState, viewModel)
                }
            }
            // Keying items by player id keeps each card's remembered menu state attached to the
            // same player when the list changes. `canManage` is true only for the host and never
            // on the host's own card.
            items(players, key = { it.id }) { player ->
                PlayerCard(player, isHost && player.id != uiState.currentUserId, viewModel)
            }
        }
    }
}

@Composable
private fun BotControlRow(uiState: WaitingRoomUiState, viewModel: WaitingRoomViewModel) {
    // With no stored selection this resolves to the first difficulty, so one chip is always shown
    // as selected.
    val selected = difficultyOf(uiState.selectedBotDifficulty)
    Column(Modifier.padding(top = 8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // `Difficulty` is a plain class, so `==` compares identity. That works because
            // `difficultyOf` always returns an element of this same list. A chip tap only stores
            // the key in the view model.
            difficulties.forEach { difficulty ->
                FilterChip(
                    selected = difficulty == selected,
                    onClick = { viewModel.setSelectedBotDifficulty(difficulty.key) },
                    label = { Text(difficulty.label) }
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // `addBot` receives no argument here, so the chip's choice reaches it only through the
            // view model's state. Both bot buttons are disabled while either action runs. The add
            // button takes the selected difficulty's pair: `first` as content colour, `second` as
            // background.
            Button(
                onClick = viewModel::addBot,
                enabled = !uiState.isAddingBot && !uiState.isFillingBots,
                colors = ButtonDefaults.buttonColors(containerColor = selected.colors.second, contentColor = selected.colors.first)
            ) { BotControlRowAddBotContent(uiState.isAddingBot, selected.colors)(this) }
            // The fill button uses a fixed green pair whose background matches the easy
            // difficulty's.
            Button(
                onClick = viewModel::fillWithBots,
                enabled = !uiState.isAddingBot && !uiState.isFillingBots,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE8F5E9), contentColor = GreenFillText)
            ) { BotControlRowFillBotsContent(uiState.isFillingBots)(this) }
        }
    }
}

@Composable
private fun PlayerCard(player: LobbyPlayer, canManage: Boolean, viewModel: WaitingRoomViewModel) {
    // Each card keeps its own menu-open state. The keyed list above keeps that state with the
    // right player.
    val menuExpanded = remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // A missing avatar id is passed as 0 to `getAvatarResourceId`.
            Image(painterResource(getAvatarResourceId(player.avatarId ?: 0)), contentDescription = null, modifier = Modifier.size(44.dp))
            Column(Modifier.weight(1f)) {
                Text(player.pseudo, fontWeight = FontWeight.Bold)
                Text(if (player.isReady) "Prêt" else "Pas prêt", fontSize = 13.sp)
            }
            if (player.isHost) Image(painterResource(R.drawable.couronne), contentDescription = "Hôte", modifier = Modifier.size(28.dp))
            if (player.isBot) {
                // An unknown or missing difficulty shows the easy icon and the label "Bot facile".
                val difficulty = difficultyOf(player.botDifficulty)
                Image(painterResource(difficulty.icon), contentDescription = "Bot ${difficulty.label.lowercase()}", modifier = Modifier.size(28.dp))
            }
            // The menu exists only when the host may act on this player, so other players' cards
            // have no actions.
            if (canManage) {
                Box {
                    IconButton(onClick = { menuExpanded.value = true }) {
                        Icon(Icons.Filled.MoreVert, contentDescription = "Actions pour ${player.pseudo}")
                    }
                    DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
                        // Each action object is built from the view model and this player. The
                        // menu's open state is handed over as well, so the content can read or
                        // change it.
                        PlayerCardDropdownContent(
                            player,
                            WaitingRoomRemoveBotAction(viewModel, player),
                            WaitingRoomTransferHostAction(viewModel, player),
                            WaitingRoomKickPlayerAction(viewModel, player),
                            menuExpanded,
                        )(this)
                    }
                }
            }
        }
    }
}
