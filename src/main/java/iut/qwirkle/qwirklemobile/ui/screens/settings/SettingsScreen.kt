/*
 * `MainScreenScaffold` wraps `QwirkleScaffold` so that each main screen passes only its own
 * bottom-bar item and content; the scaffold wires every bar entry to its route. `SettingsScreen`
 * uses it to show two switches, a logout button and a back button. The switches read
 * `ThemeViewModel`'s dark-mode and colour-blind flows through `collectAsState` and call its toggle
 * methods. Because the flags live in the view model rather than in this screen, any other
 * collector of the same view model instance sees a change at once. Logout is only forwarded to the
 * caller's `onLogout`.
 */
package iut.qwirkle.qwirklemobile.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Nightlight
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.R
import iut.qwirkle.qwirklemobile.ui.components.BottomBarItem
import iut.qwirkle.qwirklemobile.ui.components.QwirkleScaffold
import iut.qwirkle.qwirklemobile.ui.screens.game.SettingRow3D
import iut.qwirkle.qwirklemobile.ui.theme.ThemeViewModel
import unnamed.Amis
import unnamed.Classement
import unnamed.Invitations
import unnamed.Lobby
import unnamed.Profil
import unnamed.Settings

/**
 * QwirkleScaffold with the bottom bar wired to the main routes; the selected item's own entry does
 * nothing. A null avatar id lets the bar show the stored avatar.
 */
@Composable
fun MainScreenScaffold(
    navController: NavController,
    selectedItem: BottomBarItem,
    currentAvatarId: Int? = null,
    currentUserId: Int = 0,
    content: @Composable (PaddingValues) -> Unit
) {
    // `go` builds one click callback per bar item. Comparing the item with `selectedItem` makes
    // the current screen's own entry a no-op, so it never pushes a second copy of the route.
    // Example: on Settings, `onSettingsClick` does nothing while `onGameClick` navigates to
    // `Lobby`.
    fun go(item: BottomBarItem, route: Any): () -> Unit = { if (item != selectedItem) navController.navigate(route) }
    // `currentAvatarId` and `currentUserId` are passed through unchanged. A null avatar id is the
    // case the doc comment above describes.
    QwirkleScaffold(
        currentAvatarId = currentAvatarId,
        currentUserId = currentUserId,
        selectedItem = selectedItem,
        onGameClick = go(BottomBarItem.GAME, Lobby),
        onProfileClick = go(BottomBarItem.PROFILE, Profil),
        onSettingsClick = go(BottomBarItem.SETTINGS, Settings),
        onClassementClick = go(BottomBarItem.CLASSEMENT, Classement),
        onAmisClick = go(BottomBarItem.AMIS, Amis),
        onInvitationsClick = go(BottomBarItem.INVITATIONS, Invitations),
        content = content
    )
}

/** Dark mode and colour-blind switches (shared with the game through ThemeViewModel), and logout. */
@Composable
fun SettingsScreen(
    navController: NavController,
    themeViewModel: ThemeViewModel,
    currentAvatarId: Int,
    currentUserId: Int,
    onLogout: () -> Unit
) {
    // `collectAsState` recomposes the screen on every emission, so a switch shows its new value
    // right after its toggle runs.
    val isDarkMode by themeViewModel.isDarkMode.collectAsState()
    val isColorBlind by themeViewModel.isColorBlind.collectAsState()

    // The scaffold's padding is applied before the scroll so content stays clear of the bars. The
    // 24 dp padding comes after the scroll, so it lies inside the scrolled area.
    MainScreenScaffold(navController, BottomBarItem.SETTINGS, currentAvatarId, currentUserId) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                stringResource(R.string.settings_title),
                fontSize = 28.sp,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.primary
            )
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // The row receives the current value only for display. The lambda flips the
                    // flag whatever that value is, so a stale value would still toggle from the
                    // flow's real state.
                    SettingRow3D(Icons.Rounded.Nightlight, stringResource(R.string.settings_dark_mode), isDarkMode) {
                        themeViewModel.toggleDarkMode()
                    }
                    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                    SettingRow3D(Icons.Rounded.Visibility, stringResource(R.string.settings_color_blind), isColorBlind) {
                        themeViewModel.toggleColorBlind()
                    }
                }
            }
            // The button itself clears nothing. Ending the session is entirely up to the
            // `onLogout` the caller supplies.
            Button(
                onClick = onLogout,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            ) { Text(stringResource(R.string.auth_logout)) }
            // `popBackStack` returns to whatever screen lies under Settings. Its Boolean result is
            // ignored.
            OutlinedButton(onClick = { navController.popBackStack() }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.settings_back))
            }
        }
    }
}
