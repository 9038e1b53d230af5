package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.remote.interceptor.TokenManager
import iut.qwirkle.qwirklemobile.ui.screens.settings.SettingsScreen
import iut.qwirkle.qwirklemobile.ui.theme.ThemeViewModel
import unnamed.Home

@Composable
fun settingsContent(
    navController: NavController,
    themeViewModel: ThemeViewModel,
    currentAvatarId: Int,
    currentUserId: Int,
    tokenManager: TokenManager,
    isLoggedIn: Boolean,
    setLoggedIn: (Boolean) -> Unit
) {
    SettingsScreen(navController, themeViewModel, currentAvatarId, currentUserId, onLogout = {
        // Forgets the session, then starts again from a fresh Home with nothing behind it.
        tokenManager.clear()
        setLoggedIn(false)
        navController.navigate(Home) { popUpTo(Home) { inclusive = true } }
    })
}
