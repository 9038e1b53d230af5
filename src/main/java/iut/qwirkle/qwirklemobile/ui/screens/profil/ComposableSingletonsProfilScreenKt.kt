package iut.qwirkle.qwirklemobile.ui.screens.profil

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

object `ComposableSingletons$ProfilScreenKt` {
    // Edit icon shown on the avatar
    internal val lambda_1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = "Edit Avatar",
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
