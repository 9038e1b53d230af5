package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.remote.interceptor.TokenManager
import iut.qwirkle.qwirklemobile.ui.theme.ThemeViewModel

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
    Text("Settings")
}
