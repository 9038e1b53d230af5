package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController


@Composable
fun qrScannerContent(navController: NavController, currentAvatarId: Int, currentUserId: Int) {
    Text("QrScanner")
}
