package iut.qwirkle.qwirklemobile.ui.screens.profil

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.model.ProfilUtilisateur
import iut.qwirkle.qwirklemobile.ui.components.BottomBarItem
import iut.qwirkle.qwirklemobile.ui.screens.settings.MainScreenScaffold
import iut.qwirkle.qwirklemobile.util.getAvatarResourceId
import unnamed.EditAvatar

/** The player's pseudo, avatar (tap to change it) and scores, loaded afresh on each visit. */
@Composable
fun ProfilScreen(navController: NavController, viewModel: ProfilViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadProfil() }

    MainScreenScaffold(navController, BottomBarItem.PROFILE) { padding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            when (val state = uiState) {
                ProfilUiState.Loading -> CircularProgressIndicator()
                is ProfilUiState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
                is ProfilUiState.Success -> ProfilContent(state.profil) { navController.navigate(EditAvatar) }
            }
        }
    }
}

@Composable
private fun ProfilContent(profil: ProfilUtilisateur, onEditAvatar: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Box(modifier = Modifier.clickable(onClick = onEditAvatar)) {
            Image(
                painterResource(getAvatarResourceId(profil.avatarId)),
                contentDescription = "Avatar ${profil.avatarId}",
                modifier = Modifier.size(128.dp).clip(CircleShape)
            )
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .shadow(4.dp, CircleShape)
                    .background(MaterialTheme.colorScheme.surface, CircleShape)
                    .padding(8.dp)
            ) {
                // Edit icon shown on the avatar
                Icon(
                    imageVector = Icons.Filled.Edit,
                    contentDescription = "Edit Avatar",
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
        }
        Text(profil.pseudo, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary)
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                ScoreRow("Qwirkle classique", profil.scoreQwirkle)
                ScoreRow("Qwirkle Cube", profil.scoreQwirkleCube)
                ScoreRow("Qwirkle 3D", profil.scoreQwirkle3D)
            }
        }
    }
}

@Composable
private fun ScoreRow(label: String, score: Int) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label)
        Text("$score", fontWeight = FontWeight.Bold)
    }
}
