/*
 * Wraps a Material 3 Scaffold with the app's bottom navigation bar, forwarding the selected item
 * and every navigation callback unchanged to QwirkleBottomBar. The avatar in that bar comes from
 * the caller when one is given, otherwise from the stored avatar preference, which is collected as
 * state so the bar recomposes whenever the stored value changes.
 */
package iut.qwirkle.qwirklemobile.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import iut.qwirkle.qwirklemobile.ui.avatar.AvatarPreferences

@Composable
fun QwirkleScaffold(
    modifier: Modifier = Modifier,
    currentAvatarId: Int? = null,
    currentUserId: Int = 0,
    selectedItem: BottomBarItem = BottomBarItem.GAME,
    onGameClick: () -> Unit = {},
    onProfileClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onClassementClick: () -> Unit = {},
    onAmisClick: () -> Unit = {},
    onInvitationsClick: () -> Unit = {},
    snackbarHost: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit
) {
    // Récupérer l'avatar actuel si non fourni
    val context = LocalContext.current
    // Keyed on the context so the preferences object is built once per context instead of on every
    // recomposition.
    val avatarPreferences = remember(context) { AvatarPreferences(context) }
    // Until the flow emits its first value, avatar id 0 is shown.
    val savedAvatarId by avatarPreferences.currentAvatarId.collectAsState(initial = 0)
    // A passed id wins: currentAvatarId = 3 shows 3 even if the stored id is 5, while null falls
    // back to the stored id.
    val effectiveAvatarId = currentAvatarId ?: savedAvatarId

    val backgroundColor = MaterialTheme.colorScheme.background

    // The snackbar host, floating action button and content are passed through as given.
    Scaffold(
        modifier = modifier,
        bottomBar = {
            QwirkleBottomBar(
                currentAvatarId = effectiveAvatarId,
                currentUserId = currentUserId,
                selectedItem = selectedItem,
                onGameClick = onGameClick,
                onProfileClick = onProfileClick,
                onSettingsClick = onSettingsClick,
                onClassementClick = onClassementClick,
                onAmisClick = onAmisClick,
                onInvitationsClick = onInvitationsClick
            )
        },
        snackbarHost = snackbarHost,
        floatingActionButton = floatingActionButton,
        containerColor = backgroundColor,
        content = content
    )
}
