/*
 * Builds the friends screen: AmisScreen collects the view model's uiState and passes plain values
 * down to stateless composables, which send user actions back only through lambdas that call the
 * view model. The search query decides what fills the body: with two or more characters it lists
 * search results marked as friend, pending or addable; otherwise a two-tab view shows either
 * friends as a grid of tilted cards or received and sent requests. Error and success messages from
 * the state are shown once in a snackbar and then cleared on the view model. Each avatar on the
 * screen goes through resolveAvatarId, and getAvatarResourceId turns the result into a resource id
 * for painterResource.
 */
package iut.qwirkle.qwirklemobile.ui.screens.amis

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import iut.qwirkle.qwirklemobile.data.model.FriendItem
import iut.qwirkle.qwirklemobile.data.model.FriendRequestItem
import iut.qwirkle.qwirklemobile.data.model.User
import iut.qwirkle.qwirklemobile.ui.components.BottomBarItem
import iut.qwirkle.qwirklemobile.ui.components.QwirkleScaffold
import iut.qwirkle.qwirklemobile.ui.theme.LocalDarkTheme
import iut.qwirkle.qwirklemobile.ui.theme.Pink100
import iut.qwirkle.qwirklemobile.ui.theme.PinkDarkBg
import iut.qwirkle.qwirklemobile.util.getAvatarResourceId

import unnamed.Classement
import unnamed.Home
import unnamed.Invitations
import unnamed.Profil
import unnamed.Settings

/**
 * Stateful entry point and the only composable here that touches the view model or the
 * NavController. currentAvatarId and currentUserId are only passed on to QwirkleScaffold, and both
 * default to 0 when the caller gives none.
 */
@Composable
fun AmisScreen(
    navController: NavController,
    viewModel: AmisViewModel,
    modifier: Modifier = Modifier,
    currentAvatarId: Int = 0,
    currentUserId: Int = 0
) {
    // Read once from the composition local and passed down to FriendsTab and FriendCard, which
    // pick the card and title colours from it.
    val isDarkTheme = LocalDarkTheme.current

    // collectAsState recomposes whenever the view model emits a new state, and the delegate makes
    // each read of uiState return the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so that one host and its queue of messages survive recompositions.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the error text, so each new message restarts the effect. showSnackbar suspends
    // until the snackbar is dismissed, so clearError runs only after the message has been seen. If
    // a different error arrives while one is showing, the key change cancels this coroutine. The
    // older message's clearError is then skipped, and the newer message follows the same path.
    LaunchedEffect(uiState.error) {
        uiState.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    // Success messages follow the same path with clearSuccess. Both effects share one host, whose
    // showSnackbar waits for the current snackbar, so an error and a success that arrive together
    // are shown one after the other.
    LaunchedEffect(uiState.successMessage) {
        uiState.successMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearSuccess()
        }
    }

    // The scaffold supplies the bottom bar with AMIS selected. onAmisClick does nothing because
    // this screen is already shown, and each other item navigates to its destination.
    QwirkleScaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = {
            SnackbarHost(snackbarHostState) { data ->
                Snackbar(snackbarData = data)
            }
        },
        currentAvatarId = currentAvatarId,
        currentUserId = currentUserId,
        selectedItem = BottomBarItem.AMIS,
        onGameClick = { navController.navigate(Home) },
        onProfileClick = { navController.navigate(Profil) },
        onSettingsClick = { navController.navigate(Settings) },
        onClassementClick = { navController.navigate(Classement) },
        onAmisClick = { },
        onInvitationsClick = { navController.navigate(Invitations) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // En-tête
            TopSection(
                onRefresh = { viewModel.loadAll() },
                isLoading = uiState.isLoading
            )

            // Barre de recherche
            SearchSection(
                query = uiState.searchQuery,
                onQueryChange = { viewModel.updateSearchQuery(it) },
                onClear = { viewModel.updateSearchQuery("") }
            )

            // One typed character keeps the tabs visible; from two characters on, for example
            // "ab", the body switches to search results. friendIds matches friends by userId,
            // while pendingIds merges otherUserId from both request directions. A player who sent
            // you a request therefore also shows "En attente" instead of an add button. Both sets
            // are rebuilt on every recomposition.
            if (uiState.searchQuery.length >= 2) {
                // Résultats de recherche
                SearchResultsContent(
                    results = uiState.searchResults,
                    friendIds = uiState.friends.map { it.userId }.toSet(),
                    pendingIds = (uiState.sentRequests.map { it.otherUserId } +
                        uiState.receivedRequests.map { it.otherUserId }).toSet(),
                    onSendRequest = { viewModel.sendFriendRequest(it) },
                    modifier = Modifier.weight(1f)
                )
            } else {
                // Onglets Mes amis / Demandes
                TabSection(
                    uiState = uiState,
                    isDarkTheme = isDarkTheme,
                    onSelectTab = { viewModel.selectTab(it) },
                    onAccept = { viewModel.acceptRequest(it) },
                    onDecline = { viewModel.declineRequest(it) },
                    onRemoveFriend = { viewModel.removeFriend(it) },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Header row with the screen title and a refresh button. AmisScreen wires onRefresh to loadAll.
 */
@Composable
private fun TopSection(
    onRefresh: () -> Unit,
    isLoading: Boolean
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = "Mes Amis",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 1.sp
            )

            IconButton(
                onClick = onRefresh,
                colors = IconButtonDefaults.iconButtonColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.primary
                )
            ) {
                // While isLoading, a 20 dp spinner takes the icon's place inside the same button,
                // so the header keeps its size. The button still accepts clicks during loading.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp
                    )
                } else {
                    Icon(Icons.Default.Refresh, contentDescription = null)
                }
            }
        }
    }
}

/**
 * Stateless field: its value comes from uiState.searchQuery, and each keystroke goes through
 * onQueryChange to the view model. The text shown is therefore whatever the state holds.
 */
@Composable
private fun SearchSection(
    query: String,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            placeholder = { Text("Rechercher un joueur") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            trailingIcon = {
                if (query.isNotEmpty()) {
                    // The clear button appears only when the query is not empty. It sends ""
                    // through updateSearchQuery, and the length check in AmisScreen then switches
                    // the body back to the tabs.
                    IconButton(onClick = onClear) {
                        Icon(Icons.Default.Clear, contentDescription = null)
                    }
                }
            },
            shape = RoundedCornerShape(12.dp)
        )
    }
}

/**
 * The modifier carries weight(1f) from the parent Column. It is applied to both the empty message
 * and the list, so either one fills the remaining height.
 */
@Composable
private fun SearchResultsContent(
    results: List<User>,
    friendIds: Set<Long>,
    pendingIds: Set<Long>,
    onSendRequest: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // Any query of two or more characters with no results shows this message. No separate loading
    // state is drawn here.
    if (results.isEmpty()) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Aucun joueur trouvé",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 16.sp
            )
        }
    } else {
        LazyColumn(
            modifier = modifier,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each row tests its user.id against the two sets to choose the trailing control, and
            // the add action receives that same id.
            items(results) { user ->
                SearchResultCard(
                    user = user,
                    isFriend = user.id in friendIds,
                    isPending = user.id in pendingIds,
                    onSendRequest = { onSendRequest(user.id) }
                )
            }
        }
    }
}

/**
 * The weighted inner row takes all the width left over after the trailing status. A long username
 * is cut with an ellipsis instead of pushing the status off the card.
 */
@Composable
private fun SearchResultCard(
    user: User,
    isFriend: Boolean,
    isPending: Boolean,
    onSendRequest: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Image(
                    painterResource(getAvatarResourceId(resolveAvatarId(user.avatarUrl, user.avatarId))),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    contentScale = ContentScale.Crop
                )

                Text(
                    user.username,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            // Order matters: friend is checked before pending, so a user in both sets shows "Ami".
            // Only users in neither set get the add button.
            if (isFriend) {
                Text(
                    "Ami",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            } else if (isPending) {
                Text(
                    "En attente",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )
            } else {
                IconButton(
                    onClick = onSendRequest,
                    colors = IconButtonDefaults.iconButtonColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer
                    )
                ) {
                    Icon(Icons.Default.Add, contentDescription = null)
                }
            }
        }
    }
}

/**
 * Tab row over the selected tab's content. Index 0 is friends and index 1 is requests, and clicks
 * report the index through onSelectTab.
 */
@Composable
private fun TabSection(
    uiState: FriendsUiState,
    isDarkTheme: Boolean,
    onSelectTab: (Int) -> Unit,
    onAccept: (Long) -> Unit,
    onDecline: (Long) -> Unit,
    onRemoveFriend: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // The badge counts both directions: 2 received plus 1 sent shows 3.
    val pendingCount = (uiState.receivedRequests.size + uiState.sentRequests.size)

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start
    ) {
        TabRow(
            selectedTabIndex = uiState.selectedTab
        ) {
            Tab(
                selected = uiState.selectedTab == 0,
                onClick = { onSelectTab(0) },
                text = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text("Mes amis (${uiState.friends.size})")
                    }
                }
            )
            Tab(
                selected = uiState.selectedTab == 1,
                onClick = { onSelectTab(1) },
                text = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text("Demandes")
                        // The spacer and badge are added only when the count is above zero; with
                        // none, the tab shows just "Demandes".
                        if (pendingCount > 0) {
                            Spacer(Modifier.width(6.dp))
                            Badge(
                                containerColor = MaterialTheme.colorScheme.primary,
                                contentColor = MaterialTheme.colorScheme.onPrimary
                            ) {
                                Text(pendingCount.toString())
                            }
                        }
                    }
                }
            )
        }

        // The when has no else branch, so a selectedTab other than 0 or 1 leaves only the tab row.
        // weight(1f) lets the chosen tab fill the height below the row.
        when (uiState.selectedTab) {
            0 -> FriendsTab(
                friends = uiState.friends,
                isDarkTheme = isDarkTheme,
                onRemoveFriend = onRemoveFriend,
                modifier = Modifier.weight(1f)
            )
            1 -> RequestsTab(
                receivedRequests = uiState.receivedRequests,
                sentRequests = uiState.sentRequests,
                onAccept = onAccept,
                onDecline = onDecline,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Shows an empty-state hint when there are no friends, otherwise a grid of FriendCard. Removal
 * reports the friend's userId.
 */
@Composable
private fun FriendsTab(
    friends: List<FriendItem>,
    isDarkTheme: Boolean,
    onRemoveFriend: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    if (friends.isEmpty()) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Aucun ami pour le moment",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Recherchez des joueurs pour les ajouter !",
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    fontSize = 14.sp
                )
            }
        }
    } else {
        // The grid has two fixed columns and fills row by row, so indices 0 and 1 share the first
        // row, 2 and 3 the second, and so on.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = modifier,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The index from indexOf decides the card's tilt in FriendCard. onRemove passes
            // friend.userId up to removeFriend.
            items(friends) { friend ->
                FriendCard(
                    friend = friend,
                    index = friends.indexOf(friend),
                    isDarkTheme = isDarkTheme,
                    onRemove = { onRemoveFriend(friend.userId) }
                )
            }
        }
    }
}

/**
 * Card with the avatar, username and optional rank, plus a close button for removal. The
 * background and title colours switch on isDarkTheme.
 */
@Composable
private fun FriendCard(friend: FriendItem, index: Int, isDarkTheme: Boolean, onRemove: () -> Unit) {
    val cardBg = if (isDarkTheme) PinkDarkBg else Pink100
    val titleColor = if (isDarkTheme) Color(0xFFFFE0E6) else Color.Black

    // Alternate a slight tilt between neighbouring cards
    val rotationAngle = if (index % 2 == 0) 1f else -1f

    // Combined with the two-column grid, the alternating sign makes even indices land in the left
    // column and odd indices in the right. For example, 0, 2 and 4 tilt by +1 degree and 1, 3 and
    // 5 tilt by -1 degree, so every left card leans one way and every right card the other.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // graphicsLayer comes before shadow in the chain, so the shadow is drawn inside the
        // rotated layer and tilts with the card. animateContentSize animates any change in the
        // content's size with a low-stiffness spring, for example when a rank appears or
        // disappears.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer { rotationZ = rotationAngle }
                .shadow(4.dp, RoundedCornerShape(2.dp))
                .animateContentSize(
                    animationSpec = spring(
                        stiffness = Spring.StiffnessLow
                    )
                ),
            shape = RoundedCornerShape(2.dp),
            colors = CardDefaults.cardColors(containerColor = cardBg),
        ) {
            // The Box lets the close button sit over the content column at the top end instead of
            // taking part in its layout.
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // The two paddings add up: 16 dp on every side, then 8 dp more on top, so the
                // content starts 24 dp below the card's top edge.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .padding(top = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painterResource(getAvatarResourceId(resolveAvatarId(friend.avatarUrl, friend.avatarId))),
                        contentDescription = null,
                        modifier = Modifier.size(60.dp),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = friend.username,
                        color = titleColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    // The rank is shown only when it is non-null and not blank. orEmpty only
                    // satisfies the nullable type, because the check already excludes null.
                    if (!friend.rank.isNullOrBlank()) {
                        Text(
                            text = friend.rank.orEmpty(),
                            color = titleColor.copy(alpha = 0.6f),
                            fontSize = 12.sp,
                        )
                    }

                }

                // A 32 dp button pinned to the top end. A click calls onRemove directly, with no
                // confirmation step here.
                IconButton(
                    onClick = onRemove,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(32.dp)
                ) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        }
    }
}

/**
 * One lazy list with up to two sections, received requests first. Each section has a header
 * showing its count.
 */
@Composable
private fun RequestsTab(
    receivedRequests: List<FriendRequestItem>,
    sentRequests: List<FriendRequestItem>,
    onAccept: (Long) -> Unit,
    onDecline: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // The empty message appears only when both lists are empty. If only one list has items, only
    // that section is drawn.
    if (receivedRequests.isEmpty() && sentRequests.isEmpty()) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Aucune demande en attente",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
    } else {
        LazyColumn(
            modifier = modifier,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (receivedRequests.isNotEmpty()) {
                item {
                    Text(
                        text = "Demandes reçues (${receivedRequests.size})",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Accept and decline both receive otherUserId, the id of the other player, not an
                // id of the request itself.
                items(receivedRequests) { request ->
                    ReceivedRequestCard(
                        request = request,
                        onAccept = { onAccept(request.otherUserId) },
                        onDecline = { onDecline(request.otherUserId) }
                    )
                }
            }

            if (sentRequests.isNotEmpty()) {
                item {
                    Text(
                        text = "Demandes envoyées (${sentRequests.size})",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Sent requests are shown for display only; no cancel action is wired to them.
                items(sentRequests) { request ->
                    SentRequestCard(request = request)
                }
            }
        }
    }
}

/**
 * Same avatar-and-name layout as a search result, with a pair of accept and decline buttons on the
 * right. Each button calls its own callback.
 */
@Composable
private fun ReceivedRequestCard(
    request: FriendRequestItem,
    onAccept: () -> Unit,
    onDecline: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Image(
                    painterResource(getAvatarResourceId(resolveAvatarId(request.otherAvatarUrl, request.otherAvatarId))),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    contentScale = ContentScale.Crop
                )

                Text(
                    request.otherUsername,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The accept container is tinted at 15% alpha, and the decline button uses
                // errorContainer at 50% alpha, so the two actions look different.
                IconButton(
                    onClick = onAccept,
                    modifier = Modifier.size(40.dp),
                    colors = IconButtonDefaults.iconButtonColors(
                        containerColor = Color(0xFF4CAF50).copy(alpha = 0.15f)
                    )
                ) {
                    Icon(Icons.Default.Check, contentDescription = null)
                }

                IconButton(
                    onClick = onDecline,
                    modifier = Modifier.size(40.dp),
                    colors = IconButtonDefaults.iconButtonColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.5f)
                    )
                ) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        }
    }
}

/**
 * A muted surfaceVariant background at 50% alpha and the "En attente" label mark a request still
 * waiting for an answer. The card has no controls.
 */
@Composable
private fun SentRequestCard(request: FriendRequestItem) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painterResource(getAvatarResourceId(resolveAvatarId(request.otherAvatarUrl, request.otherAvatarId))),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    contentScale = ContentScale.Crop
                )

                Text(
                    request.otherUsername,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            Text(
                text = "En attente",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

// Prefers the number in an "avatarN.png" URL, then the given id, then 0
private fun resolveAvatarId(avatarUrl: String?, avatarId: Int? = null): Int {
    // Worked example: "img/avatar12.png" captures "12" and returns 12. Because find searches
    // anywhere in the string, any text before "avatar" is ignored. A null URL or one with no match
    // falls back to avatarId. Digits too large for an Int make toIntOrNull return null, which also
    // falls back to avatarId. When both are missing, the result is 0.
    val regex = Regex("""avatar(\d+)\.png""")
    return regex.find(avatarUrl ?: "")?.groupValues?.get(1)?.toIntOrNull()
        ?: avatarId ?: 0
}
