package iut.qwirkle.qwirklemobile.ui.screens.invitations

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import iut.qwirkle.qwirklemobile.R
import iut.qwirkle.qwirklemobile.data.model.NotificationItem
import iut.qwirkle.qwirklemobile.ui.components.BottomBarItem
import iut.qwirkle.qwirklemobile.ui.components.QwirkleScaffold

import unnamed.Amis
import unnamed.Classement
import unnamed.Lobby
import unnamed.Profil
import unnamed.Settings
import unnamed.WaitingRoom

@Composable
fun InvitationsScreen(
    navController: NavController,
    viewModel: InvitationsViewModel,
    modifier: Modifier = Modifier,
    currentAvatarId: Int = 0,
    currentUserId: Int = 0
) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Same pattern as AmisScreen: each message is cleared once its snackbar is gone.
    LaunchedEffect(uiState.error) {
        uiState.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    LaunchedEffect(uiState.successMessage) {
        uiState.successMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearSuccess()
        }
    }

    // A joined invitation opens that game's waiting room, once.
    LaunchedEffect(uiState.navigateToGameId) {
        uiState.navigateToGameId?.let {
            navController.navigate(WaitingRoom(it))
            viewModel.onNavigatedToGame()
        }
    }

    QwirkleScaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = {
            SnackbarHost(snackbarHostState) { data ->
                Snackbar(snackbarData = data)
            }
        },
        currentAvatarId = currentAvatarId,
        currentUserId = currentUserId,
        selectedItem = BottomBarItem.INVITATIONS,
        onGameClick = { navController.navigate(Lobby) },
        onProfileClick = { navController.navigate(Profil) },
        onSettingsClick = { navController.navigate(Settings) },
        onClassementClick = { navController.navigate(Classement) },
        onAmisClick = { navController.navigate(Amis) },
        onInvitationsClick = { }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 2.dp
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Mes Invitations",
                        modifier = Modifier.weight(1f),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    IconButton(onClick = { viewModel.markAllAsRead() }) {
                        Icon(Icons.Default.DoneAll, contentDescription = "Tout marquer comme lu")
                    }
                    IconButton(onClick = { viewModel.loadNotifications() }) {
                        if (uiState.isLoading) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        } else {
                            Icon(Icons.Default.Refresh, contentDescription = "Actualiser")
                        }
                    }
                }
            }

            if (uiState.notifications.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = if (uiState.isLoading) "Chargement…" else "Aucune invitation",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 16.sp
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(uiState.notifications, key = { it.id }) { notification ->
                        NotificationCard(
                            notification = notification,
                            isJoining = uiState.joiningGameId != null && uiState.joiningGameId == notification.gameId,
                            isDeleting = notification.id in uiState.deletingIds,
                            onJoin = { viewModel.joinInvitation(notification) },
                            onMarkRead = { viewModel.markAsRead(notification.id) },
                            onDelete = { viewModel.deleteNotification(notification.id) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun NotificationCard(
    notification: NotificationItem,
    isJoining: Boolean,
    isDeleting: Boolean,
    onJoin: () -> Unit,
    onMarkRead: () -> Unit,
    onDelete: () -> Unit
) {
    // Unread notifications stand out in the primary container colour and bold text.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (notification.isRead) MaterialTheme.colorScheme.surfaceVariant
            else MaterialTheme.colorScheme.primaryContainer
        )
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = if (notification.isRead) "Lue" else "Nouveau",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp
                )
                Text(
                    text = notification.message,
                    fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Bold
                )
                if (notification.gameId != null) {
                    if (notification.isGameInvitationExpired) {
                        Text("Invitation expirée", color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                    } else {
                        Button(onClick = onJoin, enabled = !isJoining) {
                            Text(stringResource(R.string.rejoindre))
                        }
                    }
                }
            }
            if (!notification.isRead) {
                IconButton(onClick = onMarkRead) {
                    Icon(Icons.Default.Done, contentDescription = "Marquer comme lue")
                }
            }
            IconButton(onClick = onDelete, enabled = !isDeleting) {
                Icon(Icons.Default.Delete, contentDescription = "Supprimer")
            }
        }
    }
}
