/*
 * Draws a floating pill-shaped bottom bar with a central avatar that opens a popup quick menu.
 * QwirkleBottomBar measures the available width to decide whether the ranking and invitations
 * icons also sit in the bar. It keeps one boolean state: the avatar toggles it, and dismissing the
 * popup clears it. BarIcon and BarIconVector draw the bar icons from a drawable painter or a
 * vector, tinting the one that matches selectedItem and putting a dot under it. MenuChip draws a
 * tinted icon-and-label chip, and every tap is reported only through the caller's lambdas.
 */
package iut.qwirkle.qwirklemobile.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import iut.qwirkle.qwirklemobile.R
import iut.qwirkle.qwirklemobile.util.getAvatarResourceId

@Composable
fun QwirkleBottomBar(
	currentAvatarId: Int = 0,
	currentUserId: Int,
	selectedItem: BottomBarItem = BottomBarItem.GAME,
	onGameClick: () -> Unit = {},
	onProfileClick: () -> Unit = {},
	onSettingsClick: () -> Unit = {},
	onClassementClick: () -> Unit = {},
	onAmisClick: () -> Unit = {},
	onInvitationsClick: () -> Unit = {}
) {
	// The result is passed straight to painterResource for the centre image, so it must resolve to
	// a drawable id.
	val avatarResourceId = getAvatarResourceId(currentAvatarId)

	// These theme colours are read once here and passed to every icon and to the popup, so all of
	// them share one palette.
	val barColor = MaterialTheme.colorScheme.surface
	val iconColor = MaterialTheme.colorScheme.onSurface
	val activeColor = MaterialTheme.colorScheme.secondary
	// Kept across recompositions: the avatar flips it, dismissing the popup resets it, and the
	// popup content receives the same state object.
	val showQuickMenu = remember { mutableStateOf(false) }

	BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
		// At 600 dp or more, Classement and Invitations also appear in the bar itself; a 411 dp
		// wide screen shows only game, settings and the avatar.
		val isWideLayout = maxWidth >= 600.dp
		// Each entry is marked active when selectedItem matches it, and the list is rebuilt on
		// every recomposition of this scope.
		val quickMenuItems = listOf(
			QuickMenuEntry(Icons.Filled.Person, "Profil", selectedItem == BottomBarItem.PROFILE, onProfileClick),
			QuickMenuEntry(Icons.Filled.Star, "Amis", selectedItem == BottomBarItem.AMIS, onAmisClick),
			QuickMenuEntry(Icons.AutoMirrored.Filled.List, "Classement", selectedItem == BottomBarItem.CLASSEMENT, onClassementClick),
			QuickMenuEntry(Icons.Filled.Email, "Invitations", selectedItem == BottomBarItem.INVITATIONS, onInvitationsClick)
		)

	// The popup exists only while the flag is true, and it renders in its own window above the
	// bar.
	if (showQuickMenu.value) {
		val density = LocalDensity.current
		// IntOffset is in pixels, so -132 dp is converted with the current density, giving -264 px
		// at density 2.0. The negative value lifts the popup above the 100 dp bar area, and
		// focusable lets back presses and outside taps reach onDismissRequest.
		Popup(
			alignment = Alignment.BottomCenter,
			offset = IntOffset(0, with(density) { (-132).dp.roundToPx() }),
			onDismissRequest = { showQuickMenu.value = false },
			properties = PopupProperties(focusable = true)
		) {
			QwirkleBottomBarVisibility(
				barColor = barColor,
				iconColor = iconColor,
				quickMenuEntries = quickMenuItems,
				activeColor = activeColor,
				showMenu = showQuickMenu
			)
		}
	} 

	// This area is 100 dp tall and bottom-aligned, leaving room for the avatar to rise above the
	// 65 dp bar.
	Box(
		modifier = Modifier
			.fillMaxWidth()
			.height(100.dp),
		contentAlignment = Alignment.BottomCenter
	) {
		// The pill is a separate sibling drawn first, so the Row and the avatar sit on top of it.
		// It has the same padding and height as the Row so the two line up, and
		// RoundedCornerShape(50) means 50 percent, which gives fully round ends.
		Box(
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = 20.dp, vertical = 20.dp)
				.height(65.dp)
				.shadow(elevation = 10.dp, shape = RoundedCornerShape(50))
				.background(barColor, RoundedCornerShape(50))
		)
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = 20.dp, vertical = 20.dp)
				.height(65.dp),
			horizontalArrangement = Arrangement.SpaceEvenly,
			verticalAlignment = Alignment.CenterVertically
		) {
			// The edge spacers pull the outer icons inward, away from the rounded ends.
			Spacer(modifier = Modifier.width(16.dp))
			BarIcon(
				painter = painterResource(id = R.drawable.ic_gamepad),
				label = "Jeu",
				isActive = selectedItem == BottomBarItem.GAME,
				activeColor = activeColor,
				iconColor = iconColor,
				onClick = onGameClick
			)
			// The wide-only icons sit on either side of the central gap, so the layout stays
			// symmetric.
			if (isWideLayout) {
				BarIconVector(
					icon = Icons.AutoMirrored.Filled.List,
					label = "Classement",
					isActive = selectedItem == BottomBarItem.CLASSEMENT,
					activeColor = activeColor,
					iconColor = iconColor,
					onClick = onClassementClick
				)
			}
			// Reserves the middle slot under the 80 dp avatar so no icon is hidden behind it.
			Spacer(modifier = Modifier.width(60.dp))
			if (isWideLayout) {
				BarIconVector(
					icon = Icons.Filled.Email,
					label = "Invitations",
					isActive = selectedItem == BottomBarItem.INVITATIONS,
					activeColor = activeColor,
					iconColor = iconColor,
					onClick = onInvitationsClick
				)
			}
			BarIcon(
				painter = painterResource(id = R.drawable.ic_settings),
				label = "Paramètres",
				isActive = selectedItem == BottomBarItem.SETTINGS,
				activeColor = activeColor,
				iconColor = iconColor,
				onClick = onSettingsClick
			)
			Spacer(modifier = Modifier.width(16.dp))
		}
		// Avatar in the middle of the bar toggles the quick menu popup
		Box(
			modifier = Modifier
				.align(Alignment.BottomCenter)
				.offset(y = (-25).dp),
			contentAlignment = Alignment.TopStart
		) {
			// The image spans from 5 dp above the 100 dp box down to 75 dp, overlapping the bar
			// band between 15 dp and 80 dp. Setting indication to null removes the ripple.
			Image(
				painter = painterResource(id = avatarResourceId),
				contentDescription = "Avatar",
				modifier = Modifier
					.size(80.dp)
					.clickable(
						interactionSource = remember { MutableInteractionSource() },
						indication = null,
						onClick = { showQuickMenu.value = !showQuickMenu.value }
					)
			)
		}
	}
	}
}

@Composable
fun MenuChip(
	modifier: Modifier = Modifier,
	icon: ImageVector,
	label: String,
	isActive: Boolean,
	activeColor: Color,
	iconColor: Color,
	onClick: () -> Unit
) {
	// An active chip is filled with the active colour at 16 percent opacity, and an inactive chip
	// with the icon colour at 8 percent.
	val background = if (isActive) activeColor.copy(alpha = 0.16f) else iconColor.copy(alpha = 0.08f)
	val contentColor = if (isActive) activeColor else iconColor
	Row(
		modifier = modifier
			.clip(RoundedCornerShape(12.dp))
			.background(background)
			.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
			.padding(horizontal = 12.dp, vertical = 10.dp),
		horizontalArrangement = Arrangement.spacedBy(6.dp),
		verticalAlignment = Alignment.CenterVertically
	) {
		Icon(
			imageVector = icon,
			contentDescription = null,
			modifier = Modifier.size(18.dp),
			tint = contentColor
		)
		Text(text = label, color = contentColor, fontSize = 12.sp)
	}
}

/**
 * Does the same as BarIconVector but draws from a painter, which is used here for the drawable
 * resources.
 */
@Composable
private fun BarIcon(
	painter: Painter,
	label: String,
	isActive: Boolean,
	activeColor: Color,
	iconColor: Color,
	onClick: () -> Unit
) {
	Column(
		modifier = Modifier
			.clickable(
				interactionSource = remember { MutableInteractionSource() },
				indication = null,
				onClick = onClick
			),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.CenterHorizontally
	) {
		Icon(
			painter = painter,
			contentDescription = label,
			modifier = Modifier.size(28.dp),
			tint = if (isActive) activeColor else iconColor
		)
		// The dot makes an active column 36 dp tall instead of 28 dp. Because the Row centres
		// vertically, an active icon sits 4 dp higher than an inactive one.
		if (isActive) {
			Box(
				modifier = Modifier
					.padding(top = 3.dp)
					.size(5.dp)
					.clip(CircleShape)
					.background(activeColor)
			)
		}
	}
}

/**
 * Draws from an ImageVector and is used for the wide-only icons; its layout and tinting match
 * BarIcon exactly.
 */
@Composable
private fun BarIconVector(
	icon: ImageVector,
	label: String,
	isActive: Boolean,
	activeColor: Color,
	iconColor: Color,
	onClick: () -> Unit
) {
	Column(
		modifier = Modifier
			.clickable(
				interactionSource = remember { MutableInteractionSource() },
				indication = null,
				onClick = onClick
			),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.CenterHorizontally
	) {
		Icon(
			imageVector = icon,
			contentDescription = label,
			modifier = Modifier.size(28.dp),
			tint = if (isActive) activeColor else iconColor
		)
		if (isActive) {
			Box(
				modifier = Modifier
					.padding(top = 3.dp)
					.size(5.dp)
					.clip(CircleShape)
					.background(activeColor)
			)
		}
	}
}
