package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.ui.screens.home.HomeScreen

@Composable
fun homeContent(navController: NavController, isLoggedIn: Boolean) {
    HomeScreen(navController, isLoggedIn)
}
