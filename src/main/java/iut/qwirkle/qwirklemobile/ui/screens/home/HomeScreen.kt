/*
 * Draws the home screen as a full-size column: an image taking the free height above a title text.
 * A tap anywhere on the column navigates onward. The caller's isLoggedIn flag picks the route:
 * Lobby when true, Login otherwise. Both routes go to the given NavController.
 */
package iut.qwirkle.qwirklemobile.ui.screens.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import iut.qwirkle.qwirklemobile.R

import unnamed.Lobby
import unnamed.Login

@Composable
fun HomeScreen(
    navController: NavController,
    isLoggedIn : Boolean,
    modifier: Modifier = Modifier
) {
    // remember keeps one interaction source across recompositions. Passing it with indication =
    // null gives the whole-screen tap no ripple or other visual feedback.
    val source = remember { MutableInteractionSource() }

    Column(
        modifier = modifier
            .fillMaxSize()
            // Tapping anywhere opens the lobby when logged in, the login screen otherwise
            .clickable(interactionSource = source, indication = null, onClick = {
                if (isLoggedIn)    navController.navigate(Lobby)
                else  navController.navigate(Login)
            })
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // weight(1f) gives the image all height the text does not use, which pushes the text to
        // the bottom. A null contentDescription marks the image as decorative for accessibility.
        Image(painter = painterResource(R.drawable.home_screen),
            contentDescription = null,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth())
        Text(
            text = stringResource(R.string.app_home),
            modifier = Modifier.padding(16.dp),
            fontSize = 25.sp,
        )
    }
}
