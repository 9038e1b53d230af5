package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.ui.screens.qrscanner.QrScannerScreen


@Composable
fun qrScannerContent(navController: NavController, currentAvatarId: Int, currentUserId: Int) {
    QrScannerScreen(navController, currentAvatarId, currentUserId)
}
