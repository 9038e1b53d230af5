package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.repository.AuthRepository
import iut.qwirkle.qwirklemobile.ui.screens.login.LoginScreen
import unnamed.Home
import unnamed.Lobby
import unnamed.Register

@Composable
fun loginContent(authRepository: AuthRepository, navController: NavController, isLoggedIn: Boolean, setLoggedIn: (Boolean) -> Unit) {
    openLobbyOnceLoggedIn(navController, isLoggedIn)
    LoginScreen(
        authRepository,
        onLoggedIn = { setLoggedIn(true) },
        onRegister = { navController.navigate(Register) },
        onBack = { navController.popBackStack() }
    )
}

/** Once the setter has marked the user logged in, the Lobby replaces the login and register screens. */
@Composable
internal fun openLobbyOnceLoggedIn(navController: NavController, isLoggedIn: Boolean) {
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn) navController.navigate(Lobby) { popUpTo(Home) }
    }
}
