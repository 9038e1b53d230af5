package iut.qwirkle.qwirklemobile.ui.screens.profil

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.R
import iut.qwirkle.qwirklemobile.ui.components.BottomBarItem
import iut.qwirkle.qwirklemobile.ui.screens.settings.MainScreenScaffold
import iut.qwirkle.qwirklemobile.util.getAvatarResourceId

/** The avatars 0 to 10; the current one is ringed, and a failed save shows its message. */
@Composable
fun EditAvatarScreen(navController: NavController, viewModel: ProfilViewModel, onChoose: (Int) -> Unit) {
    val uiState by viewModel.uiState.collectAsState()
    val currentId = (uiState as? ProfilUiState.Success)?.profil?.avatarId

    MainScreenScaffold(navController, BottomBarItem.PROFILE) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Choisir un avatar", fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary)
            (uiState as? ProfilUiState.Error)?.let { Text(it.message, color = MaterialTheme.colorScheme.error) }
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(11) { id ->
                    Image(
                        painterResource(getAvatarResourceId(id)),
                        contentDescription = "Avatar $id",
                        modifier = Modifier
                            .aspectRatio(1f)
                            .clip(CircleShape)
                            .border(
                                BorderStroke(3.dp, if (id == currentId) MaterialTheme.colorScheme.secondary else Color.Transparent),
                                CircleShape
                            )
                            .clickable { onChoose(id) }
                    )
                }
            }
            OutlinedButton(onClick = { navController.popBackStack() }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.auth_return))
            }
        }
    }
}
