package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.repository.AuthRepository
import iut.qwirkle.qwirklemobile.ui.screens.register.RegisterScreen

@Composable
fun registerContent(authRepository: AuthRepository, navController: NavController, isLoggedIn: Boolean, setLoggedIn: (Boolean) -> Unit) {
    openLobbyOnceLoggedIn(navController, isLoggedIn)
    RegisterScreen(
        authRepository,
        onRegistered = { setLoggedIn(true) },
        onBack = { navController.popBackStack() }
    )
}
